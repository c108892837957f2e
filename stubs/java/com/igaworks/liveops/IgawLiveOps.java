// Stand-in for the IGAWorks LiveOps SDK: there is no LiveOps server, so no pop-up resource ever
// arrives and no pop-up is shown; the calls are logged.
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class IgawLiveOps {
    private static boolean initialized = false;

    public static void initialize(Activity activity) {
        initialized = true;
    }

    public static void resume(Activity activity) {
        Log.d("IgawLiveOps", "resume " + initialized);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d("IgawLiveOps", "new intent " + intent);
    }

    public static void requestPopupResource(Context context, LiveOpsPopupResourceEventListener listener) {
        listener.onReceiveResource(false);
    }

    public static void destroyAllPopups() {
    }

    public static void destroyPopup() {
    }

    public static void setLiveOpsPopupEventListener(LiveOpsPopupEventListener listener) {
        Log.d("IgawLiveOps", "pop-up events go to " + listener);
    }

    public static void showPopUp(Activity activity, String spaceKey, LiveOpsDeepLinkEventListener listener) {
        Log.d("IgawLiveOps", "no pop-up for " + spaceKey);
    }
}
