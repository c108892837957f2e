// Stand-in for the IGAWorks LiveOps SDK's listener of pop-up events (no pop-up is ever shown).
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupEventListener {
}
