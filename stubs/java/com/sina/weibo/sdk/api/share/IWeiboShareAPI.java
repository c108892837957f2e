// Stand-in for the Weibo share SDK's IWeiboShareAPI and the Weibo app: a post sent to an installed
// Weibo (package com.sina.weibo) is published, and Weibo returns to the sending activity with
// action com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY and its answer.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class IWeiboShareAPI {
    private final Context context;
    private final String appKey;
    private boolean registered;

    IWeiboShareAPI(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public boolean registerApp() {
        registered = appKey != null && appKey.length() > 0;
        return registered;
    }

    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens no Weibo app. It only checks that Weibo is installed, then at once restarts the
     * calling activity with an answer made here: errCode 2 when registerApp did not succeed or
     * there is neither text nor an existing image file.
     */
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        if (!isWeiboAppInstalled() || request.multiMessage == null) {
            return false;
        }
        boolean hasText = request.multiMessage.textObject != null && request.multiMessage.textObject.text != null;
        boolean hasImage = request.multiMessage.imageObject != null && request.multiMessage.imageObject.imagePath != null
                && new File(request.multiMessage.imageObject.imagePath).isFile();
        int errCode = !registered ? 2 : hasText || hasImage ? 0 : 2;
        activity.startActivity(new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .setClassName(activity, activity.getClass().getName())
                .putExtra("_weibo_resp_errcode", errCode)
                .putExtra("_weibo_resp_errstr", errCode == 0 ? "" : "nothing to post")
                .putExtra("_weibo_transaction", request.transaction));
        return true;
    }

    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
        baseResponse.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        baseResponse.transaction = intent.getStringExtra("_weibo_transaction");
        response.onResponse(baseResponse);
        return true;
    }
}
