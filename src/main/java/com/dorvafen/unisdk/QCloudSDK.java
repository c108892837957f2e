/*
 * Singleton that connects Tencent COS image storage and a pick-or-photograph-then-crop flow to
 * UniSDK results. initSDK must run first: it sets the cache directory, reads the app id and bucket
 * from SDKParams, registers an activity-result callback, and builds the COS client, which it hands
 * to the upload and download helpers together with listeners. takeImage stores the size limit and
 * ratio, then opens the camera or gallery; the callback crops the returned picture and reports its
 * path. Every outcome, including upload and download progress, reaches the game as a code plus a
 * JSON or plain string through UniSDK.onResult.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorvafen.unisdk.qcloud.IDownloadListener;
import com.dorvafen.unisdk.qcloud.IUploadListener;
import com.dorvafen.unisdk.qcloud.ImageApi;
import com.dorvafen.unisdk.qcloud.ImageDownloadApi;
import com.dorvafen.unisdk.qcloud.ImageUploadApi;
import com.soundcloud.android.crop.Crop;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯云操作类
 * 
 * 
 */
public class QCloudSDK {

	private static QCloudSDK instance;

	// 腾讯账号信息
	private String appID = "YOUR_QCLOUD_APP_ID";
	private String bucketName = "qzlsalbum";
	/**
	 * Set from the activity's external cache directory in initSDK; camera files go here, and the
	 * uploader and downloader are given it too.
	 */
	private File tempDir;
	/**
	 * The size limit and ratio from the latest takeImage call, used when the crop is started.
	 */
	private int maxSize = 0;
	private float ratio = 0f;

	/**
	 * Only changed by setCurrZone; the zone name passed alongside it is not stored.
	 */
	private String zoneID = "0";

	protected COSClientConfig config;
	protected COSClient cos;
	protected COSEndPoint cosEndPoint;

	/**
	 * Keeps the camera output path between takeImage and the camera result, which this code
	 * resolves from the stored path rather than from the returned Intent.
	 */
	private TempCameraData tempCameraData = new TempCameraData();

	public void setCurrZone(String zoneID, String zoneName) {
		this.zoneID = zoneID;
	}

	public String getZoneID() {
		return this.zoneID;
	}

	public static QCloudSDK getInstance() {
		if (instance == null) {
			instance = new QCloudSDK();
		}
		return instance;
	}

	/**
	 * 解析SDKParams中的传输信息
	 */
	private void parseSDKParams(SDKParams sdkParams) {
		// A key missing from SDKParams sets the field to null, replacing its default.
		this.appID = sdkParams.getString("QC_APPID");
		this.bucketName = sdkParams.getString("QC_BUCKET_NAME");
	}

