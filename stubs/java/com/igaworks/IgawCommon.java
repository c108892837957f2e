// Stand-in for the IGAWorks SDK's IgawCommon: keeps the user id and whether a session is open;
// nothing is sent.
package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IgawCommon {
    private static String userId = null;
    private static boolean inSession = false;

    public static void startSession(Activity activity) {
        inSession = true;
        Log.d("IgawCommon", "session start " + activity.getClass().getSimpleName() + " user " + userId);
    }

    public static void endSession() {
        inSession = false;
        Log.d("IgawCommon", "session end user " + userId);
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isInSession() {
        return inSession;
    }
}
