/*
 * Receives either the POST's response body or onCancelled.
 */
package com.dorvafen.unisdk.tools;

/**
 * UniHttpTask的结果回调, 在UI线程中调用
 */
public interface UniHttpListener {
	void onResponse(String response);

	void onCancelled();
}
