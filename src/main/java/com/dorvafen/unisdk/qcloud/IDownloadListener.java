/*
 * Download callbacks keyed by URL: progress, success with a local path, failure, and cancellation.
 */
package com.dorvafen.unisdk.qcloud;

/**
 * 图片下载回调
 */
public interface IDownloadListener {
	void onSuccess(String url, String localPath);

	void onProgress(String url, float progress);

	void onFailed(String url, int errorCode, String errorMsg);

	void onCanceled();
}
