package com.dorvafen.unisdk.qcloud;

/**
 * 图片上传回调, bType为上传的本地文件路径
 */
public interface IUploadListener {
	void onSuccess(String bType, String cosUrl, String extraInfo);

	void onStateChange(String bType);

	void onProgress(String bType, float progress);

	void onFailed(String bType, int errorCode, String errorMsg);
}
