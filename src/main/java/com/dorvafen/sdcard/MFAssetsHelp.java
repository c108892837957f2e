/*
 * Gives helpers for device details a Unity game needs: battery percentage, storage sizes, the best
 * storage path, the user agent, the device model and clipboard text. Storage choice measures each
 * candidate directory's total size with getDirTotalMemory and takes the largest.
 * getSDCardName(Context) tries the app's own external dirs first and falls back to the
 * environment-based getSDCardName(). Clipboard reads are sent back to Unity as a message rather
 * than returned.
 */
package com.dorvafen.sdcard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * 提供检测sdcard目录，获取可用内存等帮助方法。
 */

public class MFAssetsHelp {

	private static boolean isSDMounted = false;

	/**
	 * Appends each non-null segment to the path; a null base makes the first segment a relative
	 * start. For example, base /sdcard with {"Android","data"} gives /sdcard/Android/data.
	 */
	private static File buildPath(File base, String[] segments) {
		File cur = base;
		for (String segment : segments) {
			if (cur == null) {
				cur = new File(segment);
			} else if (segment != null) {
				cur = new File(cur, segment);
			}

		}
		return cur;
	}

	/**
	 * 获取电池剩余电量
	 */
	public static int getBatteryLeftQuantity(Context context) {

		// A null receiver just returns the last sticky battery broadcast without subscribing.
		Intent batteryStatus = context
				.registerReceiver(
						null, new IntentFilter(
								"android.intent.action.BATTERY_CHANGED"));

		int level = batteryStatus.getIntExtra("level", 0);

		int scale = batteryStatus.getIntExtra("scale", 100);

		// Percentage from level over scale; for example, level 45 of scale 50 gives 90.
		return level * 100 / scale;
	}

	public static long getDirFreeMemory(String dirPath) {
		long freeSize = 0;
		if (dirPath != null) {
			try {
				int nSDKVersion = android.os.Build.VERSION.SDK_INT;
				StatFs statFs = new StatFs(dirPath);
				if (nSDKVersion >= android.os.Build.VERSION_CODES.KITKAT) {
					long blockSize = statFs.getBlockSizeLong();
					// Free bytes are available blocks times block size; for example, 1000 blocks
					// of 4096 bytes give 4,096,000. Unreadable paths throw, and the empty catch
					// leaves 0.
					freeSize =  statFs.getAvailableBlocksLong() * blockSize;
				} else {
					long blockSize = statFs.getBlockSize();
					freeSize = statFs.getAvailableBlocks() * blockSize;
				}
			} catch (Exception e) {
			}
		}
		return freeSize;
	}

	/**
	 * Same as getDirFreeMemory but counts all blocks, so it gives capacity, not the space left.
	 */
	public static long getDirTotalMemory(String dirPath) {
		long totalSize = 0;
		if (dirPath != null) {
			try {
				int nSDKVersion = android.os.Build.VERSION.SDK_INT;
				StatFs statFs = new StatFs(dirPath);
				if (nSDKVersion >= android.os.Build.VERSION_CODES.KITKAT) {
					long blockSize = statFs.getBlockSizeLong();
					 totalSize =  statFs.getBlockCountLong() * blockSize;
				} else {
					long blockSize = statFs.getBlockSize();
					totalSize = statFs.getBlockCount() * blockSize;
				}
			} catch (Exception e) {
			}
		}
		return totalSize;
	}

	private static File[] getExternalFilesDirs(Context context, String type) {
		File[] dirs = null;
		int nSdkVersion = android.os.Build.VERSION.SDK_INT;
		if (nSdkVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			// From KitKat there is one entry per storage volume, and an entry may be null, which
			// the caller skips.
			dirs = context.getExternalFilesDirs(type);
		}
		else {
			File dir = null;
			if (nSdkVersion >= android.os.Build.VERSION_CODES.FROYO) {
				dir = context.getExternalFilesDir(type);
			} 
			if (null == dir) {
				// The oldest fallback builds Android/data/<package>/files/<type> under the
				// external storage root by hand.
				dir = buildPath(Environment.getExternalStorageDirectory(),
			            new String[]{"Android", "data", context.getPackageName(), "files", type});			
			}
			dirs = new File[]{dir};
		}
		return dirs;
	}

