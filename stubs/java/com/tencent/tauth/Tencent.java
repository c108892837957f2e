// Stand-in for the QQ SDK's Tencent: a share opens QQ's share screen (AssistActivity) for a
// result; the result is handed back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private static final int REQUEST_QQ_SHARE = 10103;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored in this stub, unlike the QQ SDK, which uses it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        String image = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? image == null || !new File(image).isFile()
                : params.getString(QQShare.SHARE_TO_QQ_TITLE) == null || params.getString(QQShare.SHARE_TO_QQ_TARGET_URL) == null) {
            listener.onError(new UiError(-6, "share params are incomplete"));
            return;
        }
        // No QQ app is involved: the result comes only from AssistActivity.
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtras(params).putExtra("appid", appId), REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }
}
