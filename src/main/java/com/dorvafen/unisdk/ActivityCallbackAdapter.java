/*
 * Gives every IActivityCallback method an empty body. A listener can extend it and override only
 * the lifecycle, new-intent, back-key, focus, activity-result or permission-result callbacks it
 * needs, and the other calls do nothing.
 */
package com.dorvafen.unisdk;

import android.content.Intent;

/**
 * IActivityCallback的空实现, 只需重写关心的回调
 */
public class ActivityCallbackAdapter implements IActivityCallback {
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
