package com.norlavex.platform.components;

import android.content.DialogInterface;

import com.norlavex.platform.utils.DialogCallback;

/**
 * Confirm of the "permission no longer asked" dialog: the permission stays refused.
 */
final class ClosedDialogListener implements DialogCallback {
	private final int requestCode;

	ClosedDialogListener(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public final void dialogCallBack(DialogInterface dialog, int which) {
		// Dismisses first, then reports the refusal; with no closedCallback registered the dialog
		// only closes.
		dialog.dismiss();
		if (PermissionUtils.closedCallback != null) {
			PermissionUtils.closedCallback.onClosed(requestCode);
		}
	}

} // CLASS::ClosedDialogListener
