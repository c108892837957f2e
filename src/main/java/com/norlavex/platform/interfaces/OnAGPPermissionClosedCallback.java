package com.norlavex.platform.interfaces;

/**
 * Called when a permission request is refused; the int identifies the permission.
 */
public abstract interface OnAGPPermissionClosedCallback {

	/**
	 * 当授权被拒绝后
	 *
	 * @param paramInt 权限ID
	 */
	public abstract void onClosed(int paramInt);
}
