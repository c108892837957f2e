/*
 * Confirms at runtime that each required library class can be loaded, throwing
 * GlinkLibNotFoundException with the label of the first one missing.
 */
package com.naver.glink.android.sdk.util;

import android.util.Log;

public class LibraryChecker {
    private static final String[][] libraries = {
            {"com.google.gson.Gson", "gson"},
            {"com.bumptech.glide.Glide", "glide"},
            {"com.android.volley.Network", "volly"},
            {"com.squareup.otto.Bus", "otto"},
            {"com.navercorp.volleyextensions.volleyer.Volleyer", "Naver volleyer"},
            {"com.nhn.android.naverlogin.OAuthLogin", "Naver Id Login"}
    };

    private static boolean checked = false;

    public static boolean checkLibraries() {
        if (!checked) {
            // Declared outside the loop so the catch can name the entry that failed.
            int i = 0;
            try {
                for (; i < libraries.length; ++i) {
                    Class.forName(libraries[i][0]);
                }

            } catch (ClassNotFoundException e) {
                throw new GlinkLibNotFoundException(libraries[i][1]);
            }
            Log.d("glink", "GlinkLibCheck is success");
            // Set only after every class loads, so a failed check runs again on the next call.
            checked = true;
        }

        return true;
    }
}
