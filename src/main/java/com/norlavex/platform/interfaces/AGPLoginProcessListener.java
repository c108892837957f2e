package com.norlavex.platform.interfaces;

/**
 * Callbacks of the platform's login screens: the result, a token the server no longer accepts, and
 * a cancelled login.
 */
public interface AGPLoginProcessListener {
	public void onLoginProcess(int code, String token, String uid, String msg);

	public void onTokenFailure();

	/**
	 * A cancel comes through here, not as a code of onLoginProcess.
	 */
	public void onLoginCancel();
}
