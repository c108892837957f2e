/*
 * Process-wide holder of the push settings that MFPushService reads. setUserData keeps account,
 * appid, channel and requestUrl in memory and writes them to the MFPushUserInfo preferences;
 * loadUserData reads them back into the same fields, defaulting to "" and 0. The MAC address is
 * not saved: getMac computes it lazily from the wlan0 interface, falling back to WifiManager. The
 * activity class lives only in memory.
 */
package com.evrabex.service.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MFPushUserData {
	private static MFPushUserData instance;
	
	private Class<? extends Activity> activityClass;
	
	private String account;
	private int appid;
	private int channel;
	private String requestUrl;
	private String mac;
	
	/**
	 * Created on first call and then shared by the service, MFNotification and any caller of
	 * setUserData.
	 */
	public static MFPushUserData getInstance(){
		if(instance == null){
			instance = new MFPushUserData();
		}
		return instance;
	}
	
	protected void setUserData(Context context,String account,int appid,int channel,String requestUrl){
		this.account = account;
		this.appid = appid;
		this.channel = channel;
		this.requestUrl = requestUrl;
		this.mac = getMacAddress(context);
		// Each value is committed in its own edit, one write per key; the MAC address is not
		// stored.
		SharedPreferences sp = context.getSharedPreferences("MFPushUserInfo", context.MODE_PRIVATE);
		sp.edit().putString("account", account).commit();
		sp.edit().putInt("appid", appid).commit();
		sp.edit().putInt("channel", channel).commit();
		sp.edit().putString("requestUrl", requestUrl).commit();
	}
	
	/**
	 * Replaces the in-memory fields with the stored ones, overwriting anything set earlier if the
	 * preferences differ; a null context leaves the fields unchanged.
	 */
	protected void loadUserData(Context context){
		System.out.println("loadUserData");
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences("MFPushUserInfo", context.MODE_PRIVATE);
			this.account = sp.getString("account", "");
			this.appid = sp.getInt("appid", 0);
			this.channel = sp.getInt("channel", 0);
			this.requestUrl = sp.getString("requestUrl", "");
		}
	}
	
	protected String getAccount(){
		return this.account;
	}
	
	protected int getAppid(){
		return this.appid;
	}
	
	protected int getChannel(){
		return this.channel;
	}
	
	protected String getRequestUrl(){
		return this.requestUrl;
	}
	
	public String getMac(Context context){
		// Recomputed while empty, so a lookup that returned null is retried on the next call.
		if(this.mac == null || this.mac.length() ==0){
			this.mac = getMacAddress(context);
		}
		return this.mac;
	}
	
	protected Class<? extends Activity> getActivityClass(){
		return activityClass;
	}
	
	protected void setActivityClass(Class<? extends Activity> cls){
		activityClass = cls;
	}

	private String getMacAddress(Context context) {		
		String strMacAddr = null;
		try
		{
			String nf_name = "wlan0";
			Enumeration<NetworkInterface> intList = NetworkInterface.getNetworkInterfaces();
			while(intList.hasMoreElements()){
				NetworkInterface netInterface = intList.nextElement();				
				// Only the interface named wlan0 is examined, ignoring case, and the loop stops at
				// the first match whether or not it has an address.
				if(netInterface.getName().equalsIgnoreCase(nf_name)){
					byte[] byteMacAddr = netInterface.getHardwareAddress();
					if(byteMacAddr == null || byteMacAddr.length == 0){
						// wlan0 found without a hardware address: the WifiManager below is asked
						break;
					}else{
						StringBuilder buf = new StringBuilder();
						for (byte b : byteMacAddr)
							buf.append(String.format("%02X:", b));
						if (buf.length() > 0)
							buf.deleteCharAt(buf.length() - 1);
						strMacAddr = buf.toString();
					}					
					break;
				}
			}
		}
		catch (SocketException e)
		{
		}
		
		// Reached when wlan0 is absent, has no address, or enumeration threw a SocketException;
		// the result can still be null if WifiManager is unavailable.
		if(TextUtils.isEmpty(strMacAddr)){
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiMan != null){
				strMacAddr = wifiMan.getConnectionInfo().getMacAddress();
			}
		}
		return strMacAddr;
	}
}
