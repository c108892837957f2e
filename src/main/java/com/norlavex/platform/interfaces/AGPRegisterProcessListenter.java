package com.norlavex.platform.interfaces;

/**
 * Called when a register request of the platform's screens ends.
 */
public interface AGPRegisterProcessListenter {
	/**
	 * Only a code and message come back, no token; a login still has to follow.
	 */
	public void onRegisterProcess(int code, String msg);
}
