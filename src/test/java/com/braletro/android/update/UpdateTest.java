/*
 * Tests the stick-driven update path. mountStick marks sda1 with LOST.DIR, broadcasts
 * MEDIA_MOUNTED for /mnt/usb_storage and runs the main looper so the receivers act.
 * SystemPatchUtil runs a JSON list of shell commands, MediaMount reports the stick's root, and
 * UsbUpdate applies the display config, boot animation and script it finds there.
 */
package com.braletro.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.braletro.android.BoardTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends BoardTest {
    private static final String STICK = "/mnt/usb_storage/sda1";

    private void mountStick() {
        new File(STICK + "/LOST.DIR").mkdirs();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb_storage")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void excuteRunsAScriptsShellCommandsInItsFolderAndToasts() throws Exception {
        // The script is a JSON array of objects, each with a shell key holding one command.
        write(STICK + "/braletro_shell.txt", "[{\"shell\":\"echo ran > /mnt/usb_storage/ran.txt\"}]");
        new SystemPatchUtil(context).excute(STICK + "/braletro_shell.txt");
        awaitFile(STICK + "/ran.txt");
        // The toast is posted to the main looper, so each poll runs the looper before checking.
        await("the toast", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals("脚本执行完成！", ShadowToast.getTextOfLatestToast());
        // The thread that ran the script loops on its own Looper, and this checks that the thread
        // quits once the script is done.
        await("the script's thread to be let go", () -> Thread.getAllStackTraces().values().stream()
                .map(Arrays::toString).noneMatch(stack -> stack.contains("SystemPatchUtil") && stack.contains("Looper.loop")));
    }

    @Test
    public void mediaMountFindsTheSticksRoot() {
        List<String> mounted = new ArrayList<>();
        MediaMount media = new MediaMount(context);
        media.setMountedCall(mounted::add);
        mountStick();
        // The callback receives sda1, the folder holding LOST.DIR, not the mount point from the
        // intent.
        assertEquals(Arrays.asList(STICK), mounted);
        assertEquals(STICK, media.getPath());
    }

    @Test
    public void usbUpdateAppliesWhatTheStickHolds() throws Exception {
        write(STICK + "/braletro_display_cfg.txt", "hactive=1920");
        write(STICK + "/braletro_shell.txt", "[{\"shell\":\"echo ran > /sdcard/ran.txt\"}]");
        write(STICK + "/bootanimation.zip", "animation");
        ByteArrayOutputStream out = captureStdout();
        new UsbUpdate(context);
        mountStick();
        // Unlike Manager.updateScreen, the config goes to I2Cdm by its path on the stick, with no
        // copy made.
        assertTrue(out.toString().contains("I2Cdm.set_cfg_file " + STICK + "/braletro_display_cfg.txt\nhactive=1920"));
        assertEquals("animation", read("/system/media/bootanimation.zip"));
        awaitFile("/sdcard/ran.txt");

        // bootanimation.off makes the next mount remove the installed animation. The script is
        // deleted so it does not run a second time.
        write(STICK + "/bootanimation.off", "");
        new File(STICK + "/bootanimation.zip").delete();
        new File(STICK + "/braletro_shell.txt").delete();
        mountStick();
        assertFalse(new File("/system/media/bootanimation.zip").exists());
    }
}
