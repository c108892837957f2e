/*
 * Stand-in for Tencent IM's TIMManager: only the members the game calls. No IM runs here,
 * so there is no crash report of its own to turn off.
 */
package com.tencent;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public void disableCrashReport() {
    }
}
