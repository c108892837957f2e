/*
 * Handles broadcasts carrying a stateCode extra, completes the policy request issued through
 * NativeManager, and reports the outcome to AGPManager.agpInitListener. A lost connection ends
 * with a toast and a -1 result. A policy response is saved on success and shown as a toast on
 * failure. The receiver unregisters itself only on success, so it keeps listening after a failure.
 */
package com.norlavex.platform.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;

final class PolicyReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		AGPLogger.debug("[PolicyReceiver][onReceive():START]");
		AGPDebugUtil.printInfo(AGPManager.getGameActivity().getString(ResourceIds.getStringId(AGPManager.getGameActivity(), "egls_agp_please_wait_init")));
		
		// A missing extra defaults to 0 and so takes the lost-connection path.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		
		// Codes 0 and 2 report failure through onInitSDK(-1, …) when a listener is set. Code 3,
		// the other code NetworkCommunicationTask sends, goes on to read the response.
		if (stateCode == 0 || stateCode == 2) {
			Toast.makeText(AGPManager.getGameActivity(), AGPManager.getGameActivity().getString(ResourceIds.getStringId(AGPManager.getGameActivity(), "egls_agp_lost_connection")), Toast.LENGTH_LONG).show();
			if (AGPManager.agpInitListener != null) {
				AGPManager.agpInitListener.onInitSDK(-1, NativeManager.getPassportMessage());
			}
		} else {
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			
			// Responses to other request types are ignored here, and the receiver stays
			// registered.
			if (requestCode == ApiRequest.requestPolicy.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				
				if (resultCode == ResultCode.SUCCESS.ordinal()) {
					AGPDebugUtil.printInfo(AGPManager.getGameActivity().getString(ResourceIds.getStringId(AGPManager.getGameActivity(), "egls_agp_init_success")));
					// On success the content from getPassportUrl() is saved under
					// "egls_agp_policy" via LocalStorageUtil.saveConfig.
					String responseContent = NativeManager.getPassportUrl();
					LocalStorageUtil.saveConfig(AGPManager.getGameActivity(), "egls_agp_policy", responseContent);
				} else {
					String resultDescription = NativeManager.getPassportMessage();
					Toast.makeText(AGPManager.getGameActivity(), resultDescription, Toast.LENGTH_SHORT).show();
					AGPDebugUtil.printInfo(AGPManager.getGameActivity().getString(ResourceIds.getStringId(AGPManager.getGameActivity(), "egls_agp_init_fail")));
				}
				
				// 成功后从 Activity 中注销接收器
				if (resultCode == ResultCode.SUCCESS.ordinal()) {
					// The null check and reset mean the receiver is unregistered at most once.
					if (AGPManager.policyReceiver != null) {
						AGPManager.getGameActivity().unregisterReceiver(AGPManager.policyReceiver);
						AGPManager.policyReceiver = null;
					}
				}
				
				// The listener gets the raw resultCode on both success and failure.
				AGPManager.agpInitListener.onInitSDK(resultCode, NativeManager.getPassportMessage());
			}
		}
		
		AGPLogger.debug("[PolicyReceiver][onReceive():END]");
	}
	
} // CLASS::PolicyReceiver
