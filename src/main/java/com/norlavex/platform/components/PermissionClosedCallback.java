/*
 * When the storage permission flow is closed, a WRITE_EXTERNAL_STORAGE request code ends the game
 * through PlatformConfig.finishGame; other codes are ignored.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;

final class PermissionClosedCallback implements OnAGPPermissionClosedCallback {

    @Override
    public final void onClosed(int requestCode) {

        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
            PlatformConfig.getInstance().finishGame();
        }
    }
}
