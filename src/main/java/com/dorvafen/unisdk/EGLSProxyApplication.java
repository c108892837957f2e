/*
 * Application subclass that forwards attach, create, configuration-change and terminate events to
 * the UniSDK singleton, each after the PSDKApplication superclass call so the parent's handling
 * runs first.
 */
package com.dorvafen.unisdk;

import android.content.Context;
import android.content.res.Configuration;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class EGLSProxyApplication extends PSDKApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		UniSDK.getInstance().onApplicationCreate(this);
	}
	
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		UniSDK.getInstance().onApplicationAttachBaseContext(this, base);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		UniSDK.getInstance().onApplicationConfigurationChanged(this, newConfig);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		UniSDK.getInstance().onApplicationTerminated();
	}
	
}
