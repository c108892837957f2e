/*
 * Sends one form-encoded POST per doPost call on a new thread, then reports on the activity's UI
 * thread. Every outcome except an HTTP 200 reply ends in onCancelled.
 */
package com.dorvafen.unisdk.tools;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 在后台线程发送POST请求, 结果在UI线程回调; 请求失败回调onCancelled
 */
public class UniHttpTask {
	private Activity context;

	public UniHttpTask(Activity context) {
		this.context = context;
	}

	public void doPost(final String url, final List<NameValuePair> params, final UniHttpListener listener) {
		new Thread() {
			public void run() {
				String body = null;
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					// A 404 or 500 reply leaves body null, just like an exception does. A 200 with
					// an empty body gives "", which still reaches onResponse.
					if (response.getStatusLine().getStatusCode() == 200) {
						body = EntityUtils.toString(response.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					Log.e("UniSDK", "http post failed: " + url, e);
				}
				// Copied to a final local so the UI-thread runnable can capture it.
				final String result = body;
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (result == null) {
							listener.onCancelled();
						} else {
							listener.onResponse(result);
						}
					}
				});
			}
		}.start();
	}
}
