/*
 * Initializes TwitterSDK with the app's key, secret and callback URL, and posts through its static
 * post method. Each post's outcome arrives at the listener given in initTWAPI, which forwards it
 * to AGSHelper.onAGSShareCallback. initTWAPI must therefore run before any post.
 */
package com.norlavex.socialization.twitter;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.twitter.OnTwitterPostListener;
import com.twitter.TwitterSDK;

/**
 * Twitter分享, through TwitterSDK. The post state (0 success, 1 failure, 3 cancel) is reported
 * as the share code.
 */
public class AGSTwitterHelper {

	private static AGSTwitterHelper instance = null;

	private AGSTwitterHelper() {
	}

	public static synchronized AGSTwitterHelper getInstance() {
		if (instance == null) {
			instance = new AGSTwitterHelper();
		}
		return instance;
	}

	public void initTWAPI(Activity activity, String key, String secret, String callbackUrl) {
		TwitterSDK.sdkInitialize(activity, key, secret, callbackUrl, new OnTwitterPostListener() {
			@Override
			public void onPost(int state, String message) {
				// Share type 5 identifies Twitter in the share callback
				if (AGSHelper.onAGSShareCallback != null) {
					// The SDK's state is passed on unchanged as the share code, together with its
					// message.
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_TW, state, message);
				}
			}
		});
	}

	public void twShareText(Activity activity, String title, String content) {
		// The three post methods differ only in which of the image path and the URL they pass as
		// null.
		TwitterSDK.post(title, content, null, null);
	}

	public void twShareImage(Activity activity, String title, String content, String filePath) {
		TwitterSDK.post(title, content, filePath, null);
	}

	public void twShareWebPage(Activity activity, String title, String content, String filePath, String url) {
		TwitterSDK.post(title, content, filePath, url);
	}
}
