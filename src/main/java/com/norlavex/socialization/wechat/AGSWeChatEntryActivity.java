/*
 * Receives WeChat SDK result intents and turns share responses into calls on
 * AGSHelper.onAGSShareCallback. onCreate reads the app id from the manifest meta-data key
 * wx_app_id, gets the IWXAPI from AGSWeChatHelper, and lets handleIntent dispatch the intent to
 * onReq or onResp. onNewIntent does the same for later intents, and every response closes the
 * activity.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class AGSWeChatEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set only in onCreate when the package lookup succeeds; onNewIntent reuses it.
	 */
	private IWXAPI iwxapi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			String wx_app_id = metaData.getString("wx_app_id");

			iwxapi = AGSWeChatHelper.getInstance().getIWXAPI(this, wx_app_id);
			iwxapi.handleIntent(this.getIntent(), this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this intent instead of the one that started the
		// activity.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are only logged.
		AGSDebugUtil.logPrint("onReq():start");
	}

	@Override
	public void onResp(BaseResp resp) {
		AGSDebugUtil.logPrint("onResp():start");
		// Each listed code is passed on unchanged with resp.errStr and the WeChat share type; any
		// other code reaches no callback.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (AGSHelper.onAGSShareCallback != null) {
					// 分享作为认证身份，表示没有权限。
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_AUTH_DENIED, resp.errStr);
				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				if (AGSHelper.onAGSShareCallback != null) {
					// 一般错误提示，有发送错误即为获取失败。
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_COMM, resp.errStr);
				}
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				if (AGSHelper.onAGSShareCallback != null) {
					// WeChat version error.
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_UNSUPPORT,
							resp.errStr);
				}
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				if (AGSHelper.onAGSShareCallback != null) {
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_SENT_FAILED, resp.errStr);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (AGSHelper.onAGSShareCallback != null) {
					// 取消
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_USER_CANCEL, resp.errStr);
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				if (AGSHelper.onAGSShareCallback != null) {
					// 微信接口调用成功，无错误
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_OK, resp.errStr);
				}
				break;
		}

		// Runs for every response, with or without a callback, so the activity closes after one
		// result.
		finish();
	}
}
