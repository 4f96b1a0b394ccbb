package com.braletro.android.platform;

import com.braletro.android.utils.ShellUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class i628Gpio {

    private static int PIN_BASE = 160;
    private static int NUM_GROUP = 32;
    private static String gpioNumPath = "/sys/class/gpio/gpio";
    private static String gpioExport = "/sys/class/gpio/export";

    public static String GpioOutputMode = "out";
    public static String GpioInputMode = "in";

    public static int HighLevel = 1;
    public static int LowLevel = 0;

    public static int GPIO_INT = 262;
    public static int GPIO_RST = 263;

    private static boolean inited = false;

    public static void init() {

        if (!inited) {
            ShellUtil.execCommand("chmod 666 " + gpioExport, true); //modify privilege to access gpio.
            ShellUtil.execCommand("echo " + GPIO_INT + " > " + gpioExport, false);
            ShellUtil.execCommand("echo " + GPIO_RST + " > " + gpioExport, false);
            inited = true;
        }
    }

    /**
     * 把对象数据写入文件
     *
     * @param file
     * @param value
     */
    public static void Write2File(File file, String value) {
        if (file == null || (!file.exists()) || value == null)
            return;
        try {
            FileOutputStream fout = new FileOutputStream(file);
            PrintWriter pWriter = new PrintWriter(fout);
            pWriter.println(value);
            pWriter.flush();

            pWriter.close();
            fout.close();
        } catch (IOException e) {
            // write failures are ignored
        }
    }

    public static void setGpioInput(int num) {
        ShellUtil.execCommand("chmod 666 " + gpioNumPath + num + "/direction", true);
        ShellUtil.execCommand("echo " + GpioInputMode + " > " + gpioNumPath + num + "/direction", false);
    }

    public static void setGpioOutput(int num) {
        ShellUtil.execCommand("chmod 666 " + gpioNumPath + num + "/direction", true);
        ShellUtil.execCommand("echo " + GpioOutputMode + " > " + gpioNumPath + num + "/direction", false);
    }

    public static void set(int num, boolean high) {
        int value = high ? HighLevel : LowLevel;

        setGpioOutput(num);

        ShellUtil.execCommand("chmod 666 " + gpioNumPath + num + "/value", true);
        ShellUtil.execCommand("echo " + value + " > " + gpioNumPath + num + "/value", false);
    }

    public static boolean isLow(int num) {
        setGpioInput(num);
        String ret = ShellUtil.execCommand("cat " + gpioNumPath + num + "/value", false).successMsg;
        return Integer.parseInt(ret) == LowLevel;
    }

}
