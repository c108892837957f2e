// Stand-in for the Facebook SDK's ShareDialog: opens Facebook's share screen (FacebookActivity)
// with the post; its result reaches the registered callback through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here; the SDK's gives false for photos when the Facebook app is missing.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        String post = content.describe();
        if (post == null) {
            if (callback != null) {
                callback.onError(new FacebookException("Nothing to share"));
            }
            return;
        }
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra("share", post), REQUEST_CODE);
    }
}
