/*
 * Forwards the login mode and the logout flag into static fields of GooglePlusLoginActivity,
 * stores the caller's callback in a public static field that the activity reads, and starts that
 * activity from the activity given to create. Call create before login so that the host activity
 * is set. Because the callback is static, a second login replaces the callback of an earlier one.
 */
package com.norlavex.socialization.google.plus;

import android.app.Activity;
import android.content.Intent;

/**
 * google plus二代插件类(CS模式)<br>
 * 详细参考接口文档.<br>
 */

public class GooglePlusHelperII {

	/**
	 * callback类<br>
	 */
	public static interface GooglePlusHelperIICallback {
		void onSuccess(String channelToken, String channelUid);

		void onCancel();

		void onError();
	}

	public static final int LOGIN_MODE_NORMAL = 0;
	public static final int LOGIN_MODE_IMMEDIATENESS = 1;

	private Activity mActivity = null;

	/**
	 * The activity reports each outcome through this shared field, and skips the report while it
	 * is null.
	 */
	public static GooglePlusHelperIICallback googlePlusHelperIICallback = null;

	/**
	 * 获取实例.
	 * 
	 * @param activity
	 *            当前文主角色.
	 */
	public static GooglePlusHelperII create(Activity activity) {
		GooglePlusHelperII googlePlusHelper = new GooglePlusHelperII();
		googlePlusHelper.init(activity);
		return googlePlusHelper;
	}

	/**
	 * 登录操作.
	 * 
	 * @param loginMode
	 *            登录模式.<br>
	 *            {@link #LOGIN_MODE_NORMAL}:非直接登录帐号<br>
	 *            {@link #LOGIN_MODE_IMMEDIATENESS}:直接登录(只弹出登录对话框,完成登录).<br>
	 * @param callback
	 *            {@link GooglePlusHelperIICallback}
	 */
	public void login(int loginMode, GooglePlusHelperIICallback callback) {
		// The mode must be stored before the activity starts, because its onCreate and initViews
		// read it.
		GooglePlusLoginActivity.setLoginMode(loginMode);
		googlePlusHelperIICallback = callback;

		Intent intent = new Intent(mActivity, GooglePlusLoginActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * 设置是否需要注销帐号.(用于直接登录帐号)<br>
	 */
	public void setNeedLogout(boolean isNeedLogout) {
		GooglePlusLoginActivity.setNeedLogout(isNeedLogout);
	}

	/**
	 * 获取登录模式
	 * 
	 * @return int 取值请参考 {@link #LOGIN_MODE_NORMAL}、 {@link #LOGIN_MODE_IMMEDIATENESS}
	 */
	public int getLoginMode() {
		return GooglePlusLoginActivity.getLoginMode();
	}

	/**
	 * Only create calls this, so an instance made with new keeps a null mActivity.
	 */
	private void init(Activity activity) {
		mActivity = activity;
	}

}
