/*
 * Static helpers for app configuration and device state. getSDKParams reads the assets properties
 * file through getAssetConfigs, parses it and copies every entry into a new SDKParams. The
 * meta-data helpers all start from the manifest meta-data bundle that getMetaData(Context)
 * returns. The device model, MAC and user-agent helpers only delegate to MFAssetsHelp and
 * MFPushUserData.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.dorvafen.sdcard.MFAssetsHelp;
import com.evrabex.service.push.MFPushUserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 工具类: 读取assets配置、SDK参数、Meta数据与设备信息
 */
public class SDKTools {

	/**
	 * SDK参数文件(assets)
	 */
	private static final String SDK_PARAMS_FILE = "uni_developer_config.properties";

	/**
	 * Reads the whole asset in 1024-byte chunks and decodes it as UTF-8, so a 2500-byte file takes
	 * reads of 1024, 1024 and 452 bytes before -1. Any IOException, including a missing asset, is
	 * logged and yields null.
	 */
	public static String getAssetConfigs(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("UniSDK", "fail to read asset " + fileName);
		}
		return null;
	}

	/**
	 * Never returns null, because a missing asset leaves the SDKParams empty. If parsing fails
	 * midway, the entries loaded before the failure are still copied.
	 */
	public static SDKParams getSDKParams(Context context) {
		SDKParams params = new SDKParams();
		String text = getAssetConfigs(context, SDK_PARAMS_FILE);
		if (text != null) {
			Properties props = new Properties();
			try {
				props.load(new java.io.StringReader(text));
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (String key : props.stringPropertyNames()) {
				params.put(key, props.getProperty(key));
			}
		}
		return params;
	}

	/**
	 * Falls back to a new empty Bundle when the manifest has no meta-data or the package lookup
	 * fails, so callers never get null.
	 */
	public static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Bundle();
	}

	public static String getMetaData(Context context, String key) {
		Object value = getMetaData(context).get(key);
		// Non-string values become text, so an integer value 1001 comes back as "1001".
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 渠道AndroidManifest.xml中以prefix开头定义的ChannelID
	 */
	public static String getLogicChannel(Context context, String prefix) {
		Bundle metaData = getMetaData(context);
		// The first matching key the key set yields wins, so with several matching keys that
		// iteration order decides.
		for (String key : metaData.keySet()) {
			if (key.startsWith(prefix)) {
				return String.valueOf(metaData.get(key));
			}
		}
		return null;
	}

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDeviceModel() {
		return MFAssetsHelp.getProductModel();
	}

	public static String getDeviceMac(Context context) {
		return getMacAddress(context);
	}

	public static String getMacAddress(Context context) {
		return MFPushUserData.getInstance().getMac(context);
	}

	public static String getDeviceUA(Activity context) {
		return MFAssetsHelp.getUserAgent(context);
	}
}
