/*
 * Shares text, images and web pages to WeChat through an IWXAPI registered in initIWXAPI, which
 * must run before any share. Each share method wraps its content object in a WXMediaMessage and
 * hands it to sendReq. sendReq tags the request, chooses chat or Moments from isTimeline and logs
 * the send result. getIWXAPI can also be called on its own to build a separate registered API.
 * getThumb turns an image file into thumbnail bytes for the messages that carry one.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlavex.socialization.utils.AGSDebugUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享. The result comes back through the WeChat entry activity.
 */
public class AGSWeChatHelper {

	/**
	 * Thumbnails are scaled to 150 by 150 pixels whatever the source's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	private static AGSWeChatHelper instance = null;
	private IWXAPI iwxapi = null;

	private AGSWeChatHelper() {
	}

	public static synchronized AGSWeChatHelper getInstance() {
		if (instance == null) {
			instance = new AGSWeChatHelper();
		}
		return instance;
	}

	public void initIWXAPI(Activity activity, String appId) {
		iwxapi = getIWXAPI(activity, appId);
	}

	public IWXAPI getIWXAPI(Context context, String appId) {
		// The third argument turns on checking the WeChat app's signature.
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		return api;
	}

	public boolean isInstalled() {
		// Returns false before initIWXAPI has run, as well as when WeChat is not installed.
		return iwxapi != null && iwxapi.isWXAppInstalled();
	}

	public void wxShareText(String content, boolean isTimeline) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = content;
		WXMediaMessage msg = new WXMediaMessage(textObject);
		// The text is also used as the message description.
		msg.description = content;
		sendReq("text", msg, isTimeline);
	}

	/**
	 * @param isThumb 是否附带缩略图
	 */
	public void wxShareImage(String filePath, boolean isTimeline, boolean isThumb) {
		WXImageObject imageObject = new WXImageObject();
		imageObject.imagePath = filePath;
		WXMediaMessage msg = new WXMediaMessage(imageObject);
		// Without isThumb the message carries no thumbData.
		if (isThumb) {
			msg.thumbData = getThumb(filePath);
		}
		sendReq("img", msg, isTimeline);
	}

	public void wxShareWebPage(Activity activity, String title, String content, String filePath, String url, boolean isTimeline) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = title;
		msg.description = content;
		// A null path, or an image that cannot be read, leaves thumbData null, so the page is
		// shared without a thumbnail.
		if (filePath != null) {
			msg.thumbData = getThumb(filePath);
		}
		sendReq("webpage", msg, isTimeline);
	}

	private void sendReq(String type, WXMediaMessage msg, boolean isTimeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is the type name followed by the current milliseconds, for example "img" plus
		// the clock value. It appears in the log line below.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// A timeline share posts to Moments; otherwise the message goes to a chat that the user
		// picks in WeChat.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		AGSDebugUtil.logPrint("sendReq():" + req.transaction + " = " + iwxapi.sendReq(req));
	}

	/** The image scaled to a JPEG thumbnail, or null if it cannot be read. */
	private byte[] getThumb(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		// decodeFile returns null for a missing or undecodable file.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The scaled bitmap is written as a JPEG at quality 80 into an in-memory stream.
		Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
