/*
 * Share plugin whose share call goes to EGLSSDK.share. shareTo does nothing and supportedPlatforms
 * returns null, so callers must handle a null array.
 */
package com.dorvafen.unisdk;

import android.app.Activity;

public class EGLSShare implements IShare {

    private Activity context;

    public EGLSShare(Activity activity) {
        context = activity;
    }

    @Override
    public void share(ShareParams shareParams) {
        EGLSSDK.getInstance().share(shareParams);
    }

    @Override
    public void shareTo(String platform, ShareParams shareParams) {

    }

    @Override
    public String[] supportedPlatforms() {
        return null;
    }
}
