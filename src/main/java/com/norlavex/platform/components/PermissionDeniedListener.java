/*
 * Closes the dialog, logs which activity refused which request code, then reports the refusal
 * through the shared closedCallback of PermissionUtils if one is set.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.DialogInterface;

import com.norlavex.platform.utils.DialogCallback;

/**
 * Confirm of the permission warning: the player keeps refusing the permission.
 */
final class PermissionDeniedListener implements DialogCallback {
	private final Activity activity;
	private final int requestCode;

	PermissionDeniedListener(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void dialogCallBack(DialogInterface dialog, int which) {
		// Dismissed first, so the dialog is gone before the callback acts.
		dialog.dismiss();
		AGPLogger.debug("[PermissionDeniedListener][" + activity.getClass().getSimpleName() + " refused " + requestCode + "]");
		if (PermissionUtils.closedCallback != null) {
			PermissionUtils.closedCallback.onClosed(requestCode);
		}
	}

} // CLASS::PermissionDeniedListener
