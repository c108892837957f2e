// Stand-in for Google Play services' GooglePlayServicesAvailabilityException.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    /**
     * Unlike Play services' version, this exception keeps no connection status code.
     */
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
