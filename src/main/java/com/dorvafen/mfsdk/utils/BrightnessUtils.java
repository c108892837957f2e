/*
 * Reads and writes the system-wide screen brightness level and automatic-brightness mode through
 * Settings.System. Every write except stopAutoBrightness first checks write permission and changes
 * nothing without it. setCurWindowBrightness switches off automatic mode before storing a level,
 * and saveBrightness also notifies observers of the brightness setting.
 */
package com.dorvafen.mfsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorvafen.unisdk.UniSDK;

/**
 * 提供改变窗口亮度及设置、保存、修改系统亮度的方法。
 */

public class BrightnessUtils {
	static int channel_tw_gp = 5170;

	/**
	 * 判断是否开启了自动亮度调节
	 */
	public static boolean IsAutoBrightness(Context context) {
		// Stays false when the mode setting is missing.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return automicBrightness;
	}

	private static boolean checkSystemWritePermission(final Context activity) {
		boolean retVal = true;
		// Before Android 6.0 the code assumes permission is granted; from then on it asks
		// Settings.System.canWrite.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			retVal = Settings.System.canWrite(activity);
		}
		return retVal;
	}

	/**
	 * 获得当前屏幕亮度值 0--255
	 */
	public static int getScreenBrightness(Context context) {
		// Returns 0 when the setting cannot be read.
		int screenBrightness = 0;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			screenBrightness = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenBrightness;
	}

	/**
	 * 保存亮度设置状态
	 */
	public static void saveBrightness(Context context, int brightness) {
		Uri brightnessUri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);

		if (!checkSystemWritePermission(context))
			return;
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		context.getContentResolver().notifyChange(brightnessUri, null);
	}

	/**
	 * 设置当前窗口亮度,范围 0--255
	 */
	public static void setCurWindowBrightness(Context context, int brightness) {
		// Writes the system setting rather than a window attribute, and passes the level through
		// unchanged, unlike setSystemBrightness.
		if (checkSystemWritePermission(context)) {
		
			// Automatic mode is turned off first so that the stored level is the one the screen
			// uses.
			if (IsAutoBrightness(context)) {
				stopAutoBrightness(context);
			}
		
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			System.out.println("add permission WRITE_SETTINGS success setCurWindowBrightness :"
					+ UniSDK.getInstance().getCurrChannel());
		
		} else {
			System.out.println("cancel permission WRITE_SETTINGS setCurWindowBrightness :"
					+ UniSDK.getInstance().getCurrChannel());
		}

	}

	/**
	 * 设置屏幕亮度 0--255
	 */
	public static void setSystemBrightness(Context context, int brightness) {
		// Clamps into 1..255; for example, 0 becomes 1 and 300 becomes 255 before saving.
		if (brightness < 1)
			brightness = 1;
		if (brightness > 255)
			brightness = 255;
		saveBrightness(context, brightness);
	}

	/**
	 * 开启亮度自动调节
	 */
	public static void startAutoBrightness(Context context) {
		if (!checkSystemWritePermission(context))
			return;
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 停止亮度自动调节
	 */
	public static void stopAutoBrightness(Context context) {
		// No permission check here; setCurWindowBrightness calls it only after checking.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

	}

}
