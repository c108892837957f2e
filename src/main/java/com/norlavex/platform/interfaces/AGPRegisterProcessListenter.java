package com.norlavex.platform.interfaces;

/**
 * Called when a register request of the platform's screens ends.
 */
public abstract interface AGPRegisterProcessListenter {
	public abstract void onRegisterProcess(int code, String msg);
}
