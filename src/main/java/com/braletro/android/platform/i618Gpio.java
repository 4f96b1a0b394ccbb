package com.braletro.android.platform;

import com.braletro.android.utils.ShellUtil;

public class i618Gpio {

    private static int PIN_BASE = 160;
    private static int NUM_GROUP = 32;
    private static String gpioNumPath = "/sys/class/gpio/gpio";
    private static String gpioExport = "/sys/class/gpio/export";

    public static int Gpio0B6 = (0 * NUM_GROUP + PIN_BASE + 14);
    public static int Gpio0B7 = (0 * NUM_GROUP + PIN_BASE + 15);
    public static int Gpio0B4 = (0 * NUM_GROUP + PIN_BASE + 12);
    public static int Gpio0A7 = (0 * NUM_GROUP + PIN_BASE + 7);
    public static int Gpio3D5 = (3 * NUM_GROUP + PIN_BASE + 29);
    public static int Gpio3D6 = (3 * NUM_GROUP + PIN_BASE + 30);
    public static String GpioOutputMode = "out";
    public static String GpioInputMode = "in";

    public static int HighLevel = 1;
    public static int LowLevel = 0;

    public static void init() {
        ShellUtil.execCommand("chmod 666 " + gpioExport, true); //modify privilege to access gpio.
        ShellUtil.execCommand("echo " + Gpio0B6 + " > " + gpioExport, false);
        ShellUtil.execCommand("echo " + Gpio0B7 + " > " + gpioExport, false);
    }

    public static void initLedPort() {
        ShellUtil.execCommand("echo " + Gpio3D5 + " > " + gpioExport, false);
        ShellUtil.execCommand("echo " + Gpio3D6 + " > " + gpioExport, false);
    }

    public static void setGateEnable(boolean enable) {
        int value = enable ? 1 : 0;
        ShellUtil.execCommand("echo " + value + " > " + "/sys/class/gpio_sw/gameports/power_ctl", false);
    }

    public static void setHDMIEnable(boolean enable) {
        int value = enable ? 1 : 0;
        ShellUtil.execCommand("echo " + value + " > " + "/sys/class/display/HDMI/enable", false);

    }

    public static void setHDMI2Enable(boolean enable) {
        int value = enable ? 1 : 0;
        ShellUtil.execCommand("echo " + value + " > " + "/sys/class/display/HDMI2/enable", false);

    }

    public static void setGpioInput(int num) {
        ShellUtil.execCommand("chmod 666 " + gpioNumPath + num + "/direction", true);
        ShellUtil.execCommand("echo " + GpioInputMode + " > " + gpioNumPath + num + "/direction", false);
    }

    public static void setGpioOutput(int num) {
        ShellUtil.execCommand("chmod 666 " + gpioNumPath + num + "/direction", true);
        ShellUtil.execCommand("echo " + GpioOutputMode + " > " + gpioNumPath + num + "/direction", true);
    }

    public static void set(int num, boolean high) {
        int value = high ? HighLevel : LowLevel;

        setGpioOutput(num);

        ShellUtil.execCommand("chmod 666 " + gpioNumPath + num + "/value", true);
        ShellUtil.execCommand("echo " + value + " > " + gpioNumPath + num + "/value", true);
    }

    public static int getValue(int num) {

        ShellUtil.execCommand("echo " + GpioInputMode + " > " + gpioNumPath + num + "/direction", true);
        String ret = ShellUtil.execCommand("cat " + gpioNumPath + num + "/value", true).successMsg;
        return Integer.parseInt(ret);
    }

    public static boolean isLow(int num) {
        setGpioInput(num);
        String ret = ShellUtil.execCommand("cat " + gpioNumPath + num + "/value", true).successMsg;
        return Integer.parseInt(ret) == LowLevel;
    }

}
