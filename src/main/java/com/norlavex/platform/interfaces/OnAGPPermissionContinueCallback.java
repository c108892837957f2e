package com.norlavex.platform.interfaces;

/**
 * Called to continue after a permission step; the int identifies the permission.
 */
public abstract interface OnAGPPermissionContinueCallback {
	public abstract void onContinue(int paramInt);
}
