/*
 * Passes each Application lifecycle event on to the UniSDK singleton, always after the framework's
 * own super call. Attach, configuration change, create and terminate each map to one matching SDK
 * method, so the SDK sees the same order of events as the application.
 */
package com.dorvafen.unisdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class UniApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super must run first so that UniApplication.this already wraps base by the time the SDK
        // receives both objects.
        UniSDK.getInstance().onApplicationAttachBaseContext(UniApplication.this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UniSDK.getInstance().onApplicationConfigurationChanged(UniApplication.this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UniSDK.getInstance().onApplicationCreate(UniApplication.this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        UniSDK.getInstance().onApplicationTerminated();
    }
}
