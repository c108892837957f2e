// Stand-in for Google Play services' GoogleApiClient: connecting signs in the device's Google
// account (the first com.google account, else one named after the device) and reports back on the
// main thread; without Play services the connection fails.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;
    /** The signed-in account; Plus reads it. */
    public String accountName;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
        failedListener = b.failedListener;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(() -> {
            connecting = false;
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (status != ConnectionResult.SUCCESS) {
                failedListener.onConnectionFailed(new ConnectionResult(status, null));
                return;
            }
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            accountName = accounts.length > 0 ? accounts[0].name
                    : (device != null ? device : Build.MODEL.replace(' ', '.')).toLowerCase() + "@gmail.com";
            connected = true;
            callbacks.onConnected(null);
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /**
         * The API is dropped, while Play services' build() throws when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is dropped, while Play services asks the user to grant added scopes at
         * sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
