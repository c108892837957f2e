/*
 * Implements the float-view helper by forwarding show and hide to AGPManager, each wrapped in a
 * Runnable handed to UniSDK's runOnMainThread.
 */
package com.dorvafen.unisdk;

import com.norlavex.platform.components.AGPManager;

public class EGLSHelper implements IHelper {

    @Override
    public void showFloatView() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                AGPManager.showFloatView();
            }
        });
    }

    @Override
    public void hideFloatView() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                AGPManager.hideFloatView();
            }
        });
    }

}
