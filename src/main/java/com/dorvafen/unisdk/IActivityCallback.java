/*
 * Activity lifecycle, new-intent, back-press, focus, activity-result and permission-result events
 * delivered to a plugin, named after the Activity callbacks they mirror.
 */
package com.dorvafen.unisdk;

import android.content.Intent;

public interface IActivityCallback {
    void onResume();

    void onPause();

    void onDestroy();

    void onStart();

    void onStop();

    void onRestart();

    void onNewIntent(Intent intent);

    void onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
