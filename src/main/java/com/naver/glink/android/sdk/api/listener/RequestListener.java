package com.naver.glink.android.sdk.api.listener;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * 요청 결과를 받는다. showProgress면 요청 동안 진행 표시를 띄운다.
 */
public abstract class RequestListener<T> {

    /**
     * Final, so the indicator that execute shows is the same one that deliver dismisses.
     */
    public final boolean showProgress;

    public RequestListener() {
        this(false);
    }

    public RequestListener(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public abstract void onSuccess(T response);

    /**
     * The response is null when none could be read; e is null when the server answered with an
     * error of its own.
     */
    public void onFailure(T response, VolleyError e) {
        // Logs the Volley error if there is one, otherwise the server's reply, which may be null.
        Log.d("Glink", "request failed: " + (e != null ? e : response));
    }
}
