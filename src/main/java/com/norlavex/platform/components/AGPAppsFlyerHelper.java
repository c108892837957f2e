package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Context;

import com.norlavex.platform.utils.AGPDebugUtil;

import java.util.Map;

/**
 * The tracker of the tw region (login and purchase events). No tracking SDK is built in, so the
 * events are only logged.
 */
public final class AGPAppsFlyerHelper {

    private String appId = null;

    public void init(Activity activity) {
        // The package name serves as the app id; before init it is null and is logged as null.
        appId = activity.getPackageName();
        AGPDebugUtil.printInfo("AGPAppsFlyerHelper -> init():appId = " + appId);
    }

    /**
     * The context is not used; the event and its values are only printed.
     */
    public void trackEvent(Context context, String event, Map<String, Object> values) {
        AGPDebugUtil.printInfo("AGPAppsFlyerHelper -> trackEvent():" + appId + " " + event + " " + values);
    }
}
