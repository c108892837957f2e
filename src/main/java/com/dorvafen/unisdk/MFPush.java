/*
 * Drives MFPushManager's alarm broadcast from the activity lifecycle: the constructor registers a
 * callback that starts the alarm when the activity stops and cancels it when the activity starts
 * again. addAlias reads the push URL and app id from meta-data and passes them to
 * MFPushManager.resetUserData, together with the account and the current channel.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.os.Bundle;

import com.evrabex.service.push.MFPushManager;

/**
 * 基于MFPushManager的推送实现:
 * 游戏进入后台时启动推送闹钟,回到前台时取消
 * 
 * 
 */
public class MFPush implements IPush {

	private String account;
	private String requestUrl = null;
	private final String CONFIG_PUSH_URL = "PushUrl";

	public MFPush(Activity context) {
		UniSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			@Override
			public void onStop() {
				startPush();
				super.onStop();
			}

			@Override
			public void onStart() {
				stopPush();
				super.onStart();
			}
		});
	}

	@Override
	public void scheduleNotification(String contentInfos) {

	}

	@Override
	public void startPush() {
		System.out.println("startPush...");
		MFPushManager.sendAlarmBroadcast(UniSDK.getInstance().getContext());
	}

	@Override
	public void stopPush() {
		System.out.println("stopPush...");
		MFPushManager.cancelAlarmBroadcast(UniSDK.getInstance().getContext());
	}

	@Override
	public void addTags(String... tags) {

	}

	@Override
	public void removeTags(String... tags) {

	}

	/**
	 * 此处添加帐户信息
	 * 
	 */
	@Override
	public void addAlias(String alias) {
		this.account = alias;
		Activity context = UniSDK.getInstance().getContext();
		Bundle metaData = UniSDK.getInstance().getMetaData();
		// Used when the meta-data has no YhtAppId entry.
		int yhtAppId = 45;
		int currChannel = UniSDK.getInstance().getCurrChannel();

		// requestUrl is a field, so without a PushUrl entry it keeps the value from an earlier
		// call, which is null at first.
		if (metaData.containsKey(CONFIG_PUSH_URL)) {
			requestUrl = metaData.getString(CONFIG_PUSH_URL);
		}
		if (metaData.containsKey("YhtAppId")) {
			yhtAppId = metaData.getInt("YhtAppId");
		}

		MFPushManager.resetUserData(context, account, yhtAppId, currChannel, requestUrl);
	}

	@Override
	public void removeAlias(String alias) {
		// Only records the alias; MFPushManager is not called.
		this.account = alias;
	}
}
