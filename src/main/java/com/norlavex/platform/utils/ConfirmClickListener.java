/*
 * Forwards positive-button clicks to a DialogCallback with the dialog and button index, and
 * ignores the click when no callback was given.
 */
package com.norlavex.platform.utils;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	private final DialogCallback callback;

	ConfirmClickListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.dialogCallBack(dialog, which);
		}
	}
}
