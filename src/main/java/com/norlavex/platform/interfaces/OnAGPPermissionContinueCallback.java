/*
 * Callback contract whose single continue hook receives a permission request code.
 */
package com.norlavex.platform.interfaces;

public interface OnAGPPermissionContinueCallback {
	public void onContinue(int requestCode);
}
