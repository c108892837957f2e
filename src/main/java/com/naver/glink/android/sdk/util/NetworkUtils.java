/*
 * Reports whether the active network is in the connected state; a null context or no active
 * network gives false.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED;
        }
        return false;

    }

}
