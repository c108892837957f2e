/*
 * Cancel-button handler for the overlay-permission prompt. It dismisses the dialog, then calls
 * showPermissionWarning for the same request code, whose dialog wires PermissionDeniedListener and
 * ContinueDialogListener.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.DialogInterface;

import com.norlavex.platform.utils.DialogCallback;

final class OverlayPermissionCancelCallback implements DialogCallback {
	private final Activity activity;
	private final int requestCode;
	
	OverlayPermissionCancelCallback(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public final void dialogCallBack(DialogInterface dialog, int which) {
		dialog.dismiss();
		PermissionUtils.showPermissionWarning(activity, this.requestCode);
	}
	
} // CLASS::OverlayPermissionCancelCallback
