/*
 * Checks whether an address uses http or https, and stores a string setting in AGSTools' shared
 * preferences file.
 */
package com.norlavex.socialization.utils;

import android.content.Context;
import android.webkit.URLUtil;

public class AGSFileUtil {

	/** True for an http or https address. */
	public static boolean isUrl(String address) {
		return URLUtil.isHttpUrl(address) || URLUtil.isHttpsUrl(address);
	}

	public static void saveSPData(Context context, String key, String value) {
		AGSTools.saveData(context, key, value);
	}
}
