// Stand-in for the WeChat SDK's (libammsdk) WXAPIFactory and the WeChat app: a request sent to an
// installed WeChat (package com.tencent.mm) is shared, and WeChat answers through the app's
// <package>.wxapi.WXEntryActivity, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    /**
     * checkSignature is ignored here, while the WeChat SDK uses it to check the installed WeChat's
     * signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            public boolean registerApp(String id) {
                registered = id;
                return isWXAppInstalled();
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled() || !req.checkArgs()) {
                    return false;
                }
                // WeChat shares the message, then calls the app back with its answer
                boolean known = appId != null && appId.equals(registered);
                // WeChat never opens: the app's own WXEntryActivity starts at once with ERR_OK, or
                // ERR_AUTH_DENIED if the id was not registered, so a share cannot be cancelled.
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("_wxapi_baseresp_errcode", known ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_AUTH_DENIED)
                        .putExtra("_wxapi_baseresp_errstr", known ? "" : "app not registered")
                        .putExtra("_wxapi_baseresp_transaction", req.transaction));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
