/*
 * Exercises UnityActivity and the plugin layer through the method names the game calls. It then
 * checks what comes out: messages sent back to Unity, dialogs and their buttons, opened intents,
 * system settings and toasts. Tests that depend on delayed work move the main looper's clock by
 * hand, so a timeout fires exactly when the test advances it.
 */
package com.dorvafen.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.dorvafen.unisdk.EGLSProxyApplication;
import com.dorvafen.unisdk.MFPush;
import com.dorvafen.unisdk.PluginWrapper;
import com.talnenia.fox.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UnityActivityTest extends AppTest {

    @Test
    public void startLoadsTheConfiguredPluginsUnderTheAppsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EGLSProxyApplication);
        assertTrue(game instanceof UnityActivity);
        // The plugin table is read by index: one configured index must resolve to an MFPush
        // instance, and an unconfigured one returns null instead of throwing.
        assertTrue(PluginWrapper.getInstance().getPluginClass(3) instanceof MFPush);
        assertNull(PluginWrapper.getInstance().getPluginClass(5));
    }

    @Test
    public void initSdkSendsTheDeviceJson() throws Exception {
        host.unity("initSDK");
        String msg = lastUnityMessage();
        assertTrue(msg, msg.startsWith("(sdk_callback).OnInitSuc("));
        // The callback text starts with a parenthesis at index 0, so the search for '(' begins at
        // 5 to skip it. For "(sdk_callback).OnInitSuc({...})" it lands at index 24, and the
        // substring from 25 up to the final ')' is the device JSON.
        JSONObject device = new JSONObject(msg.substring(msg.indexOf('(', 5) + 1, msg.length() - 1));
        assertEquals("android", device.getString("deviceType"));
        assertEquals(android.os.Build.MODEL, device.getString("deviceModel"));
    }

    @Test
    public void optionalUpdateLaterTellsUnity() throws Exception {
        // The first argument picks the kind of update: with "2" the dialog offers a later option,
        // while the next test passes "1" and gets the forced form.
        host.unity("updateVersion", "2", "http://127.0.0.1/new.apk");
        host.command("tap 稍后更新");
        assertEquals("(sdk_callback).OnUpdateSuc(true)", lastUnityMessage());
        assertFalse(game.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyTheDownloadAndFinishes() throws Exception {
        host.unity("updateVersion", "1", "http://127.0.0.1/new.apk");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the forced form the neutral button is hidden, so the player cannot dismiss the dialog
        // without downloading.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        host.command("tap 立即更新");
        Intent next = host.opened.get(0);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://127.0.0.1/new.apk", next.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameReadsSettingsFromSdkParamsAndManifest() throws Exception {
        assertEquals(1, host.unity("getGameVersion"));
        assertEquals(5170, host.unity("getChannelID"));
        assertEquals(0, host.unity("getChildChannelID"));
        assertEquals(100, host.unity("getPlatform"));
        assertEquals("tw_gp", host.unity("getSDKParams", "Uni_ChannelName"));
        assertEquals("", host.unity("getSDKParams", "NoSuchKey"));
        assertEquals(true, host.unity("isSupportBack"));
        assertEquals(1, host.unity("getDefaultShareURL"));
        assertEquals(45, host.unity("getAppId"));
    }

    @Test
    public void brightnessDimsAndIsRestoredOnPause() throws Exception {
        // Seeds the system brightness and snapshots it with initCurBrightness before any change,
        // giving onPause a value to restore.
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        ((UnityActivity) game).initCurBrightness();
        host.unity("setBrightness", "0");
        host.settle();
        // A request of 0 is written as 1, not 0.
        assertEquals(1, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        ((UnityActivity) game).onPause();
        assertEquals(120, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // the write-settings grant taken back: the system brightness is left alone
        shadowOf((AppOpsManager) game.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), game.getPackageName(), AppOpsManager.MODE_ERRORED);
        host.unity("BrightnessUtils.setSystemBrightness", "50");
        assertEquals(120, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void callUrlOpensOnlyHttp() throws Exception {
        host.unity("callURL", "tel", "tel:123");
        host.unity("callURL", "https", "https://127.0.0.1/page");
        // Neither the tel scheme nor https opens anything; the scheme argument must be exactly
        // "http".
        assertTrue(host.opened.isEmpty());
        host.unity("callURL", "http", "http://127.0.0.1/page");
        assertEquals("http://127.0.0.1/page", host.opened.get(0).getDataString());
    }

    @Test
    public void progressDialogTimesOutWithAToast() throws Exception {
        host.unity("showProgressDialog", "loading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        host.waitFor(200);
        assertTrue(dialog.isShowing());
        // Advancing the main looper clock by TIME_OUT runs the delayed timeout task without
        // sleeping; it dismisses the dialog and shows the logintimeout toast.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(UnityActivity.TIME_OUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(game.getString(com.talnenia.fox.R.string.logintimeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenProgressDialogGivesNoTimeoutToast() throws Exception {
        host.unity("showProgressDialog", "loading");
        host.unity("hideProgressDialog");
        host.settle();
        // Hiding must cancel the pending timeout: with the clock advanced a full TIME_OUT later,
        // no toast appears.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(UnityActivity.TIME_OUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        // shown again before the first one's time is up: the new one gets its own time
        host.unity("showProgressDialog", "loading");
        host.unity("hideProgressDialog");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(UnityActivity.TIME_OUT / 2, java.util.concurrent.TimeUnit.MILLISECONDS);
        host.unity("showProgressDialog", "again");
        // Trace: first show at 0, hide, then a second show half a timeout later. Advancing half
        // plus 100 ms passes the first show's deadline but not the second's, so a leftover timer
        // would close the dialog or toast.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(UnityActivity.TIME_OUT / 2 + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void progressDialogCalledTwiceFromTheGameThreadOpensAndClosesOnce() throws Exception {
        UnityActivity activity = (UnityActivity) game;
        Thread unity = new Thread(() -> {
            activity.showProgressDialog("loading");
            activity.showProgressDialog("loading");
        });
        unity.start();
        // join makes sure both calls have been made before settle runs whatever they posted to the
        // main thread.
        unity.join();
        host.settle();
        // Two shows produce one dialog: a show while one is already up opens no second.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        unity = new Thread(() -> {
            activity.hideProgressDialog();
            activity.hideProgressDialog();
        });
        unity.start();
        unity.join();
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
