package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;

/**
 * 글링크 화면 사이의 이벤트 버스 (Otto, 메인 스레드에서만).
 */
public class EventBus {

    private static Bus bus;

    /**
     * Synchronized so two threads cannot each create their own Bus on first use.
     */
    public static synchronized Bus getInstance() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }
}
