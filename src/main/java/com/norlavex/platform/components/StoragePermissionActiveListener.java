/*
 * Permission-granted callback that resumes the manager's initialisation, but only when the granted
 * request code equals the write-external-storage permission's ordinal.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;

final class StoragePermissionActiveListener implements
		OnAGPPermissionActiveCallback {
	StoragePermissionActiveListener() {

	}

	@Override
	public final void onActive(int requestCode) {
		if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
			AGPManager.continueInit();
		}
	}
}