	public static String getExternalStorageDir() {
	    String result = null;
		final DevMountInfo info = DevMountInfo.getInstance();
		if (info != null) {
			// The result of this call is discarded; only the external entry's path is returned, or
			// null when there is none.
			info.getInternalInfo();
			DevMountInfo.DevInfo external = info.getExternalInfo();
			if (external != null) {
				result = external.getPath();
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static void getPasteboard(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String pasteboard = "";
				// Concatenates the text of every clip item; with nothing on the clipboard, an
				// empty string is sent.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);

					if (clipboard.hasPrimaryClip()) {
						ClipData clip = clipboard.getPrimaryClip();
						int count = clip.getItemCount();
						for (int i = 0; i < count; i++) {
							ClipData.Item item = clip.getItemAt(i);
							CharSequence text = item.coerceToText(activity);
							pasteboard += text;
						}
					}
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard.hasText()) {
						pasteboard = clipboard.getText().toString();
					}
				}
				Log.i("rerfsf", pasteboard);
				// Delivers the text to the OnPasteboardCB method of the Unity object SDKCallBack,
				// since this runs later on the UI thread and cannot return a value.
				UnityPlayer.UnitySendMessage("SDKCallBack", "OnPasteboardCB",
						pasteboard);
			}
		});

	}

	/**
	 * 获取手机型号
	 */
	public static String getProductModel() {
		return android.os.Build.MODEL;
	}


	/**
	 * 获取sdcard路径
	 */
	public static String getSDCardName() {
		String sdcardPath = "";
		isSDMounted = false;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			isSDMounted = true;
		}
		// There are three candidates: the EXTERNAL_STORAGE and SECONDARY_STORAGE environment paths
		// and the DevMountInfo external path; an unset one measures as 0.
		String builtinpath = System.getenv("EXTERNAL_STORAGE");
		String additionalStoragePath = System.getenv("SECONDARY_STORAGE");

		// sdcard路径
		String path = getExternalStorageDir();

		long nTotalSpace = getDirTotalMemory(builtinpath);
		long nTotalAppendSpace = getDirTotalMemory(additionalStoragePath);
		long nTotalSDSpace = getDirTotalMemory(path);
		// The largest total size wins, and ties favour the earlier candidate. For example, builtin
		// 32 GB, secondary unset and external 64 GB selects the external path.
		if (nTotalAppendSpace > nTotalSpace) {
			if (nTotalSDSpace > nTotalAppendSpace) {
				sdcardPath = path;
			} else {
				sdcardPath = additionalStoragePath;
			}
		} else {
			if (nTotalSDSpace > nTotalSpace) {
				sdcardPath = path;
			} else {
				sdcardPath = builtinpath;
			}
		}

		return sdcardPath;
	}

	/**
	 * 获取sdcard路径
	 */
	public static String getSDCardName(Context context) {

		File[] dirs = getExternalFilesDirs(context, "");

		if (dirs != null && dirs.length > 0) {
			int largest = -1;
			long nTotalSpace = 0;
			// Keeps the first directory with the strictly largest capacity; directories measuring
			// 0 are never chosen.
			for (int i = 0; i < dirs.length; ++i) {
				if (null != dirs[i]) {
					long nTotal = getDirTotalMemory(dirs[i].getPath());
					if (nTotal > nTotalSpace) {
						nTotalSpace = nTotal;
						largest = i;
					}
				}
			}
			if (largest != -1) {
				return dirs[largest].getPath();
			}
		}
		// Reached when no app directory could be measured.
		return getSDCardName();
	}

	public static String getUserAgent(Activity act) {
		String ua = "DefaultUserAgent";
		// getDefaultUserAgent is missing before API 17, so Throwable is caught to cover the
		// resulting error. The http.agent property is tried next, and if that fails the default
		// string stays.
		try {
			ua = android.webkit.WebSettings.getDefaultUserAgent(act);
		} catch (Throwable e1) {
			try {
				ua = System.getProperty("http.agent");
			} catch (Exception e2) {
			}
			Log.e("UnityPlugin", "getUserAgent had some problem in there.");
			e1.printStackTrace();
		}
		return ua;
	}

	@SuppressWarnings("deprecation")
	public static void setPasteboard(final Context context, final String text) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// Replaces the whole clipboard with one plain-text clip.
			ClipData clip = ClipData.newPlainText("simple text", text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);

		}

	}
}
