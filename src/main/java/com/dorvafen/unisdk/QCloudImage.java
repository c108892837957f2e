/*
 * Image plugin that forwards photo taking, upload, download and zone changes to the QCloudSDK
 * singleton, which it initialises on construction.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.util.Log;

/**
 * 腾讯图片使用接口集合
 * 
 * 
 */
public class QCloudImage implements IImage {

	public QCloudImage(Activity context) {
		QCloudSDK.getInstance().initSDK(context);
	}

	@Override
	public void takePhoto(final int source, final int maxW, final int maxH, boolean fixedRatio) {
		// Only the larger side is kept, so 800 by 600 becomes a limit of 800; fixedRatio becomes
		// ratio 1.0, otherwise 0.0.
		int maxSize = Math.max(maxW, maxH);
		float ratio = fixedRatio ? 1.0f : 0.0f;
		QCloudSDK.getInstance().takeImage(source, maxSize, ratio);
	}

	@Override
	public void uploadImage(String filePath) {
		QCloudSDK.getInstance().uploadImage(UniSDK.getInstance().getContext(), filePath);
	}

	@Override
	public void downloadImage(String url) {
		QCloudSDK.getInstance().downloadImage(url);
	}

	public void setCurrZone(String zoneID, String zoneName) {
		Log.d("UniSDK", "setCurrZone called. zoneID:" + zoneID);
		QCloudSDK.getInstance().setCurrZone(zoneID, zoneName);
	}

}
