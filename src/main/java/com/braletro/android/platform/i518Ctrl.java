/*
 * Switches panels by echoing 0 or 1 into sysfs control files through ShellUtil; no state is kept,
 * so each call only writes.
 */
package com.braletro.android.platform;

import com.braletro.android.utils.ShellUtil;

public class i518Ctrl {
	public void setBackPannel(boolean on)
	{
		// The back panel uses pnl_control2 and the front panel pnl_control1.
		if(on)
			ShellUtil.execCommand("echo 1 > /sys/bus/platform/devices/rk29_backlight/pnl_control2", false);
		else
			ShellUtil.execCommand("echo 0 > /sys/bus/platform/devices/rk29_backlight/pnl_control2", false);
	}
	
	public void setFrontPannel(boolean on)
	{
		if(on)
			ShellUtil.execCommand("echo 1 > /sys/bus/platform/devices/rk29_backlight/pnl_control1", false);
		else
			ShellUtil.execCommand("echo 0 > /sys/bus/platform/devices/rk29_backlight/pnl_control1", false);
	}
	
	public void setTouchPannel(boolean on)
	{
		if(on)
		{
			// Touch control is inverted: on writes 0 and off writes 1, to both device nodes.
			ShellUtil.execCommand("echo 0 > /sys/bus/i2c/devices/0-005d/tp_control", false);
			ShellUtil.execCommand("echo 0 > /sys/bus/i2c/devices/0-0014/tp_control", false);
		}
		else
		{
			ShellUtil.execCommand("echo 1 > /sys/bus/i2c/devices/0-005d/tp_control", false);
			ShellUtil.execCommand("echo 1 > /sys/bus/i2c/devices/0-0014/tp_control", false);
		}
	}

}
