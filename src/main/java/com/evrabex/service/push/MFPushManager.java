/*
 * Schedules and cancels a repeating alarm that starts MFPushService, and passes user data on to
 * MFPushUserData. Both alarm methods rebuild an equal PendingIntent, so cancel matches what
 * sendAlarmBroadcast set.
 */
package com.evrabex.service.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 推送闹钟: 定时启动MFPushService向服务器拉取推送消息
 */
public class MFPushManager {
	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	private static PendingIntent getPushIntent(Context context) {
		Intent intent = new Intent(context, MFPushService.class);
		// The fixed request code 0 and the same service intent make every call match one
		// PendingIntent.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void sendAlarmBroadcast(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First fires 15 minutes from now, then every 15 minutes of elapsed time, counting sleep
		// and waking the device. Setting it again replaces the earlier alarm for this intent.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, getPushIntent(context));
	}

	public static void cancelAlarmBroadcast(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPushIntent(context));
	}

	public static void resetUserData(Context context, String account, int appid, int channel, String requestUrl) {
		MFPushUserData.getInstance().setUserData(context, account, appid, channel, requestUrl);
	}
}
