package com.norlavex.platform.utils;

import android.content.DialogInterface;

/**
 * callback interface for dialog operation options, such as confirm and cancel
 * 
 */
public interface DialogCallback {
	/**
	 * dialog operation option callback
	 */
	void dialogCallBack(DialogInterface dialog, int which);
}
