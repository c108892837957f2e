/*
 * For the storage request code this asks again through AGPManager.checkRunTimePermission with the
 * same code; other request codes are ignored.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;

final class PermissionContinueCallback implements OnAGPPermissionContinueCallback {

    @Override
    public final void onContinue(int requestCode) {

        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
            AGPManager.checkRunTimePermission(requestCode);
        }
    }
}
