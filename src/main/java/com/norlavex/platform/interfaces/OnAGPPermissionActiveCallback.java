/*
 * Callback invoked with a permission request code once that permission becomes active.
 */
package com.norlavex.platform.interfaces;

public interface OnAGPPermissionActiveCallback {
	public void onActive(int requestCode);
}
