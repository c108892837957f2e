/*
 * Sends error and info messages to the Android log under one fixed tag, but only while the static
 * switch set by setPrint is on, which it is not by default.
 */
package com.norlavex.platform.utils;

import android.util.Log;

/**
 * print debug log
 * 
 */
public class AGPDebugUtil {

	private static final String TAG = "EGLS AGP SDK " + AGPDevelopConstants.SDK_VERSION;
	private static boolean isPrint = false;

	public static boolean isPrint() {
		return isPrint;
	}

	public static void printError(String msg) {
		if (isPrint) {
			Log.e(TAG, msg);
		}
	}

	public static void printInfo(String msg) {
		if (isPrint) {
			Log.i(TAG, msg);
		}
	}

	public static void setPrint(boolean isPrint) {
		AGPDebugUtil.isPrint = isPrint;
	}

}
