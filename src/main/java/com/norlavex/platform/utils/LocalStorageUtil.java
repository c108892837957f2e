/*
 * Keeps small string settings and exported images on the device. getConfig and saveConfig read and
 * rewrite the whole private preferences set, using the static configCache as a scratch copy.
 * saveResourceAsPng writes a drawable as PNG into an external files directory that getResRootDir
 * computes and caches. writeConfigFile and readConfigFile store a map as key=value lines ending in
 * CRLF in an existing file, and readFileBytes supplies the raw bytes.
 */
package com.norlavex.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.norlavex.platform.components.AGPLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * local storage tool class
 * 
 */
public final class LocalStorageUtil {
	/**
	 * Refilled from the preferences by each getConfig and saveConfig call, so nothing relies on
	 * its content between calls.
	 */
	private static Map<String, String> configCache = null;
	private static String resRootDir = null; // resource root directory

	/**
	 * get resource root directory
	 * 
	 * @return resource root directory
	 */
	private static String getResRootDir(Activity context) {
		// The path is computed only once: after a non-empty value is set, every later Activity
		// reuses it. While storage is unmounted it stays null and is retried on the next call.
		if (TextUtils.isEmpty(resRootDir)) {
			String pkgName = context.getPackageName();
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				try {
					File externalRoot = Environment
							.getExternalStorageDirectory();
					// File normalizes the doubled separator, so a root of /storage/emulated/0 and
					// package com.example.app give
					// /storage/emulated/0/Android/data/com.example.app/files, and a trailing
					// separator is then appended.
					File dir = new File(externalRoot.getAbsolutePath()
							+ File.separator + "Android" + File.separator
							+ "data" + File.separator + pkgName
							+ File.separator + File.separator + "files");
					resRootDir = dir.getAbsolutePath() + File.separator;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		AGPLogger.debug("getResRootDir():resRootDir = " + resRootDir);
		return resRootDir;
	}

	/**
	 * Drawable resource save
	 */
	public static String saveResourceAsPng(Activity context, String res) {
		String resPath = null;
		try {
			// When storage is unmounted rootPath is null and there is nowhere to save.
			String rootPath = getResRootDir(context);
			if (rootPath == null) {
				return null;
			}

			// ensure directory exist.
			File dir = new File(rootPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// ensure file exist.
			File saveFile = new File(dir + File.separator + res + ".png");
			// An earlier export with the same name is replaced.
			if (saveFile.exists()) {
				saveFile.delete();
			}
			saveFile.createNewFile();

			// Save to external storage
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(saveFile));
			Resources resources = context.getResources();
			// decodeResource returns null for an unknown or non-bitmap resource: nothing is saved.
			Bitmap bitmap = BitmapFactory.decodeResource(resources,
					ResourceIds.getDrawableId(context, res));
			if (bitmap == null) {
				bos.close();
				return null;
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();

			// The path is set only after a successful write; an IOException leaves it null, so a
			// null result means no image was saved.
			resPath = dir + File.separator + res + ".png";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resPath;
	}

	/**
	 * Get attribute value
	 */
	@SuppressWarnings("unchecked")
	public static String getConfig(Context context, String key,
			String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(
				"egls_agp_configs", Context.MODE_PRIVATE);
		// All preferences are reloaded on every call, and a stored non-String value is returned as
		// its toString text.
		configCache = (Map<String, String>) settings.getAll();
		String value = defaultValue;
		if (configCache.get(key) != null) {
			value = configCache.get(key).toString();
		}
		return value;
	}

	private static void createParentDirs(File paramFile) {
		if (paramFile == null)
			return;

		if ((paramFile.exists()) || (!paramFile.isFile())
				|| (paramFile.getParentFile() == null))
			return;

		if ((paramFile.getParentFile().exists())
				&& (paramFile.getParentFile().isDirectory()))
			return;

		createParentDirs(paramFile.getParentFile());
		paramFile.getParentFile().mkdir();
	}

	/**
	 * Writes only to a file that already exists; for any other file it returns without writing.
	 */
	public static void writeConfigFile(File paramFile, HashMap paramHashMap) {
		if ((paramFile == null) || (!paramFile.exists())
				|| (!paramFile.isFile()))
			return;
		String filePath = paramFile.getAbsolutePath();

		Set localSet = paramHashMap.entrySet();
		StringBuilder localStringBuilder = new StringBuilder();
		for (Iterator localIterator = localSet.iterator(); localIterator
				.hasNext();) {
			Map.Entry localEntry = (Map.Entry) localIterator.next();
			// Entries with an empty key are skipped. Each kept entry becomes key=value followed by
			// CRLF, so {a=1} writes a=1\r\n, the format readConfigFile parses; line order follows
			// the map's iteration order.
			if (((String) localEntry.getKey()).length() != 0) {
				localStringBuilder.append((String) localEntry.getKey());
				localStringBuilder.append('=');
				localStringBuilder.append((String) localEntry.getValue());
				localStringBuilder.append("\r\n");
			}
		}

		byte[] arrayOfByte = localStringBuilder.toString().getBytes();
		if (arrayOfByte == null)
			arrayOfByte = new byte[0];
		try {
			File file = new File(filePath);
			createParentDirs(file);
			if (!file.exists())
				file.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(
					file.getAbsolutePath());
			fileOutputStream.write(arrayOfByte);
			fileOutputStream.close();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}

	/**
	 * Sizes the buffer from available() and reads until the buffer is full. An open or read error
	 * yields null, which readConfigFile treats as nothing to load.
	 */
	private static byte[] readFileBytes(String paramString) {
		byte[] arrayOfByte = null;
		try {
			FileInputStream localFileInputStream = new FileInputStream(
					paramString);
			int i = 0;
			arrayOfByte = new byte[localFileInputStream.available()];

			while (arrayOfByte.length - i != 0) {
				i += localFileInputStream.read(arrayOfByte, i, arrayOfByte.length
						- i);
			}

			localFileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			arrayOfByte = null;
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			arrayOfByte = null;
		}
		return arrayOfByte;
	}

	/**
	 * Store attribute values
	 */
	@SuppressWarnings("unchecked")
	public static void saveConfig(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				"egls_agp_configs", Context.MODE_PRIVATE);

		// Merge step: the new pair overwrites any stored value for key, and every other stored
		// entry is kept.
		configCache = (Map<String, String>) settings.getAll();
		if (configCache == null) {
			configCache = new HashMap<String, String>();
		}
		configCache.put(key, value);

		SharedPreferences.Editor editor = settings.edit();
		// The editor clears everything and re-adds each entry as a String, so values stored
		// earlier as other types come back as text.
		editor.clear();
		for (String keyCache : configCache.keySet()) {
			String valueCache = configCache.get(keyCache).toString();
			editor.putString(keyCache, valueCache);
			editor.commit();
		}
		configCache = null;
	}

	/**
	 * Fills the caller's map from the file; keys found in the file overwrite existing map entries,
	 * and other entries are left in place.
	 */
	public static void readConfigFile(File paramFile, HashMap paramHashMap) {
		if ((paramFile == null) || (!paramFile.exists())
				|| (!paramFile.isFile()))
			return;
		byte[] arrayOfByte = readFileBytes(paramFile.getAbsolutePath());
		if (arrayOfByte == null)
			return;
		ArrayList localArrayList = new ArrayList();
		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0; i < arrayOfByte.length; ++i) {
			char c = (char) arrayOfByte[i];
			// A CR ends a line and the byte after it is skipped, which consumes the LF of a CRLF
			// pair; a bare LF also ends a line. Each byte becomes one char.
			if (arrayOfByte[i] == 13) {
				++i;
				localArrayList.add(localStringBuilder);
				localStringBuilder = new StringBuilder();
			} else if (arrayOfByte[i] == 10) {
				localArrayList.add(localStringBuilder);
				localStringBuilder = new StringBuilder();
			} else {
				localStringBuilder.append(c);
			}
		}
		// A last line without a line ending is still kept; a blank line earlier in the file is
		// kept too and becomes an empty key with an empty value.
		if (localStringBuilder.length() != 0)
			localArrayList.add(localStringBuilder);
		int j = localArrayList.size();
		for (int k = 0; k < j; ++k) {
			String str = ((StringBuilder) localArrayList.get(k)).toString();
			boolean flagKey = true;
			String strKey = "";
			String strValue = "";
			int m = str.length();
			for (int pos = 0; pos < m; ++pos) {
				char c = str.charAt(pos);
				if (flagKey) {
					// A line splits at its first '=': k=a=b gives key k and value a=b, and a line
					// with no '=' becomes a key with an empty value.
					if (c == '=') {
						flagKey = false;
					} else {
						strKey = strKey + c;
					}
				} else {
					strValue = strValue + c;
				}
			}
			paramHashMap.put(strKey, strValue);
		}
	}
}
