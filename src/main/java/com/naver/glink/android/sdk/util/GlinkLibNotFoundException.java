package com.naver.glink.android.sdk.util;

/**
 * 글링크가 쓰는 라이브러리가 없을 때.
 */
public class GlinkLibNotFoundException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the message begins with libName.
     */
    public GlinkLibNotFoundException(String libName) {
        super(libName + " library not found. Glink needs it.");
    }
}
