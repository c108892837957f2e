/*
 * Shows message.what as a percentage, e.g. what 42 shows "42%", in LoadingDialog's shared progress
 * text; nothing happens before any dialog builds its view.
 */
package com.norlavex.platform.components;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	/**
	 * 根据Message的what值更新进度百分比文字
	 */
	@Override
	public final void handleMessage(Message message) {
		if (LoadingDialog.progressText != null) {
			LoadingDialog.progressText.setText(new StringBuilder(String.valueOf(message.what)).append("%").toString());
		}
	}
	
} // CLASS::ProgressHandler
