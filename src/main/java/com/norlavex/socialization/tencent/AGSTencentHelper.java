/*
 * Shares to QQ through a Tencent instance that initTencent creates, so initTencent must run before
 * either share method. Both share methods fill a Bundle of QQShare keys and pass qqShareListener.
 * onActivityResult hands the returned data to that same listener. The listener reports each
 * outcome to AGSHelper.onAGSShareCallback when a callback is set.
 */
package com.norlavex.socialization.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 腾讯QQ分享. The result comes back through the sharing activity's onActivityResult.
 */
public class AGSTencentHelper {

	/**
	 * These are the codes sent as the share result: 0 when complete, 1 when cancelled, and 2 for
	 * any error the SDK reports.
	 */
	private static final int ERROR_OK = 0;
	private static final int ERROR_CANCEL = 1;
	private static final int ERROR_EXIST = 2;

	private static AGSTencentHelper instance = null;
	private Tencent tencent = null;

	private AGSTencentHelper() {
	}

	public static synchronized AGSTencentHelper getInstance() {
		if (instance == null) {
			instance = new AGSTencentHelper();
		}
		return instance;
	}

	public void initTencent(Activity activity, String appId) {
		tencent = Tencent.createInstance(appId, activity.getApplicationContext());
	}

	public void qqShareWords(Activity activity, String title, String content, String url) {
		Bundle params = new Bundle();
		// The default type sends the title, summary and target URL as a link share.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		tencent.shareToQQ(activity, params, qqShareListener);
	}

	public void qqShareImage(Activity activity, String title, String content, String filePath, String url) {
		Bundle params = new Bundle();
		// The image type sends the local file at filePath; the title, summary and URL are put into
		// the Bundle as well.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, filePath);
		tencent.shareToQQ(activity, params, qqShareListener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes the returned data to qqShareListener. If the activity's onActivityResult does not
		// forward here, the listener never learns the outcome.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}

	// Share type 7 identifies QQ in the share callback
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_QQ, ERROR_OK, String.valueOf(response));
			}
		}

		@Override
		public void onError(UiError error) {
			// Logs both the SDK's error code and its message, but the callback receives only the
			// message, under code 2.
			AGSDebugUtil.logErrorPrint("qqShare():" + error.errorCode + " " + error.errorMessage);
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_QQ, ERROR_EXIST, error.errorMessage);
			}
		}

		@Override
		public void onCancel() {
			if (AGSHelper.onAGSShareCallback != null) {
				// A cancel carries no message, so an empty string is sent rather than null.
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_QQ, ERROR_CANCEL, "");
			}
		}
	};
}
