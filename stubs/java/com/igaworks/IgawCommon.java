// Stand-in for the IGAWorks SDK's IgawCommon: keeps the user id and logs the sessions; nothing is
// sent.
package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IgawCommon {
    private static String userId = null;

    public static void startSession(Activity activity) {
        Log.d("IgawCommon", "session start " + activity.getClass().getSimpleName() + " user " + userId);
    }

    public static void endSession() {
        Log.d("IgawCommon", "session end user " + userId);
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }
}
