/*
 * Builds a dialog with DialogBuilder and shows it, replacing a null title or message with empty
 * text and a null button label with the app's confirm or cancel string resource. Clicks reach the
 * caller's DialogCallback through the confirm and cancel listener adapters.
 */
package com.norlavex.platform.utils;

import android.content.Context;

import com.norlavex.platform.components.AppDialog;
import com.norlavex.platform.components.DialogBuilder;

/**
 * dialog tool class
 * 
 */
public final class DialogHelper {

	/**
	 * Only the most recently created dialog is kept; each call overwrites it.
	 */
	private static AppDialog dialog = null;

	public static void showConfirmDialog(Context context, String title,
			String message, String confirmText, DialogCallback callback) {
		showDialog(context, title, message, confirmText, callback, null, null);
	}

	public static void showDialog(Context context, String title, String message,
			String confirmText, DialogCallback confirmCallback,
			String cancelText, DialogCallback cancelCallback) {

		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(title == null ? "" : title);
		builder.setMessage(message == null ? "" : message);

		if (confirmText == null) {
			try {
				confirmText = context.getResources().getString(
						ResourceIds.getStringId(context, "egls_agp_confirm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		builder.setPositiveButton(confirmText, new ConfirmClickListener(
				confirmCallback));

		// Whether a negative button appears depends on cancelCallback alone; without one the
		// dialog is made non-cancelable, as showConfirmDialog always does.
		if (cancelCallback != null) {
			if (cancelText == null) {
				try {
					cancelText = context.getResources().getString(
							ResourceIds.getStringId(context,
									"egls_agp_cancel"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			builder.setNegativeButton(cancelText, new CancelClickListener(
					cancelCallback));
		} else {
			builder.disableCancelable();
		}

		dialog = builder.create();
		if (context != null) {
			dialog.show();
		}
	}
}
