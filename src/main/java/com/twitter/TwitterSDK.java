package com.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The tool used to post twitter.
 * <p>
 * Example:
 * <blockquote><pre>
 * TwitterSDK.sdkInitialize(activity, consumerKey, consumerSecret, callbackUrl, listener);
 * TwitterSDK.post(title, content, fileAddress, contentUrl);
 * <pre></blockquote>
 * 
 */
public class TwitterSDK {
	
	/**
	 * Static state stored by sdkInitialize. Each post uses whatever the latest call stored.
	 */
	private static String key = null;
	private static String secret = null;
	private static String callbackurl = null;
	
	private static Activity mActivity = null;
	private static OnTwitterPostListener onTwitterPostListener = null;
	
	
	/**
	 * Twitter initialization in your application, you must operate this API. Can post twitter content. 
	 * 
	 * @param activity Activity.
	 * @param consumerKey Consumer key registed in twitter resource. 
	 * @param consumerSecret Consumer secret registed in twitter resource. 
	 * @param callbackUrl Callback url registed in twitter resource. 
	 * @param listener Listen the result of post.
	 */
	public static void sdkInitialize(final Activity activity, final String consumerKey, final String consumerSecret, final String callbackUrl, final OnTwitterPostListener listener)
	{
		mActivity = activity;
		key = consumerKey;
		secret = consumerSecret;
		callbackurl = callbackUrl;
		onTwitterPostListener = listener;
	}
	
	/**
	 * Twitter content for post twitter. 
	 * 
	 * @param title Content title.
	 * @param content Content message.
	 * @param fileAddress	Content address in the local phone. 
	 * @param contentUrl	Content item url.
	 */
	public static void post(String title, String content, String fileAddress, String contentUrl)
	{
		// These keys must match the extras read in TwitterCoreActivity.initTwitterConfigs.
		Bundle bundle = new Bundle();
		bundle.putString("consumerKey", key);
		bundle.putString("consumerSecret", secret);
		bundle.putString("callbackUrl", callbackurl);
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("fileAddress", fileAddress);
		bundle.putString("contentUrl", contentUrl);
		// If sdkInitialize has not been called, mActivity is null and post does nothing.
		if(mActivity != null) {
			Intent intent = new Intent(mActivity, TwitterCoreActivity.class);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);				
		}
	}
	
	
	/**
	 * Post listener, to receive the post result. 
	 * 
	 * @return The OnTwitterPostListener that has been set.
	 */
	public static OnTwitterPostListener getPostListener(){
		// May return null, so callers check for null before use.
		return onTwitterPostListener;
	}
}
