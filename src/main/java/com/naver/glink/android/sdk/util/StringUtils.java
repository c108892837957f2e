/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package com.naver.glink.android.sdk.util;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isBlank(String s) {
        return TextUtils.isEmpty(s) || TextUtils.isEmpty(s.replaceAll("\\s+", ""));
    }
}
