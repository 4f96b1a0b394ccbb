/*
 * Finds filesystem entries by name. checkUsb clears the shared static usbpath, then lets
 * listUsbpath walk the whole tree depth-first and overwrite it. checkPath and checkPathCase check
 * only a directory's immediate children, or a single file's own name.
 */
package com.braletro.android.utils;

import java.io.File;

public class StorageUtil {
	static String usbpath = "";

	public static String checkUsb(String path, String flag) {
		// Cleared first so that a search with no match returns null rather than an earlier result.
		usbpath = null;
		listUsbpath(path, flag);
		return usbpath;
	}

	public static String checkPathCase(String path, String flag) {
		File f = new File(path);
		if (f.isDirectory()) {
			File[] t = f.listFiles();
			if (t != null) {
				for (int i = 0; i < t.length; i++) {
					// This is a substring match, so flag "sd" matches "sdcard1". The first hit in
					// listFiles order wins.
					if (t[i].getName().contains(flag)) {
						return t[i].getAbsolutePath();
					}
				}
			}
		} else {
			// A path that is not a directory is compared by its own name only.
			if (f.getName().equals(flag)) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	public static String checkPath(String path, String flag) {
		File f = new File(path);
		if (f.isDirectory()) {
			File[] t = f.listFiles();
			if (t != null) {
				for (int i = 0; i < t.length; i++) {
					if (t[i].getName().equals(flag)) {
						return t[i].getAbsolutePath();
					}
				}
			}
		} else {
			if (f.getName().equals(flag)) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	// Walks the tree recursively; usbpath ends up as the parent of the last entry named flag.
	public static void listUsbpath(String path, String flag) {
		File f = new File(path);
		if (f.isDirectory()) {
			// The matching directory is still descended into, so a match deeper down overrides
			// this one.
			if (f.getName().equals(flag)) {
				usbpath = f.getParent();
			}
			File[] t = f.listFiles();
			if (t != null) {
				for (int i = 0; i < t.length; i++) {
					listUsbpath(t[i].getPath(), flag);
				}
			}
		} else {
			String name = f.getName();
			if (name.equals(flag)) {
				usbpath = f.getParent();
			}
		}
	}
}
