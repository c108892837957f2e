package com.norlavex.platform.components;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id from Play services; call off the UI thread.
 */
final class AdidHelper {

    private final String adid;

    private AdidHelper(String adid) {
        this.adid = adid;
    }

    static AdidHelper fetch(Context context) throws Exception {
        // Any failure from Play services reaches the caller as the declared Exception.
        return new AdidHelper(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }

    String getAdid() {
        return adid;
    }
}
