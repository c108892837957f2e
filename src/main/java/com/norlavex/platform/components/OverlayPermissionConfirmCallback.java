/*
 * Confirm-button handler for the overlay-permission prompt. It opens the system overlay settings
 * for this app's package URI through startActivityForResult, carrying the stored request code so
 * the activity's result can be matched to the request, and then dismisses the dialog.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norlavex.platform.utils.DialogCallback;

final class OverlayPermissionConfirmCallback implements DialogCallback {
	private final Activity activity;
	private final int requestCode;
	
	OverlayPermissionConfirmCallback(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public final void dialogCallBack(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
		dialog.dismiss();
	}
	
} // CLASS::OverlayPermissionConfirmCallback
