/*
 * Upload callbacks keyed by file path: state change, progress, failure, and success with a URL and
 * extra info.
 */
package com.dorvafen.unisdk.qcloud;

/**
 * 图片上传回调, filePath为上传的本地文件路径
 */
public interface IUploadListener {
	void onSuccess(String filePath, String cosUrl, String extraInfo);

	void onStateChange(String filePath);

	void onProgress(String filePath, float progress);

	void onFailed(String filePath, int errorCode, String errorMsg);
}
