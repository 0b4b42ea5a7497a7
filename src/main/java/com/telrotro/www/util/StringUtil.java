/*
 * Null or zero-length strings count as empty; strings of only whitespace do not.
 */
package com.telrotro.www.util;

public class StringUtil {

	public static boolean isEmpty(String string) {
		return string == null || string.length() <= 0;
	}
}
