package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

/**
 * 交易數據上傳結果接收器。<br/>
 * Purchase data submit result receiver: code is an AGSGlobal.AGSOperationCode ordinal.
 */
public interface OnAGSDataSubmitCallback {
	/**
	 * code is an ordinal, so reordering AGSOperationCode changes what receivers get.
	 */
	void onDataSubmit(int code, ContentValues data);
}
