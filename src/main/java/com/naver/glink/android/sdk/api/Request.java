/*
 * Builds and runs one cafe API call over Volley. Requests creates an instance with its method,
 * path and response class, param adds fields, and execute sends it on one shared queue. The
 * address comes from getUrl and the headers from getHeaders, and the reply body, or the error
 * body, is parsed with Gson into the response class. deliver then dismisses the progress indicator
 * if one was shown and picks onSuccess or onFailure. getUrl and getHeaders are public so a web
 * view can load the same address with the same headers.
 */
package com.naver.glink.android.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.base.ProgressIndicator;
import com.nhn.android.naverlogin.OAuthLogin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 카페 API 요청 하나. 주소는 앱 설정 naver_cafe_api_url 아래 cafes/{cafeId}{path}; 로그인했으면
 * 접근 토큰을 헤더에 싣는다. 웹뷰가 주소와 헤더를 직접 쓰기도 한다.
 */
public class Request<T extends Response> {

    public static final int GET = com.android.volley.Request.Method.GET;
    public static final int POST = com.android.volley.Request.Method.POST;

    /**
     * Shared by every request and created lazily on the first execute from the application
     * context; only the synchronized queue method touches it.
     */
    private static RequestQueue queue;

    private final int method;
    private final String path;
    private final Class<T> responseClass;
    /**
     * A LinkedHashMap keeps insertion order, so query parameters come out in the order param was
     * called; a repeated key replaces the earlier value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(int method, String path, Class<T> responseClass) {
        this.method = method;
        this.path = path;
        this.responseClass = responseClass;
    }

    /**
     * A null value is left out.
     */
    Request<T> param(String key, Object value) {
        if (value != null) {
            // String.valueOf turns numbers and flags into text, e.g. param("page", 2) stores "2"
            // and param("mine", true) stores "true".
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public static String getExtraUserAgent() {
        return " NAVER(inapp; glink; 1.0)";
    }

    /**
     * A page above 0 is added as the page parameter; GET parameters go in the query.
     */
    public String getUrl(Context context, int page) {
        // Example: with base ending in a slash, cafe id 12 and path "/articles", the address is
        // base + "cafes/12/articles"; apiUrl guarantees the slash before "cafes/".
        Uri.Builder builder = Uri.parse(apiUrl(context) + "cafes/" + GlinkSession.getSession().cafeId + path).buildUpon();
        // POST parameters stay out of the query; execute sends them in the form body through
        // getParams.
        if (method == GET) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        if (page > 0) {
            builder.appendQueryParameter("page", String.valueOf(page));
        }
        return builder.build().toString();
    }

    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Naver-Client-Id", GlinkSession.getSession().clientId);
        String accessToken = OAuthLogin.getInstance().getAccessToken(context);
        // With no token the call goes out with the client id only, as an anonymous request.
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    /**
     * onSuccess gets a response with success set; anything else goes to onFailure, on the main
     * thread.
     */
    public void execute(final Context context, final RequestListener<T> listener) {
        // The callbacks, the headers and the queue get the application context; the passed context
        // is used only to show the progress indicator.
        final Context appContext = context.getApplicationContext();
        if (listener.showProgress) {
            ProgressIndicator.show(context, null);
        }

        // Page 0 means getUrl adds no page parameter; list requests carry their page through param
        // instead.
        StringRequest request = new StringRequest(method, getUrl(appContext, 0),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            // A body that parses with success false still ends in onFailure
                            // through deliver, and an empty body makes Gson return null, which
                            // deliver also treats as a failure with no error.
                            deliver(listener, new Gson().fromJson(body, responseClass), null);
                        } catch (JsonParseException e) {
                            // Malformed JSON becomes a ParseError, so onFailure gets a non-null
                            // error.
                            deliver(listener, null, new ParseError(e));
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        T response = null;
                        // The server's error body is parsed when present, so onFailure can show
                        // its errorMessage alongside the Volley error; a non-JSON body leaves the
                        // response null.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                response = new Gson().fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), responseClass);
                            } catch (JsonParseException ignored) {
                                // 본문이 JSON이 아닌 오류.
                            }
                        }
                        deliver(listener, response, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Request.this.getHeaders(appContext);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Replies aren't cached, so every call reaches the server.
        request.setShouldCache(false);
        queue(appContext).add(request);
    }

    private void deliver(RequestListener<T> listener, T response, VolleyError e) {
        if (listener.showProgress) {
            ProgressIndicator.dismiss();
        }
        // All three must hold: no Volley error, a parsed body and success true. E.g. an HTTP 200
        // reply with success false reaches onFailure with e null.
        if (e == null && response != null && response.success) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(response, e);
        }
    }

    /**
     * Synchronized so two first calls can't each create a queue.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    private static String apiUrl(Context context) {
        try {
            String url = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("naver_cafe_api_url");
            // Example: a configured address with or without a trailing slash yields the same
            // request address.
            return url.endsWith("/") ? url : url + "/";
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so getUrl and execute declare no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
