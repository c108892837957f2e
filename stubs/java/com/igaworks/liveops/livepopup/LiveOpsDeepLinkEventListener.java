// Stand-in for the IGAWorks LiveOps SDK's listener of a pop-up's deep link.
package com.igaworks.liveops.livepopup;

public interface LiveOpsDeepLinkEventListener {
    void onReceiveDeeplinkData(String data);
}
