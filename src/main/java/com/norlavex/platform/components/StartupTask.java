/*
 * Background start-up work from AGPManager.continueInit: reads the advertising id when Google Play
 * services are available, starts AGPNetworkCommunicationService, registers the policy receiver for
 * the "com.norlavex.platform.RECEIVER" action, and requests the region policy from NativeManager.
 */
package com.norlavex.platform.components;

import android.content.Intent;
import android.content.IntentFilter;

import com.norlavex.platform.natives.NativeManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

final class StartupTask extends Thread{

    @Override
    public final void run() {

        try {
            // Any failure while reading the advertising id is printed, and the remaining steps
            // still run.
            int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AGPManager.getGameActivity());
            if (ret == ConnectionResult.SUCCESS) {
                String adid = AdidHelper.fetch(AGPManager.getGameActivity()).getAdid();
                NativeManager.setAdid(adid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent service = new Intent(AGPManager.getGameActivity(),AGPNetworkCommunicationService.class);
        AGPManager.getGameActivity().startService(service);

        // Stored in AGPManager so onDestory can unregister it.
        AGPManager.policyReceiver = new PolicyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");

        AGPManager.getGameActivity().registerReceiver(AGPManager.policyReceiver, filter);

        // The region index is sent as decimal text, so 2 becomes "2".
        NativeManager.requestPolicy((PlatformConfig.getInstance().getAccountStore().getRegionIndex() + ""));
        AGPLogger.debug("[AGPManager][initSDK():END]");
    }
}
