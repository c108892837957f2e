/*
 * Callback contract with three no-argument hooks for the cancel, error and finish outcomes of a
 * client payment.
 */
package com.norlavex.platform.interfaces;

public interface AGPClientPayProcessListener {
	public void onClientPayCancel();

	public void onClientPayError();

	public void onClientPayFinish();
}
