/*
 * Callbacks for the application attach, create, configuration-change and terminate events, the
 * same four that EGLSProxyApplication forwards.
 */
package com.dorvafen.unisdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
	void onProxyAttachBaseContext(Context base);
	
	void onProxyCreate();
	
	void onProxyConfigurationChanged(Configuration newConfig);
	
	void onProxyTerminate();
}
