/*
 * Posts a status-bar notification whose tap opens the app's main activity. showNotification fills
 * a Notification with default sound, light and vibration, auto-cancel and the current time, and
 * builds its PendingIntent from the class that getMainActivity picks. That class is the activity
 * registered in MFPushUserData, else the package's launcher activity, else the class of the passed
 * context.
 */
package com.evrabex.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class MFNotification {
	
	public static void showNotification(Context context, String tickerText,String contentTitle,String contentText,int icon,int id)
	{
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		Intent launchIntent = new Intent(context, getMainActivity(context));
		// NEW_TASK is required when starting an activity from a non-activity context such as
		// MFPushService; SINGLE_TOP reuses the activity when it is already on top.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Posting an id that is already shown replaces that notification; MFPushService passes 0
		// when the server id is not a number.
		notificationManager.notify(id, notification);	
	}
	
	private static Class<?> getMainActivity(final Context context)
	{
		Class<?> c = MFPushUserData.getInstance().getActivityClass();
		if(c == null){
			try
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setPackage(context.getApplicationInfo().packageName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Looks for the ACTION_MAIN/LAUNCHER activity within this package. When none
				// resolves, the package's launch intent is tried, then the first match of the same
				// query.
				ComponentName cn = intent.resolveActivity(context.getPackageManager());
				String className = null;
				if (cn == null)
				{
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
					className = launchIntent.getComponent().getClassName();
					if(className == null)
					{
						@SuppressWarnings("deprecation")
						List<ResolveInfo> homeInfoList = context.getPackageManager().queryIntentActivities(intent,PackageManager.GET_ACTIVITIES);
						if (!homeInfoList.isEmpty())
							className = homeInfoList.get(0).activityInfo.name;
					}
				}
				else
				{
					className = cn.getClassName();
				}
				c = Class.forName(className);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure on the way, including a null launch intent or class name, falls back
				// to the context's own class.
				c = context.getClass();
			}
		}
		return c;
	}
}
