/*
 * Starts cropping, camera capture or gallery picking as activities for result. The caller's
 * onActivityResult tells them apart by request code.
 */
package com.dorvafen.unisdk.qcloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * 相机, 相册和裁剪界面; 结果回到Activity的onActivityResult
 */
public class ImageApi {
	/**
	 * Request code for the camera intent, which onActivityResult receives back with the photo
	 * result.
	 */
	public static final int REQUEST_CAMERA = 333;

	/** 裁剪: ratio为宽高比, 0不限; maxSize为最大边长, 0不限 */
	public static void startCropActivity(Activity activity, Uri source, int maxSize, float ratio) {
		Uri dest = Uri.fromFile(new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpeg"));
		Crop crop = Crop.of(source, dest).withMaxSize(maxSize, maxSize);
		if (ratio > 0) {
			// The ratio becomes a whole-number pair over 100, so 1.5 gives 150:100 and 0.75 gives
			// 75:100. Anything past two decimals is rounded away.
			crop.withAspect(Math.round(ratio * 100), 100);
		}
		crop.start(activity);
	}

	/** 相机拍照, 照片存到outPath */
	public static void startCamera(Activity activity, String outPath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 相册选图 (Crop.REQUEST_PICK) */
	public static void startPickActivity(Activity activity) {
		Crop.pickImage(activity);
	}
}
