// Stand-in for Google Play services' GoogleAuthUtil: a new OAuth token for the account and scope; it ends in
// "." and the account's user id (as Plus gives it), so the server that gets the token learns whose it is.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
    /**
     * Main thread allowed here; Play services' getToken throws there.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesAvailabilityException("GooglePlayServicesNotAvailable", null);
        }
        if (accountName == null || scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadUsername or BadScope");
        }
        long id = UUID.nameUUIDFromBytes(accountName.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        return "ya29." + UUID.randomUUID().toString().replace("-", "") + "." + id;
    }
}
