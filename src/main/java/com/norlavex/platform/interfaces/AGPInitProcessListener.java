package com.norlavex.platform.interfaces;

/**
 * Called once the platform's init ends: code 0 when the policy came back, else the failure code.
 */
public interface AGPInitProcessListener {
	/**
	 * The code alone decides success; msg only describes the outcome.
	 */
	public void onInitSDK(int code, String msg);
}
