// Stands for the Naver ID login SDK's OAuthLogin. It keeps the tokens of the account signed in on
// this device in its own preferences. An access token names its account and expiry, so the cafe
// server stand-in can tell whose it is: base64url(naver id) "." expiry ms "." random.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class OAuthLogin {
    /** An access token lasts an hour; the refresh token until logout. */
    static final long ACCESS_TOKEN_LIFETIME_MS = 3600 * 1000L;

    private static OAuthLogin instance;

    private String clientId;
    private String clientSecret;
    private String clientName;
    /** The handler of the login screen that is open, told its result. */
    private OAuthLoginHandler pendingHandler;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    /** The handler of the open login screen, once. */
    public OAuthLoginHandler takePendingHandler() {
        OAuthLoginHandler handler = pendingHandler;
        pendingHandler = null;
        return handler;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("naver_oauth_login", Context.MODE_PRIVATE);
    }

    public OAuthLoginState getState(Context context) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            return OAuthLoginState.NEED_INIT;
        }
        SharedPreferences prefs = prefs(context);
        if (TextUtils.isEmpty(prefs.getString("refresh_token", null))) {
            return OAuthLoginState.NEED_LOGIN;
        }
        if (TextUtils.isEmpty(prefs.getString("access_token", null))
                || prefs.getLong("expires_at", 0) <= System.currentTimeMillis()) {
            return OAuthLoginState.NEED_REFRESH_TOKEN;
        }
        return OAuthLoginState.OK;
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString("access_token", null);
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    /** Blocking; gives the token type, or null when there is nothing to refresh. */
    public String refreshAccessToken(Context context) {
        String naverId = prefs(context).getString("naver_id", null);
        if (TextUtils.isEmpty(getRefreshToken(context)) || TextUtils.isEmpty(naverId)) {
            return null;
        }
        // Issues the token on the device with no network call, unlike the real SDK, whose refresh
        // asks Naver's token server and can fail.
        issueAccessToken(context, naverId);
        return "bearer";
    }

    public void logout(Context context) {
        prefs(context).edit().clear().commit();
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        pendingHandler = handler;
        activity.startActivity(new Intent(activity, OAuthLoginActivity.class));
    }

    /** Signs in the account the user typed: new refresh and access tokens for it. */
    public void signIn(Context context, String naverId) {
        prefs(context).edit().putString("naver_id", naverId).putString("refresh_token", random()).commit();
        issueAccessToken(context, naverId);
    }

    private static void issueAccessToken(Context context, String naverId) {
        long expiresAt = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME_MS;
        String name = Base64.encodeToString(naverId.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        prefs(context).edit()
                .putString("access_token", name + "." + expiresAt + "." + random())
                .putLong("expires_at", expiresAt)
                .commit();
    }

    private static String random() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
