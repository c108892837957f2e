/*
 * Reads the app's manifest meta-data and keeps string settings in one private shared preferences
 * file. Both loadData and saveData open that file by PREFS_NAME.
 */
package com.norlavex.socialization.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AGSTools {

	private static final String PREFS_NAME = "egls_ags_configs";

	/**
	 * The application info with its manifest meta-data, or null if the package is not found.
	 */
	public static ApplicationInfo getApplicationInfo(Activity activity) {
		try {
			return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			AGSDebugUtil.logErrorPrint("getApplicationInfo():" + e.getMessage());
			return null;
		}
	}

	public static String loadData(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void saveData(Context context, String key, String value) {
		// commit writes synchronously, so a later loadData in this process sees the value. Its
		// success flag is not returned to the caller.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
