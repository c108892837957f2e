/*
 * Wraps the OAuthLogin singleton for the SDK. Every entry point first initializes the library from
 * the session's client id, secret and name when it reports NEED_INIT. login builds a LoginRequest
 * whose execute does one of two things. It may start the login activity, optionally after a
 * confirmation alert, or refresh the access token on a background task and report success through
 * the OAuthLoginHandler. Login state lives in the library; the static methods keep none of their
 * own.
 */
package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.ui.AlertDialogBuilder;
import com.naver.glink.android.sdk.ui.base.ProgressIndicator;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.lang.ref.WeakReference;

public class NaverLoginUtils {
    public static void login(Activity activity, OAuthLoginHandler handler) {
        NaverLoginUtils.LoginRequest request = createLoginRequest(activity, handler);
        // Runs without an alert; to show one first, use createLoginRequest, then setAlert, then
        // execute.
        request.execute();
    }

    public static void logout(Activity activity) {
        initOAuthIfNeeded(activity);
        OAuthLogin.getInstance().logout(activity);
    }

    public static boolean isLoggedIn(Context context) {
        initOAuthIfNeeded(context);
        // Only OK counts; a state of NEED_REFRESH_TOKEN reports not logged in.
        return OAuthLoginState.OK.equals(OAuthLogin.getInstance().getState(context));
    }

    public static LoginRequest createLoginRequest(Activity activity, OAuthLoginHandler handler) {
        return new LoginRequest(activity, handler);
    }

    public static boolean needsTokenRefresh(final Context context) {
        initOAuthIfNeeded(context);
        return OAuthLoginState.NEED_REFRESH_TOKEN.equals(OAuthLogin.getInstance().getState(context));
    }

    private static void initOAuthIfNeeded(Context context) {
        // Initialization runs only while the library reports NEED_INIT, so once init has changed
        // the state, repeat calls only read it.
        if (OAuthLoginState.NEED_INIT.equals(OAuthLogin.getInstance().getState(context))) {
            String clientId = GlinkSession.getSession().clientId;
            String clientSecret = GlinkSession.getSession().clientSecret;
            String clientName = GlinkSession.getSession().clientName;

            OAuthLogin.getInstance().init(context, clientId, clientSecret, clientName);
        }
    }

    /**
     * Shows the progress indicator on the UI thread and refreshes the token on a worker thread. It
     * then hands the returned token type to the callback and hides the indicator.
     */
    private static class TokenRefreshTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private TokenRefreshCallback callback;

        TokenRefreshTask(Context context, TokenRefreshCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            ProgressIndicator.show(context, null);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return OAuthLogin.getInstance().refreshAccessToken(context);
        }

        @Override
        protected void onPostExecute(String tokenType) {
            if (callback != null) {
                // The caller treats a null or empty token type as a failed refresh.
                callback.onRefreshed(tokenType);
            }
            ProgressIndicator.dismiss();
        }

        interface TokenRefreshCallback {
            void onRefreshed(String tokenType);
        }
    }

    public static class LoginRequest {
        private static final String TAG = "Login";

        /**
         * Held weakly so a pending request does not keep the activity alive; if it has been
         * collected, execute does nothing.
         */
        private WeakReference<Activity> activityRef;
        private String alertMessage;
        private AlertDialogBuilder.ConfirmListener alertCallback;
        private OAuthLoginHandler handler;

        LoginRequest(Activity activity, OAuthLoginHandler handler) {
            this.activityRef = new WeakReference<>(activity);
            this.handler = handler;
        }

        /**
         * A non-empty message makes startLogin ask for confirmation before opening the login
         * screen; returns this for chaining.
         */
        public LoginRequest setAlert(String alertMessage, AlertDialogBuilder.ConfirmListener listener) {
            this.alertMessage = alertMessage;
            this.alertCallback = listener;

            return this;
        }

        public void execute() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "login execute");
                Log.d(TAG, "alertMessage: " + alertMessage);
                Log.d(TAG, "handler: " + this.handler);
            }

            final Activity activity = activityRef.get();

            if (activity != null) {
                initOAuthIfNeeded(activity);

                final OAuthLogin oauth = OAuthLogin.getInstance();

                // NEED_LOGIN goes straight to login; OK and NEED_REFRESH_TOKEN try a token refresh
                // first; any other state, having no case here, does nothing.
                switch (oauth.getState(activity)) {
                    case NEED_LOGIN:
                        startLogin(activity);
                        break;

                    case OK:
                    case NEED_REFRESH_TOKEN:
                        // Without a stored refresh token no refresh can run, so the user is sent
                        // to log in.
                        String refreshToken = oauth.getRefreshToken(activity);
                        if (!TextUtils.isEmpty(refreshToken)) {
                            new TokenRefreshTask(activity, new TokenRefreshTask.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed(String tokenType) {
                                    // A failed refresh falls back to the interactive login; a
                                    // successful one reports true without showing any screen.
                                    if (TextUtils.isEmpty(tokenType)) {
                                        startLogin(activity);
                                    } else {
                                        notifyResult(true);
                                    }
                                }

                            }).execute();

                        } else {
                            startLogin(activity);
                        }
                        break;
                }
            }
        }

        private void notifyResult(boolean success) {
            try {
                handler.run(success);

            } catch (Exception e) {
                Log.d("Glink", e.toString());
            }
        }

        private void startLogin(final Activity activity) {
            if (TextUtils.isEmpty(alertMessage)) {
                // The same handler is passed to the library for the result of the login activity.
                OAuthLogin.getInstance().startOauthLoginActivity(activity, handler);

            } else {
                AlertDialogBuilder.show(activity.getFragmentManager(), alertMessage,
                        new AlertDialogBuilder.ConfirmListener(alertCallback) {
                            @Override
                            public void onConfirm(DialogInterface dialog, int which) {
                                OAuthLogin.getInstance().startOauthLoginActivity(activity, handler);
                            }
                        });
            }
        }
    }
}
