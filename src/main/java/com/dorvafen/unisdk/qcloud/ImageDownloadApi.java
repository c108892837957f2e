/*
 * Singleton that downloads a COS object into tempDir on a new thread for each call. init must run
 * first, because the thread reads the client, directory and listener fields. Every callback runs
 * on that background thread.
 */
package com.dorvafen.unisdk.qcloud;

import android.net.Uri;
import android.util.Log;

import com.tencent.cos.COSClient;

import java.io.File;

/**
 * 从腾讯云COS下载图片到tempDir, 在后台线程下载, 结果通过IDownloadListener回调
 */
public class ImageDownloadApi {
	private static ImageDownloadApi instance;

	private COSClient cos;
	private File tempDir;
	private IDownloadListener listener;

	public static ImageDownloadApi getInstance() {
		if (instance == null) {
			instance = new ImageDownloadApi();
		}
		return instance;
	}

	public void init(COSClient cos, File tempDir, IDownloadListener listener) {
		this.cos = cos;
		this.tempDir = tempDir;
		this.listener = listener;
	}

	public void downloadFile(final String url) {
		new Thread() {
			public void run() {
				try {
					// Named after the URL's last path segment, so .../img/a.jpg?v=2 lands in
					// tempDir/a.jpg. Two URLs ending in the same name share one local file.
					File local = new File(tempDir, Uri.parse(url).getLastPathSegment());
					cos.getObject(url, local.getPath(), new COSClient.ProgressListener() {
						public void onProgress(long done, long total) {
							// The division is done in float, so 512 of 2048 bytes reports 0.25.
							listener.onProgress(url, (float) done / total);
						}
					});
					listener.onSuccess(url, local.getPath());
				} catch (Exception e) {
					Log.e("QCloud", "download failed: " + url, e);
					listener.onFailed(url, -1, String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}
}
