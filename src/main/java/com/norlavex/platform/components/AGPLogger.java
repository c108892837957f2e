/*
 * Gates Logcat output under the tag "libsnsgame" behind a static debug flag, and holds the
 * security-mode flag that AGPManager checks before sharing, tracking and channel-login work.
 */
package com.norlavex.platform.components;

import android.util.Log;

public final class AGPLogger {

    /**
     * Starts false, so verbose, debug and error all print nothing until setDebugEnabled(true) is
     * called.
     */
    private static boolean debugEnabled = false;

    private static boolean securityMode = false;

	public static void verbose(String message){
        if(debugEnabled){
            Log.v("libsnsgame", message);
        }
	}

    public static void setDebugEnabled(boolean debugEnabled) {
        AGPLogger.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return AGPLogger.debugEnabled;
    }
	
	public static void debug(final String message){
        if (debugEnabled){
            Log.d("libsnsgame", message);
        }
	}

    public static void setSecurityMode(boolean mode) {
        AGPLogger.securityMode = mode;
    }

    public static boolean isSecurityMode() {
        return AGPLogger.securityMode;
    }

    public static void error(String message) {
        if (debugEnabled){
            Log.e("libsnsgame", message);
        }
    }
}
