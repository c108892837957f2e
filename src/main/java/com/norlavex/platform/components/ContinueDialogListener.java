package com.norlavex.platform.components;

import android.content.DialogInterface;

import com.norlavex.platform.utils.DialogCallback;

/**
 * Cancel of the permission warning: the player takes the refusal back, so the request goes on.
 */
final class ContinueDialogListener implements DialogCallback {
	private final int requestCode;

	ContinueDialogListener(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public final void dialogCallBack(DialogInterface dialog, int which) {
		// Dismisses first; onContinue gets the same request code, so the caller knows which
		// request to resume.
		dialog.dismiss();
		if (PermissionUtils.continueCallback != null) {
			PermissionUtils.continueCallback.onContinue(requestCode);
		}
	}

} // CLASS::ContinueDialogListener
