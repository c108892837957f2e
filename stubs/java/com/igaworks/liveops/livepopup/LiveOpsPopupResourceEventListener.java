// Stand-in for the IGAWorks LiveOps SDK's listener of pop-up resources.
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupResourceEventListener {
    void onReceiveResource(boolean isReceive);
}
