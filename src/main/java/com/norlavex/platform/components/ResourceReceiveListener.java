/*
 * IGAW popup listener given to openIgawPopup for region kr; it only logs, through AGPLogger.debug,
 * whether resources were received.
 */
package com.norlavex.platform.components;

import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

final class ResourceReceiveListener implements LiveOpsPopupResourceEventListener {

    @Override
    public final void onReceiveResource(boolean isReceive) {
        AGPLogger.debug("onReceiveResource():isReceive = " + isReceive);
    }
}
