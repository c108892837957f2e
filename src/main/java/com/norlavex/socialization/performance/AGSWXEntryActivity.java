/*
 * Receives WeChat's callback intents: onCreate reads the app id from manifest meta-data, obtains
 * the API object through AGSWeChatHelper and hands it the intent, which the SDK routes to onReq or
 * onResp. onResp reports the result to the static AGSHelper callback as a WeChat share and then
 * finishes the activity.
 */
package com.norlavex.socialization.performance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.wechat.AGSWeChatHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** 微信各个对应功能调用后的回调接收Activity */
public class AGSWXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI iwxapi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// GET_META_DATA is needed so that metaData holds the manifest entries, including
			// wx_app_id.
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String appId = applicationInfo.metaData.getString("wx_app_id");

			iwxapi = AGSWeChatHelper.getInstance().getIWXAPI(AGSWXEntryActivity.this, appId);
			// handleIntent parses the launching intent and calls back onReq or onResp on this
			// activity.
			iwxapi.handleIntent(AGSWXEntryActivity.this.getIntent(), AGSWXEntryActivity.this);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the newest intent rather than the one that first
		// created the activity.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests from WeChat are only logged.
		AGSDebugUtil.logPrint("onReq():start");

	}

	@Override
	public void onResp(BaseResp baseResp) {
		AGSDebugUtil.logPrint("onResp():start");

		// Each listed code is forwarded unchanged as the callback status, tagged as a WeChat
		// share; other codes report nothing.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_AUTH_DENIED, baseResp.errStr);
			}
			break;
		case BaseResp.ErrCode.ERR_COMM:
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_COMM, baseResp.errStr);
			}
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_UNSUPPORT, baseResp.errStr);
			}
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_SENT_FAILED, baseResp.errStr);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_USER_CANCEL, baseResp.errStr);
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WX, BaseResp.ErrCode.ERR_OK, baseResp.errStr);
			}
			break;
		}
		
		// Finishes after any response, whether its code is listed or not.
		finish();
	}

}
