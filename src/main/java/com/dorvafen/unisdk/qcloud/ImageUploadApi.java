/*
 * Singleton that uploads a local file to the bucket given in init, on a new thread for each call.
 * Progress, success and failure callbacks run on that background thread, and any exception becomes
 * onFailed with code -1.
 */
package com.dorvafen.unisdk.qcloud;

import android.util.Log;

import com.tencent.cos.COSClient;

import java.io.File;

/**
 * 图片上传到腾讯云COS, 在后台线程上传, 结果通过IUploadListener回调
 */
public class ImageUploadApi {
	private static ImageUploadApi instance;

	private COSClient cos;
	private String bucket;
	private IUploadListener listener;

	public static ImageUploadApi getInstance() {
		if (instance == null) {
			instance = new ImageUploadApi();
		}
		return instance;
	}

	/** tempDir: 文件原样上传, 不需要临时文件 */
	public void init(COSClient cos, String bucket, File tempDir, IUploadListener listener) {
		this.cos = cos;
		this.bucket = bucket;
		this.listener = listener;
	}

	public void uploadFile(final String path) {
		new Thread() {
			public void run() {
				try {
					// 云端路径: /时间_文件名
					String cosPath = "/" + System.currentTimeMillis() + "_" + new File(path).getName();
					String url = cos.putObject(bucket, cosPath, path, new COSClient.ProgressListener() {
						public void onProgress(long done, long total) {
							listener.onProgress(path, (float) done / total);
						}
					});
					// The remote path goes back as extraInfo alongside the URL that putObject
					// returns.
					listener.onSuccess(path, url, cosPath);
				} catch (Exception e) {
					Log.e("QCloud", "upload failed: " + path, e);
					listener.onFailed(path, -1, String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}
}
