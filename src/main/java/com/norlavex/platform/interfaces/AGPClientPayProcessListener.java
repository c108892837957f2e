package com.norlavex.platform.interfaces;

/**
 * Callbacks for the end of a client-side payment flow: cancelled, failed or finished.
 */
public abstract interface AGPClientPayProcessListener {
	public abstract void onClientPayCancel();

	public abstract void onClientPayError();

	public abstract void onClientPayFinish();
}
