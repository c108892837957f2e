// Stand-in for the Facebook Android SDK's FacebookSdk: keeps the application context, where the
// signed-in account (AccessToken, Profile) is stored.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    /** The store of the signed-in account; it lasts across runs, as the SDK's token cache does. */
    static SharedPreferences store() {
        // Before sdkInitialize this throws NullPointerException, not the SDK's
        // FacebookSdkNotInitializedException.
        return context.getSharedPreferences("com.facebook.sdk", Context.MODE_PRIVATE);
    }
}
