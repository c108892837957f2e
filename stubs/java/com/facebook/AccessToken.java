// Stand-in for the Facebook Android SDK's AccessToken: the token of the signed-in account.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = FacebookSdk.store().getString("token", null);
        return token == null ? null : new AccessToken(token, FacebookSdk.store().getString("user_id", null));
    }

    /** Stores the signed-in account's token, or with null signs out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        FacebookSdk.store().edit()
                .putString("token", accessToken == null ? null : accessToken.token)
                .putString("user_id", accessToken == null ? null : accessToken.userId)
                .commit();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
