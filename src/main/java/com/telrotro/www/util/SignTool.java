/*
 * Loads the native signtool library when the class is first used and exposes its getToken
 * function; a load failure is only logged.
 */
package com.telrotro.www.util;

public class SignTool {

	static {
		try {
			System.loadLibrary("signtool");
		} catch (Throwable e) {
			L.e(e);
		}
	}

	public static native String getToken();
}
