package com.norlavex.platform.components;

import android.app.Activity;

import com.norlavex.platform.floatview.FloatView;

/**
 * Keeps the floating icon in step with the game: shown while enabled (after login) and the game is
 * in front, hidden otherwise; its position is saved when it goes.
 */
public final class LifecycleManager {

    private static LifecycleManager instance = null;

    private FloatView floatView = null;

    private boolean lifecycleEnabled = false;

    private LifecycleManager() {
    }

    public static synchronized LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // The float view is made once and initialised again with each activity passed in.
        if (floatView == null) {
            floatView = new FloatView();
        }
        floatView.init(activity);
    }

    public void setLifecycleEnabled(boolean enabled) {
        lifecycleEnabled = enabled;
    }

    public void onStart(Activity activity) {
        // Shows only while enabled and not yet attached, so repeated onStart and onResume calls
        // add it once.
        if (lifecycleEnabled && floatView != null && !floatView.isAttached()) {
            floatView.show(activity);
        }
    }

    public void onStop(Activity activity) {
        if (floatView != null && floatView.isAttached()) {
            floatView.hide(activity);
            // The position is saved after every hide, so the next show starts from it.
            FloatView.savePoint();
        }
    }

    /**
     * AGPManager.onResume calls this: the game is back in front.
     */
    public void onResume(Activity activity) {
        onStart(activity);
    }

    /**
     * AGPManager.onPause calls this: the game goes to the background.
     */
    public void onPause(Activity activity) {
        onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // Hides first, then disables, so later onStart calls show nothing until enabled again.
        onStop(activity);
        lifecycleEnabled = false;
    }
}
