/*
 * Polls native networking on a background thread, with start and stop coordinated through the
 * static AGPNetworkCommunicationService.isRunning flag. run() sets the flag itself, and the loop
 * ends only after other code clears it.
 */
package com.norlavex.platform.components;

import android.content.Intent;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * 后台线程
 * 循环轮询 NativeManager.run()，状态码为2或3时发送广播
 */
final class NetworkCommunicationTask implements Runnable {
	final AGPNetworkCommunicationService service;
	
	NetworkCommunicationTask(AGPNetworkCommunicationService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		AGPNetworkCommunicationService.isRunning = true;
		AGPLogger.debug("[Thread][run():a new network communication thread start running]");
		
		while (AGPNetworkCommunicationService.isRunning) {
			try {
				// The 100 ms pause comes before each poll; an interrupt is only printed and does
				// not end the loop.
				Thread.sleep(100L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			
			int stateCode = NativeManager.run();
			
			if (stateCode == 2 || stateCode == 3) {
				AGPLogger.debug("[Thread][run():the previous network communication thread param -> stateCode is : " + stateCode + "]");
				Intent intent = new Intent("com.norlavex.platform.RECEIVER");
				// The code travels in the "stateCode" extra that PolicyReceiver reads, and
				// PolicyReceiver treats 2 as a lost connection.
				intent.putExtra("stateCode", stateCode);
				service.sendBroadcast(intent);
				AGPDebugUtil.printInfo(AGPNetworkCommunicationService.me.getString(ResourceIds.getStringId(AGPNetworkCommunicationService.me, "egls_agp_send_data")));
			}
		}
		
		AGPLogger.debug("[Thread][run():the previous network communication thread is already over]");
	}
	
} // CLASS::NetworkCommunicationTask
