/*
 * Fetches the cafe's info with the cafe request and turns either outcome into one LoadedEvent on
 * the event bus. Subscribers handle success and failure in a single place by checking cafeResponse
 * for null.
 */
package com.naver.glink.android.sdk.api;

import android.content.Context;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.util.EventBus;

/**
 * 카페 정보(게시판, 새 글 여부)를 읽어 {@link LoadedEvent}로 알린다.
 */
public class CafeResponseLoader {

    /**
     * Returns at once; the event is posted later from the request's callback.
     */
    public static void load(Context context) {
        Requests.cafeRequest().execute(context, new RequestListener<Responses.CafeResponse>() {
            @Override
            public void onSuccess(Responses.CafeResponse response) {
                EventBus.getInstance().post(new LoadedEvent(response));
            }

            @Override
            public void onFailure(Responses.CafeResponse response, VolleyError e) {
                // Calling super keeps the listener's default failure logging before the null event
                // goes out.
                super.onFailure(response, e);
                EventBus.getInstance().post(new LoadedEvent(null));
            }
        });
    }

    /**
     * cafeResponse is null when the cafe could not be read.
     */
    public static class LoadedEvent {
        public final Responses.CafeResponse cafeResponse;

        LoadedEvent(Responses.CafeResponse cafeResponse) {
            this.cafeResponse = cafeResponse;
        }
    }
}
