/*
 * Sticky background service that asks the push server for a message on each start and shows it as
 * a notification. onCreate loads the saved settings into MFPushUserData, and onStart sends
 * pushRequest when appid and channel are both non-zero. The service is itself the listener:
 * requestFinish parses the reply on the request thread.
 */
package com.evrabex.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public class MFPushService extends Service implements MFHttpRequestListener{
	@Override
	public void onCreate(){	
		super.onCreate();
		MFPushUserData.getInstance().loadUserData(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// The default onStartCommand calls onStart, which is where the request is sent.
		super.onStartCommand(intent, flags, startId);			
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and this path again.
		return Service.START_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		
		String account = MFPushUserData.getInstance().getAccount();
		int appid = MFPushUserData.getInstance().getAppid();
		int channel = MFPushUserData.getInstance().getChannel();
		String requestUrl = MFPushUserData.getInstance().getRequestUrl();
		String mac = MFPushUserData.getInstance().getMac(this);
		// Zero is the default that loadUserData gives both values, so nothing is sent until
		// setUserData has stored real ones.
		if(appid != 0 && channel != 0){
			MFHttpConnect.pushRequest(account,appid,channel, requestUrl, mac,this);
		}		
	}
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent){		
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent){
		super.onRebind(intent);		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void requestFinish(final String result){
		try{
			JSONObject result_json = new JSONObject(result);
			String status = result_json.getString("status");
			// Only status "1" produces a notification; a missing message, title, info or id throws
			// and is logged, so nothing is shown.
			if(status.equals("1")){
				String message = result_json.getString("message");
				String title = result_json.getString("title");
				String info = result_json.getString("info");
				String idStr = result_json.getString("id");
				// A non-numeric id leaves 0, e.g. "abc" gives notification id 0.
				int id = 0;
				try{
					id = Integer.parseInt(idStr);
				}catch(NumberFormatException e){	
				}
				MFNotification.showNotification(this, message, title, info, this.getApplicationInfo().icon, id);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	@Override
	public void requestError(final String error){
		System.out.println("requestError");
	}	
}
