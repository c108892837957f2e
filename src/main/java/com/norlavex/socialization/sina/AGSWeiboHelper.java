/*
 * Shares text and images to Weibo through one shared IWeiboShareAPI. initWBAPI must run first to
 * create and register that API. The share methods build a WeiboMultiMessage and send it through
 * sendRequest. The Weibo result reaches the caller's IWeiboHandler.Response only when the
 * returning activity passes its intent to onNewIntent.
 */
package com.norlavex.socialization.sina;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.utils.AGSDebugUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 新浪微博分享. Weibo returns to the sharing activity, which hands the intent to onNewIntent.
 */
public class AGSWeiboHelper {

	private static AGSWeiboHelper instance = null;
	private IWeiboShareAPI weiboShareAPI = null;

	private AGSWeiboHelper() {
	}

	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls still get one
	 * instance.
	 */
	public static synchronized AGSWeiboHelper getInstance() {
		if (instance == null) {
			instance = new AGSWeiboHelper();
		}
		return instance;
	}

	public void initWBAPI(Activity activity, String appKey) {
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, appKey);
		weiboShareAPI.registerApp();
	}

	public boolean isInstalled() {
		// Returns false before initWBAPI has run, as well as when the Weibo app is absent.
		return weiboShareAPI != null && weiboShareAPI.isWeiboAppInstalled();
	}

	public void wbShareText(Activity activity, String content) {
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = getTextObject(content);
		sendRequest(activity, message);
	}

	public void wbShareImage(Activity activity, String content, String filePath) {
		WeiboMultiMessage message = new WeiboMultiMessage();
		// Either part may be null and is then left out of the message, so a null text gives an
		// image-only post.
		if (content != null) {
			message.textObject = getTextObject(content);
		}
		if (filePath != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = filePath;
			message.imageObject = imageObject;
		}
		sendRequest(activity, message);
	}

	public void onNewIntent(Intent intent, IWeiboHandler.Response response) {
		// Before initWBAPI there is no API to route the result through, so the intent is ignored.
		if (weiboShareAPI != null) {
			weiboShareAPI.handleWeiboResponse(intent, response);
		}
	}

	private TextObject getTextObject(String content) {
		TextObject textObject = new TextObject();
		textObject.text = content;
		return textObject;
	}

	private void sendRequest(Activity activity, WeiboMultiMessage message) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds tags the request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// The send result is only logged. The share outcome itself reaches callers only through
		// onNewIntent.
		AGSDebugUtil.logPrint("wbShare():sendRequest = " + weiboShareAPI.sendRequest(activity, request));
	}
}