	public void initSDK(final Activity context) {
		try {
			// All of initSDK runs inside one try, so an exception at any step prints its trace and
			// skips the later setup, such as the uploader and downloader.
			tempDir = context.getExternalCacheDir();
			// 初始化COS Client参数
			parseSDKParams(UniSDK.getInstance().getSDKParams());

			// 添加回调: 拍照/选图后裁剪, 裁剪后回传结果
			UniSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					// Only results with RESULT_OK go on; a cancelled pick, photo or crop shows the
					// float view again and reports the failure under code 33.
					if (resultCode == Activity.RESULT_OK) {
						// Request codes not listed here are ignored.
						switch (requestCode) {
						case Crop.REQUEST_PICK: // 相册
							ImageApi.startCropActivity(context, data.getData(), maxSize, ratio);
							break;
						case ImageApi.REQUEST_CAMERA: // 相机
							// The camera was given this file path in takeImage, so the crop starts
							// from that file.
							Uri cameraPic = Uri.fromFile(new File(tempCameraData.imgPath));
							ImageApi.startCropActivity(context, cameraPic, maxSize, ratio);
							break;
						case Crop.REQUEST_CROP:
							Uri destUri = Crop.getOutput(data);
							UniHelper.getInstance().showFloatView();
							// Reports the cropped file path under code 32; the float view hidden
							// in takeImage is shown again here or when the player cancels.
							UniSDK.getInstance().onResult(UniCode.CODE_IMG_TAKE_SUC, destUri.getPath());
							break;
						}
					} else if (requestCode == Crop.REQUEST_PICK || requestCode == ImageApi.REQUEST_CAMERA || requestCode == Crop.REQUEST_CROP) {
						UniHelper.getInstance().showFloatView();
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_TAKE_FAILED, "");
					}
				}
			});

			config = new COSClientConfig();
			cosEndPoint = COSEndPoint.COS_GZ;
			/** 广州园区 */
			config.setEndPoint(cosEndPoint);

			cos = new COSClient(context, appID, config, "qcloud_photo");

			// 初始化图片上传器
			ImageUploadApi.getInstance().init(cos, bucketName, tempDir, new IUploadListener() {
				@Override
				public void onSuccess(String filePath, String cosUrl, String extraInfo) {
					// 上传成功
					JSONObject json = new JSONObject();
					try {
						json.put("file", filePath);
						json.put("url", cosUrl);
						// extraInfo from the uploader is reported under the key fileID. If
						// building the JSON fails, the failure code carries the exception message
						// instead.
						json.put("fileID", extraInfo);
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_UPLOAD_SUCCESS, json.toString());
					} catch (JSONException e) {
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_UPLOAD_FAILED, e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onStateChange(String filePath) {
				}

				@Override
				public void onProgress(String filePath, float progress) {
					JSONObject json = new JSONObject();
					try {
						json.put("file", filePath);
						// Progress goes out as a string, e.g. 0.5f becomes "0.5".
						json.put("progress", "" + progress);
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_UPLOAD_PROGRESS, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String filePath, int errorCode, String errorMsg) {
					// 上传失败
					JSONObject json = new JSONObject();
					try {
						json.put("file", filePath);
						json.put("errorMsg", errorMsg);
						// errorCode is not included; only the file and the message reach the game.
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_UPLOAD_FAILED, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// 初始化图片下载器
			ImageDownloadApi.getInstance().init(cos, tempDir, new IDownloadListener() {
				@Override
				public void onSuccess(String url, String localPath) {
					JSONObject json = new JSONObject();
					try {
						json.put("url", url);
						json.put("localPath", localPath);
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_DOWNLOAD_SUCCESS, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onProgress(String url, float progress) {

					JSONObject json = new JSONObject();
					try {
						json.put("url", url);
						json.put("progress", "" + progress);
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_DOWNLOAD_PROGRESS, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String url, int errorCode, String errorMsg) {
					// The error code appears only in this log line, not in the reported JSON.
					Log.d("QCloud", "download failed.code:" + errorCode + ";msg:" + errorMsg);
					JSONObject json = new JSONObject();
					try {
						json.put("url", url);
						json.put("errorMsg", errorMsg);
						UniSDK.getInstance().onResult(UniCode.CODE_IMG_DOWNLOAD_FAILED, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCanceled() {
					// A cancel is only logged; no result code is sent.
					Log.d("QCloud", "download cancel...");
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void takeImage(final int source, int maxSize, float ratio) {
		// Hidden here and shown again when the flow ends with a crop, a cancel or an exception.
		UniHelper.getInstance().hideFloatView();

		this.maxSize = maxSize;
		this.ratio = ratio;

		// The camera or gallery is launched on the main thread; source 0 opens the camera, and any
		// other value opens the gallery.
		UniSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					// 请求打开相机或相册
					if (source == 0) { // 构造照片文件
						// 打开相机
						File outfile = new File(tempDir, System.currentTimeMillis() + ".jpeg");
						tempCameraData.imgPath = outfile.getAbsolutePath();
						ImageApi.startCamera(UniSDK.getInstance().getContext(), tempCameraData.imgPath);
					} else { // 打开相册
						ImageApi.startPickActivity(UniSDK.getInstance().getContext());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					UniHelper.getInstance().showFloatView();
					UniSDK.getInstance().onResult(UniCode.CODE_IMG_TAKE_FAILED, "");
				}
			}
		});
	}

	public void uploadImage(Context context, String filePath) {
		ImageUploadApi.getInstance().uploadFile(filePath);
	}

	public void downloadImage(String url) {
		ImageDownloadApi.getInstance().downloadFile(url);
	}

	// 临时数据
	public class TempCameraData {
		public String imgPath;
	}

}
