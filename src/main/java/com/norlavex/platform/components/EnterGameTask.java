/*
 * Background thread started by AGPManager.onEnterGame that rechecks unfinished purchases for each
 * payment channel enabled in PlatformConfig.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;

final class EnterGameTask extends Thread{

    @Override
    public final void run() {
        try {
            AGPDebugUtil.printInfo("AGPManager -> onEnterGame():executed");

            if(PlatformConfig.getInstance().isGooglePlayEnabled()){
                // The Google Play checks are spaced by 10-second sleeps on this thread; any
                // exception, including an interrupt during a sleep, is printed and skips the
                // remaining checks.
                AGSManager.getInstance().getBillingService().checkIabUnFinishedPurchase();

                // 等待10s
                Thread.sleep(10 * 1000);

                AGSManager.getInstance().getBillingService().checkClientUnFinishedPurchase();

                Thread.sleep(10 * 1000);
            }

            if(PlatformConfig.getInstance().isMycardEnabled()){
                AGSManager.getInstance().getMyCardService().checkUnNotifyOrder(AGPManager.getGameActivity());
            }

            if( PlatformConfig.getInstance().isOneStoreEnabled()){
                // Purchase history is checked before unfinished purchases.
                AGSManager.getInstance().getOneStoreService().checkHistoryPurchase(AGPManager.getGameActivity(), true);
                AGSManager.getInstance().getOneStoreService().checkUnFinishedPurchase(AGPManager.getGameActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
