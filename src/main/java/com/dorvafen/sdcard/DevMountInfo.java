/*
 * Reports where the device's internal and external storage live, wrapping each root directory's
 * path in a DevInfo. getInstance lazily creates one shared object, and every info call builds a
 * new DevInfo. The external one is returned only when the state is exactly MEDIA_MOUNTED, so a
 * read-only mount also gives null.
 */
package com.dorvafen.sdcard;

import android.os.Environment;

import java.io.File;

/**
 * 设备的内置存储与外置存储(sdcard)挂载信息
 */
public class DevMountInfo {

	private static DevMountInfo instance;

	public static DevMountInfo getInstance() {
		if (instance == null) {
			instance = new DevMountInfo();
		}
		return instance;
	}

	public DevInfo getInternalInfo() {
		return new DevInfo(Environment.getDataDirectory());
	}

	/**
	 * null when no external storage is mounted
	 */
	public DevInfo getExternalInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new DevInfo(Environment.getExternalStorageDirectory());
	}

	public static class DevInfo {
		private String path;

		DevInfo(File dir) {
			path = dir.getPath();
		}

		public String getPath() {
			return path;
		}
	}
}
