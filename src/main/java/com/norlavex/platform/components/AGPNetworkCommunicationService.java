package com.norlavex.platform.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the network pump (NetworkCommunicationTask) that broadcasts each finished passport request.
 */
public class AGPNetworkCommunicationService extends Service {

    static boolean isRunning = false;

    static AGPNetworkCommunicationService me = null;

    private Thread thread = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static handle to this service, set on create; onDestroy leaves it set.
        me = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One pump per service; a second start leaves the running one.
        if (thread == null) {
            thread = new Thread(new NetworkCommunicationTask(this));
            thread.start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only clears the flag; the pump thread is not stopped from here.
        isRunning = false;
        super.onDestroy();
    }
}
