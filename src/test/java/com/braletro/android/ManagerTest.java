/*
 * Drives a Manager built on each test's context and checks what it leaves behind. That means
 * broadcast actions and extras, alarms, started activities, toasts, values in GPIO and game-port
 * nodes under /sys, printed output, and files that patch scripts create. The patch tests copy a
 * zip from the test resources onto the stick and then poll, because the patch runs on another
 * thread.
 */
package com.braletro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.braletro.android.platform.BraletroApi;
import com.braletro.android.platform.i618Gpio;
import com.braletro.android.platform.i628Gpio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ManagerTest extends BoardTest {
    /**
     * Every export writes one pin number here and replaces what was there before, so reading this
     * file shows the most recently exported pin.
     */
    private static final String EXPORT = "/sys/class/gpio/export";
    private static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Main");
    private Manager manager;

    @Before
    public void createManager() {
        manager = new Manager(context);
    }

    @Test
    public void getUsbPathFindsTheFolderHoldingLostDir() {
        // While no folder under the stick holds LOST.DIR the result is null. Creating
        // sda1/LOST.DIR makes sda1 the result.
        assertNull(manager.getUsbPath());
        new File("/mnt/usb_storage/sda1/LOST.DIR").mkdirs();
        assertEquals("/mnt/usb_storage/sda1", manager.getUsbPath());
    }

    @Test
    public void screenAndPowerAreBroadcastAndRebootRunsTheRootShellsReboot() throws Exception {
        manager.sleep();
        manager.wakeup();
        manager.shutdown();
        manager.reboot();
        BraletroApi.getInstance().powerOff();
        BraletroApi.getInstance().powerOn();

        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The order is screen off, screen on, shutdown, reboot, then powerOff as another
        // screen-off (extra on 0) and powerOn as a reboot broadcast.
        assertEquals(6, sent.size());
        assertEquals("com.vcoo.control.screen", sent.get(0).getAction());
        assertEquals(0, sent.get(0).getIntExtra("on", -1));
        assertEquals(1, sent.get(1).getIntExtra("on", -1));
        assertEquals("com.vcoo.control.shutdown", sent.get(2).getAction());
        assertEquals("com.vcoo.control.reboot", sent.get(3).getAction());
        assertEquals(0, sent.get(4).getIntExtra("on", -1));
        assertEquals("com.vcoo.control.reboot", sent.get(5).getAction());
        // The root shell's reboot command leaves this log line, which shows that reboot also goes
        // through ShellUtil as root.
        assertEquals("reboot", read("/system/reboot.log"));
    }

    @Test
    public void setPowerTimerBroadcastsTheTimes() {
        // Times are {hour, minute}: on at 7:30 and off at 22:00, sent as int arrays together with
        // mode 0.
        manager.setPowerTimer(true, new int[] {7, 30}, new int[] {22, 0});
        Intent sent = firstBroadcast();
        assertEquals("android.intent.action.setpoweronoff", sent.getAction());
        assertEquals(30, sent.getIntArrayExtra("timeon")[1]);
        assertEquals(22, sent.getIntArrayExtra("timeoff")[0]);
        assertTrue(sent.getBooleanExtra("enable", false));
        assertEquals(0, sent.getIntExtra("mode", -1));
    }

    @Test
    public void appWatchdogKeepsPushingItsAlarmForwardUntilDisabled() {
        long start = SystemClock.elapsedRealtime();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        manager.setAppWatchdog(GAME.getPackageName(), GAME.getClassName(), 30);
        // Running the main looper lets the watchdog schedule its first alarm. With a 30 s timeout
        // and a fake clock that has not moved, the alarm is at start + 30000.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start + 30000, alarm.triggerAtTime);
        assertEquals(GAME, shadowOf(alarm.operation).getSavedIntent().getComponent());

        // After 28 s the alarm is at start + 28000 + 30000 = start + 58000. The watchdog pushed it
        // forward before it fired, so GAME is not relaunched while the watchdog keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertEquals(start + 58000, alarms.getNextScheduledAlarm().triggerAtTime);

        manager.disableAppWatchdog();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void startAppLaunchesTheLaunchActivityAndNothingForAPackageWithout() {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(GAME);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(GAME, launcher);

        // A package with no launcher activity starts nothing and throws nothing.
        manager.startApp("com.example.nolauncher");
        assertNull(shadowOf(context).getNextStartedActivity());
        manager.startApp(GAME.getPackageName());
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(GAME, started.getComponent());
        // Exactly FLAG_ACTIVITY_NEW_TASK is set, because the activity is started from the
        // application context and not from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void setGameGateIOSwitchesTheGamePortPower() throws Exception {
        manager.setGameGateIO(true);
        assertEquals("1", read("/sys/class/gpio_sw/gameports/power_ctl"));
        manager.setGameGateIO(false);
        assertEquals("0", read("/sys/class/gpio_sw/gameports/power_ctl"));
    }

    @Test
    public void gpioPinsAreExportedDrivenAndReadBack() throws Exception {
        String pin = "/sys/class/gpio/gpio" + i618Gpio.Gpio0B6;
        // setGPIO's last export is Gpio0B7, and initLedPort's last export is Gpio3D6.
        manager.setGPIO();
        assertEquals(String.valueOf(i618Gpio.Gpio0B7), read(EXPORT));
        i618Gpio.initLedPort();
        assertEquals(String.valueOf(i618Gpio.Gpio3D6), read(EXPORT));

        i618Gpio.set(i618Gpio.Gpio0B6, true);
        assertEquals("out", read(pin + "/direction"));
        // getGPIO switches the pin to input before it reads the pin, so reading back changes the
        // direction that set left.
        assertTrue(manager.getGPIO(i618Gpio.Gpio0B6));
        assertEquals("in", read(pin + "/direction"));
        i618Gpio.set(i618Gpio.Gpio0B6, false);
        assertFalse(manager.getGPIO(i618Gpio.Gpio0B6));
        assertTrue(i618Gpio.isLow(i618Gpio.Gpio0B6));
    }

    @Test
    public void setGateIOExportsTheGateLinesOnceAndSetsTheReset() throws Exception {
        String reset = "/sys/class/gpio/gpio" + i628Gpio.GPIO_RST + "/value";
        manager.setGateIO(true);
        // 263 is the last gate line exported on the first call.
        assertEquals("263", read(EXPORT));
        assertEquals("1", read(reset));
        assertFalse(i628Gpio.isLow(i628Gpio.GPIO_RST));

        write(EXPORT, "");
        // The export file was cleared and stays empty, so a later call only drives the reset line
        // and exports nothing again.
        manager.setGateIO(false);
        assertEquals("", read(EXPORT));
        assertTrue(i628Gpio.isLow(i628Gpio.GPIO_RST));
        // Write2File writes raw text to any file, and here it sets the reset value directly.
        i628Gpio.Write2File(new File(reset), "1");
        assertEquals("1", read(reset));
    }

    @Test
    public void updateScreenHandsAConfigStringOnAsAFile() {
        ByteArrayOutputStream out = captureStdout();
        // The string is saved as display_cfg.txt in the app's files folder and its path goes to
        // I2Cdm, which prints the path and the text it reads back.
        manager.updateScreen("clock=148500\nhactive=1920");
        String printed = out.toString();
        File config = new File(context.getFilesDir(), "display_cfg.txt");
        assertTrue(printed, printed.contains("I2Cdm.set_cfg_file " + config.getAbsolutePath() + "\nclock=148500\nhactive=1920"));
    }

    @Test
    public void patchFromFileRunsANewerPatchAsRoot() throws Exception {
        // The number in the file name is compared with Build.TIME. 4000000000 counts as newer than
        // the build under test.
        String patch = "/mnt/usb_storage/braletro_update_4000000000.zip";
        Files.copy(getClass().getResourceAsStream("/robolectric_update_4000000000.zip"), Paths.get(patch));
        manager.patchFromFile(patch);
        assertEquals("准备升级系统，请勿断电！", ShadowToast.getTextOfLatestToast());
        // The patch runs in the background. patched.txt is written by the script inside the zip,
        // and the archive itself is copied to /sdcard/download/update.zip.
        awaitFile("/sdcard/patched.txt");
        assertTrue(new File("/sdcard/download/update.zip").exists());
    }

    @Test
    public void patchFromFileIgnoresAPatchOlderThanTheBuild() {
        // With TIME at 1800000000000, a patch named 1700000000 counts as older, so it is dropped
        // before any toast is shown.
        ReflectionHelpers.setStaticField(Build.class, "TIME", 1800000000000L);
        manager.patchFromFile("/mnt/usb_storage/braletro_update_1700000000.zip");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void patchFromAssetsRunsABundledPatchForThisModel() throws Exception {
        // The same bundled zip is found through this resource path and goes through the same patch
        // steps as a file on the stick.
        manager.patchFromAssets("/robolectric_update_4000000000.zip");
        assertEquals("准备升级系统，请勿断电！", ShadowToast.getTextOfLatestToast());
        awaitFile("/sdcard/patched.txt");
    }
}
