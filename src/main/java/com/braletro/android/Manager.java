/*
 * Gives one entry point to device control: each call forwards to the BraletroApi singleton, the
 * GPIO helper classes, the I2Cdm config setter or a fresh SystemPatchUtil. The stored context is
 * used for launching apps and for the files directory.
 */
package com.braletro.android;

import android.content.Context;
import android.content.Intent;

import bid.vcoo.plat.I2Cdm;

import com.braletro.android.platform.BraletroApi;
import com.braletro.android.platform.i618Gpio;
import com.braletro.android.platform.i628Gpio;
import com.braletro.android.update.SystemPatchUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Manager 
{
	private Context mcontext;
	public static Manager sIntance = null;
	private final String Version = "1.02";
	
	private BraletroApi api;
	/**
	 * Each new Manager replaces the static sIntance, so getManager returns the most recently built
	 * one. BraletroApi.getInstance keeps the first context it was ever given.
	 */
	public Manager(Context context)
	{
		mcontext = context;
		sIntance = this;
		api = BraletroApi.getInstance(mcontext);
	}
	
	/**
	 * Returns the static instance, not this, so called on an older Manager it yields the latest
	 * one built.
	 */
	public Manager getManager()
	{
		return sIntance;
	}

	public void setGPIO()
	{
		i618Gpio.init();
	}
	
	public String getUsbPath()
	{
		return BraletroApi.getUsbPath();
	}

	public void setGameGateIO(boolean enable)
	{
		i618Gpio.setGateEnable(enable);
	}
	
	public void setGateIO(boolean enable)
	{
		// init runs on every call, before the pin is set.
		i628Gpio.init();
		i628Gpio.set(i628Gpio.GPIO_RST, enable);
	}
	
	public boolean getGPIO(int num)
	{
		// True only when the pin reads exactly HighLevel.
		return i618Gpio.getValue(num) == i618Gpio.HighLevel;
	}
	
	public void startApp(String pkgname)
	{
	
		// Null when the package has no launch activity, and then nothing is started.
		Intent intent = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
		if(intent != null)
		{
			// NEW_TASK lets the start work from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mcontext.startActivity(intent);
		}
	}
	

	public void setPowerTimer(boolean enable , int[] on, int[]off)
	{
		api.setPowerTimer(enable,on,off);
	}
	
	public void setAppWatchdog(String pkgname,String activityname,int repeat_secs)
	{
		api.setAppWatchdog(pkgname,activityname,repeat_secs); 
	}
	
	public void disableAppWatchdog()
	{
		api.disableAppWatchdog();
	}
	
	public void sleep()
	{
		api.sleep();
	}
	
	public void wakeup()
	{
		api.wakeup();
	}

	public void shutdown()
	{
		api.shutdown();
	}
	
	public void reboot()
	{
		api.reboot();
	}
	
	public void updateScreen(File file)
	{
		I2Cdm.set_cfg_file(file.getAbsolutePath());
	}
	
	public void updateScreen(String config)
	{
		// The config overwrites display_cfg.txt in the app files directory on each call; if
		// writing fails, the method returns before the file is handed to updateScreen(File).
		File file = new File(mcontext.getFilesDir(), "display_cfg.txt");
		try
		{
			FileWriter writer = new FileWriter(file);
			writer.write(config);
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		updateScreen(file);
	}
	
	public void patchFromAssets(String path)
    {
        SystemPatchUtil updator = new SystemPatchUtil(mcontext) ;
        updator.patchAssets(path);
    }
    
    public void patchFromFile(String path)
    {
        SystemPatchUtil updator = new SystemPatchUtil(mcontext) ;
        updator.patch(path);
    }
    

}
