/*
 * Checks BraletroApi, the i618Gpio HDMI switches and i518Ctrl's panel controls against broadcast
 * extras and board nodes. Values written to nodes are read back as trimmed text. Identity values
 * come from Build, from this machine's network interfaces and from the /sys/class/net address
 * files.
 */
package com.braletro.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.braletro.android.BoardTest;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PlatformTest extends BoardTest {
    private static final String FB0 = "/sys/class/graphics/fb0/";
    private BraletroApi api;

    @Before
    public void createApi() {
        // BoardTest cleared the previous instance, so this one is bound to the current context.
        api = BraletroApi.getInstance(context);
    }

    @Test
    public void setWatchdogBroadcastsItsState() {
        api.setWatchdog(true, 60);
        assertEquals("com.vcoo.control.watchdog", firstBroadcast().getAction());
        assertTrue(firstBroadcast().getBooleanExtra("enable", false));
        assertEquals(60, firstBroadcast().getIntExtra("time", 0));
    }

    @Test
    public void setEthIPBroadcastsTheStaticAddress() {
        // The arguments are ip, gateway, netmask and DNS, in that order, and each goes into its
        // own extra.
        api.SetEthIP("10.1.2.3", "10.1.2.1", "255.255.255.0", "10.1.2.1");
        assertEquals("android.intent.eth.ip", firstBroadcast().getAction());
        assertEquals("10.1.2.3", firstBroadcast().getStringExtra("ethernet_static_ip"));
        assertEquals("10.1.2.1", firstBroadcast().getStringExtra("ethernet_static_gateway"));
        assertEquals("255.255.255.0", firstBroadcast().getStringExtra("ethernet_static_netmask"));
        assertEquals("10.1.2.1", firstBroadcast().getStringExtra("ethernet_static_dns1"));
    }

    @Test
    public void identityComesFromBuildTheInterfacesAndTheMacNodes() throws Exception {
        // SERIAL is a static final field, so it is changed through reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "BRT0001");
        assertEquals("BRT0001", api.getID());

        InetAddress ip = InetAddress.getByName(api.getLocalIP());
        // Four bytes means an IPv4 address. It must belong to one of this machine's interfaces and
        // not be loopback.
        assertEquals(4, ip.getAddress().length);
        assertFalse(ip.isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(ip));

        write("/sys/class/net/eth0/address", "02:00:00:00:00:e0");
        // A missing address file gives "". The no-argument form falls back to eth0 and prefers
        // wlan0 once that file exists.
        assertEquals("", api.getMacAddr("wlan0"));
        assertEquals("02:00:00:00:00:e0", api.getMacAddr());
        write("/sys/class/net/wlan0/address", "02:00:00:00:00:a0");
        assertEquals("02:00:00:00:00:a0", api.getMacAddr());
    }

    @Test
    public void screenSizesAreReadFromTheFramebufferAndZeroWhenUnreadable() throws Exception {
        write(FB0 + "screen_info", "w:800\nh:480\n");
        // The display size comes from the width and height keys, so the zero xres and yres are not
        // what is returned.
        write(FB0 + "disp_info", "xres:0\nyres:0\nbpp:32\nfps:60\nwidth:1920\nheight:1080\n");
        assertEquals(800, api.getScreenWidth());
        assertEquals(480, api.getScreenHight());
        assertEquals(1920, api.getDisplayWidth());
        assertEquals(1080, api.getDisplayHeight());

        new File(FB0 + "screen_info").delete();
        new File(FB0 + "disp_info").delete();
        // Missing framebuffer files give 0 instead of throwing.
        assertEquals(0, api.getScreenWidth());
        assertEquals(0, api.getDisplayHeight());
    }

    @Test
    public void batteryAndInternalStorageComeFromTheBoard() throws Exception {
        write("/sys/class/power_supply/battery/capacity", "87\n");
        assertEquals(87, api.getBatteryPercent());

        // Writes 1 MiB so the folder exists and has used space. Both sizes are bytes / 1024 as
        // decimal strings, compared with File's figures at the same moment.
        write("/internal_sd/data.bin", new String(new char[1 << 20]));
        File sd = new File("/internal_sd");
        assertEquals(String.valueOf(sd.getTotalSpace() / 1024), api.getSdSize());
        assertEquals(String.valueOf(sd.getFreeSpace() / 1024), api.getSdFreeSize());
    }

    @Test
    public void hdmiOutputsAreSwitched() throws Exception {
        i618Gpio.setHDMIEnable(true);
        i618Gpio.setHDMI2Enable(false);
        assertEquals("1", read("/sys/class/display/HDMI/enable"));
        assertEquals("0", read("/sys/class/display/HDMI2/enable"));
    }

    @Test
    public void panelsAreSwitchedAndTouchIsInverted() throws Exception {
        i518Ctrl panels = new i518Ctrl();
        panels.setBackPannel(true);
        panels.setFrontPannel(false);
        // Touch is inverted: true writes "0" to both controllers and false writes "1". For the
        // panels, back maps to pnl_control2 and front to pnl_control1.
        panels.setTouchPannel(true);
        assertEquals("1", read("/sys/bus/platform/devices/rk29_backlight/pnl_control2"));
        assertEquals("0", read("/sys/bus/platform/devices/rk29_backlight/pnl_control1"));
        assertEquals("0", read("/sys/bus/i2c/devices/0-005d/tp_control"));
        assertEquals("0", read("/sys/bus/i2c/devices/0-0014/tp_control"));
        panels.setTouchPannel(false);
        assertEquals("1", read("/sys/bus/i2c/devices/0-005d/tp_control"));
        assertEquals("1", read("/sys/bus/i2c/devices/0-0014/tp_control"));
    }
}
