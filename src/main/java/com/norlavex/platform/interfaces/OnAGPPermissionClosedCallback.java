package com.norlavex.platform.interfaces;

/**
 * Called when a permission request is refused; the int identifies the permission.
 */
public interface OnAGPPermissionClosedCallback {

	/**
	 * 当授权被拒绝后
	 *
	 * @param requestCode 权限ID
	 */
	public void onClosed(int requestCode);
}
