/*
 * Declares one callback, UsbInsert, that returns a String.
 */
package com.braletro.android.platform;

public interface UsbInsertCallBack {
	public String UsbInsert();
}
