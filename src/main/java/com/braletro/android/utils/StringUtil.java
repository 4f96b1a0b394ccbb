/*
 * Parses a leading run of digits by hand, so trailing text such as an extension ends the number
 * instead of causing an error.
 */
package com.braletro.android.utils;

public class StringUtil {
	/**
	 * The number that the string's leading decimal digits make: "1700000000.zip" gives
	 * 1700000000; none gives 0.
	 */
	public static long toNum(String str) {
		long value = 0;
		for (int i = 0; i < str.length() && str.charAt(i) >= '0' && str.charAt(i) <= '9'; i++) {
			value = value * 10 + (str.charAt(i) - '0');
		}
		return value;
	}
}
