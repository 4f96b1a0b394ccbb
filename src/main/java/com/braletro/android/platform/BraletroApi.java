/*
 * Wraps device control for the board: most actions go out as broadcast intents with fixed action
 * names and extras, while queries read sysfs files, ShellUtil output or the network interfaces.
 * One shared instance is kept in sIntance, and the broadcast methods send through that instance's
 * context rather than their own, so getInstance(Context) must have run first. The app watchdog is
 * a loop between setAppWatchdog, the handler and AppWatchdog that keeps pushing an AlarmManager
 * alarm forward. Its launch target lives in three fields that disableAppWatchdog reuses to build a
 * matching PendingIntent.
 */
package com.braletro.android.platform;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class BraletroApi
{
	static final String TAG = "BraletroApi";

	static final String Intent_android_hw_power_onoff 	= "android.intent.action.setpoweronoff";
	static final String Intent_android_hw_eth_ip 	= "android.intent.eth.ip";

	static final String Intent_android_hw_watchdog= "com.vcoo.control.watchdog";
	static final String Intent_android_hw_reboot= "com.vcoo.control.reboot";
	static final String Intent_android_hw_shutdown= "com.vcoo.control.shutdown";
	static final String Intent_android_hw_sleep= "com.vcoo.control.screen";
	
	private Context mcontext;
	public  static BraletroApi sIntance = null;
	private final String Version = "1.02";
	
	public BraletroApi(Context context)
	{
		mcontext = context;
	}
	
	/**
	 * The first context passed is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static BraletroApi getInstance(Context context)
	{
		if(sIntance == null)
		{	
			sIntance = new BraletroApi(context);
		}
		return sIntance;
	}
	
	/**
	 * Null until getInstance(Context) has run once.
	 */
	public static BraletroApi getInstance()
	{
		return sIntance;
	}
	

	public static String getUsbPath()
	{
		// Passes the mount root and the name LOST.DIR to StorageUtil; what the returned path means
		// is decided there.
		return StorageUtil.checkUsb("/mnt/usb_storage", "LOST.DIR");
	}
	
	public void setPowerTimer(boolean enable , int[] on, int[]off)
	{
		Intent i = new Intent();
		i.setAction(Intent_android_hw_power_onoff);
		i.putExtra("timeon", on);
		i.putExtra("timeoff", off);
		i.putExtra("enable",enable);
		// mode is always 0 here; the on and off arrays go as int array extras unchanged.
		i.putExtra("mode",  0);
		sIntance.mcontext.sendBroadcast(i);
	}
	
	public void setWatchdog(boolean on,int timesec)
	{
		Intent i = new Intent();
		i.setAction(Intent_android_hw_watchdog);
		i.putExtra("enable", on);
		i.putExtra("time", timesec);
		sIntance.mcontext.sendBroadcast(i);
	}
	
	public void sleep() {
		Intent i = new Intent();
		i.setAction(Intent_android_hw_sleep);
		// on=0 asks for sleep; wakeup sends the same action with 1, and powerOff repeats this 0
		// broadcast.
		i.putExtra("on", 0);
		sIntance.mcontext.sendBroadcast(i);
	}

	public void wakeup() {
		Intent i = new Intent();
		i.setAction(Intent_android_hw_sleep);
		i.putExtra("on", 1);
		sIntance.mcontext.sendBroadcast(i);
	}
	
	public void shutdown() {
		Intent i = new Intent();
		i.setAction(Intent_android_hw_shutdown);
		sIntance.mcontext.sendBroadcast(i);
	}
	
	public void reboot() {
		Intent i = new Intent();
		i.setAction(Intent_android_hw_reboot);
		sIntance.mcontext.sendBroadcast(i);
		// After the broadcast the shell reboot command also runs, with the second ShellUtil flag
		// set to true, unlike the queries.
		ShellUtil.execCommand("reboot",true);
	}

	public void powerOff() {
		Intent i = new Intent();
		i.setAction(Intent_android_hw_sleep);
		i.putExtra("on", 0);
		sIntance.mcontext.sendBroadcast(i);
	}

	public void powerOn()
	{
		Intent i = new Intent();
		// powerOn sends the reboot action, with no extras.
		i.setAction(Intent_android_hw_reboot);
		sIntance.mcontext.sendBroadcast(i);
	}
	
	public String getID()
	{
		return Build.SERIAL;
	}

	/**
	 * Screen width, read from the framebuffer screen_info.
	 */
	public int getScreenWidth() {

        try {
        	StringBuilder result = new StringBuilder();
			FileReader fr = new FileReader("/sys/class/graphics/fb0/screen_info"); 
			BufferedReader br = new BufferedReader(fr); 
			String s = null; 
			while ((s = br.readLine()) != null) { 
				result.append(s+","); 
			} 
			br.close();
			// Lines are joined with commas and split on colons and commas, so values land at odd
			// indexes: text "a:1280\nb:800" becomes "a:1280,b:800," giving a, 1280, b, 800, so
			// res[1] is 1280 and getScreenHight's res[3] is 800.
			String[] res = result.toString().split("[:,]");
			return Integer.parseInt(res[1]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when the file cannot be opened or read; a short or non-numeric token throws
		// instead.
		return 0;
       
    }

	/**
	 * Display width, read from the framebuffer disp_info.
	 */
	public int getDisplayWidth() {

        try {
			StringBuilder result = new StringBuilder();
			FileReader fr = new FileReader("/sys/class/graphics/fb0/disp_info"); 
			BufferedReader br = new BufferedReader(fr); 
			String s = null; 

			while ((s = br.readLine()) != null) { 
				result.append(s+","); 
			} 
			br.close();
			String[] res = result.toString().split("[:,]");
			// Same splitting as getScreenWidth, taking the tenth token here and the twelfth in
			// getDisplayHeight.
			return Integer.parseInt(res[9]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return 0;
    }
	
	/**
	 * Screen height, read from the framebuffer screen_info.
	 */
	public int getScreenHight() {
		
		try {
			StringBuilder result = new StringBuilder();
			FileReader fr = new FileReader("/sys/class/graphics/fb0/screen_info"); 
			BufferedReader br = new BufferedReader(fr); 
			String s = null; 
			while ((s = br.readLine()) != null) { 
				result.append(s+","); 
			} 
			br.close();
			String[] res = result.toString().split("[:,]");
			return Integer.parseInt(res[3]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
    }

	/**
	 * Display height, read from the framebuffer disp_info.
	 */
	public int getDisplayHeight() {
        try {
			StringBuilder result = new StringBuilder();
			FileReader fr = new FileReader("/sys/class/graphics/fb0/disp_info"); 
			BufferedReader br = new BufferedReader(fr); 
			String s = null; 

			while ((s = br.readLine()) != null) { 
				result.append(s+","); 
			} 
			br.close();
			String[] res = result.toString().split("[:,]");
			return Integer.parseInt(res[11]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return 0;
    }
	
	/** 获取当前剩余电量%比 */
	public int getBatteryPercent(){
		String per = ShellUtil.execCommand("cat /sys/class/power_supply/battery/capacity", false).successMsg;
		// The command output must be a plain integer string or parseInt throws.
		return Integer.parseInt(per);
	}

	/**
	 * Total size of /internal_sd as reported by df.
	 */
	public String getSdSize() {
		String size = ShellUtil.execCommand("df", false).successMsg;
		int sd = size.indexOf("/internal_sd");
		// Keeps only the text after the mount name, where df's columns follow.
		String sda = size.substring(sd + "/internal_sd".length());
		String[] res = sda.split(" ");
		sda = "";
		// Collapses runs of spaces: "   1.2G  300M  900M" leaves "1.2G 300M 900M ", so res[0] is
		// 1.2G here and res[2] is 900M in getSdFreeSize.
		for (int i = 0; i < res.length; i++) {
			if(!isEmpty(res[i])){
				sda += res[i]+" ";
			}
		}
		res = sda.split(" ");
		return res[0];
	}

	/**
	 * Free size of /internal_sd as reported by df.
	 */
	public String getSdFreeSize() {
		String size = ShellUtil.execCommand("df", false).successMsg;
		int sd = size.indexOf("/internal_sd");
		String sda = size.substring(sd + "/internal_sd".length());
		String[] res = sda.split(" ");
		sda = "";
		for (int i = 0; i < res.length; i++) {
			if(!isEmpty(res[i])){
				sda += res[i]+" ";
			}
		}
		res = sda.split(" ");
		return res[2];
	}
	
	public String getMacAddr(String type) {
		return ShellUtil.execCommand("cat /sys/class/net/"+type+"/address ", false).successMsg;
	}
	
	public String getMacAddr() {
		String macSerial = getMacAddr("wlan0");
		// eth0 is tried only when the wlan0 read gives null or an empty string.
		if(isEmpty(macSerial)){
			macSerial = getMacAddr("eth0");
		}
		return macSerial;
	}
	
	public void SetEthIP(String ip ,String gateway ,String netmask ,String dns)
	{
		String ETHERNET_STATIC_IP = "ethernet_static_ip";
		String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";
		String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";
		String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";
		Intent i = new Intent();
		i.setAction(Intent_android_hw_eth_ip);
		i.putExtra(ETHERNET_STATIC_IP, ip);
		i.putExtra(ETHERNET_STATIC_GATEWAY, gateway);
		i.putExtra(ETHERNET_STATIC_NETMASK, netmask);
		i.putExtra(ETHERNET_STATIC_DNS1, dns);
		sIntance.mcontext.sendBroadcast(i);
	}

	public boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
	
	/**
	 * 获取设备ip地址 (IPv4, loopback excluded)
	 */
	public String getLocalIP() {
        String hostIp = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (hostIp == null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;
                    }
                    String ip = ia.getHostAddress();
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ip;
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;
    }


	/**
	 * Read by AppWatchdog on each pass; clearing it ends the re-arm loop.
	 */
	private boolean mAppDogEnable = false;

	public void setAppWatchdog(String pkgname,String activityname,int repeat_secs)
	{
		mpkgname = pkgname;
		mactivityname = activityname;
		mrepeat_secs = repeat_secs;
		mAppDogEnable = true;

		// Runs the first AppWatchdog pass on the thread whose looper the handler was built with,
		// not the caller's.
		mhandler.sendEmptyMessage(MSG_APP_WATCHDOG);
	}

	public void disableAppWatchdog()
	{
		Intent i = new Intent();
		i.setComponent(new ComponentName(mpkgname,mactivityname));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarmManager = (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
		// Same component, request code 0 and flags as AppWatchdog, so this PendingIntent matches
		// the armed one and cancel removes it.
		PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
		alarmManager.cancel(pi);
		mAppDogEnable = false;
	}

	private String mpkgname;
	private String mactivityname;
	private int mrepeat_secs;

	// Re-arms an alarm that relaunches the activity; the handler pushes it forward before it fires.
	private void AppWatchdog()
	{


		Intent i = new Intent();
		i.setComponent(new ComponentName(mpkgname,mactivityname));

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
		// Drops any pending alarm; when the watchdog is disabled this is all the pass does.
		alarmManager.cancel(pi);

		if(mAppDogEnable) {
			// With repeat_secs 10 the alarm is set 10000 ms out and the next pass 8000 ms out, so
			// while passes keep running the alarm is cancelled before it fires; the activity
			// launches only if passes stop for the full period.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + mrepeat_secs * 1000, pi);


			mhandler.sendEmptyMessageDelayed(MSG_APP_WATCHDOG, (mrepeat_secs - 2) * 1000);
		}
	}


	private final int MSG_APP_WATCHDOG = 1;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_APP_WATCHDOG:
				AppWatchdog();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
    	
    };

}
