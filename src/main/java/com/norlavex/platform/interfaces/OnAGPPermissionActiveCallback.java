package com.norlavex.platform.interfaces;

/**
 * Called when a permission becomes active; the int is compared against PermissionType ordinals.
 */
public abstract interface OnAGPPermissionActiveCallback {
	public abstract void onActive(int paramInt);
}
