package com.norlavex.socialization.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * print debug log
 */
public class AGSDebugUtil {

	/**
	 * Every log line of the SDK uses this tag.
	 */
	private static final String TAG = "EGLS AGS SDK";

	public static void logPrint(String msg) {
		Log.i(TAG, msg);
	}

	public static void logErrorPrint(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Shows an error code as a toast. Callers run on worker threads too, so the toast is posted to
	 * the UI thread; without an activity the code is only logged.
	 */
	public static void showErrorCode(final Activity activity, final String code) {
		logErrorPrint("error code: " + code);
		if (activity != null) {
			// On the UI thread this runs at once; from other threads it is posted.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, code, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
