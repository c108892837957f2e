/*
 * Drives Google sign-in through AGSManager's helper and records each callback as one string, so
 * the assertions compare plain text. Immediate mode signs in the device's account. Normal mode
 * shows a countdown that signs in the remembered account when it ends, reports a cancel if back is
 * pressed first, and brings up an offer dialog once the Play services package is removed. The
 * countdown length is a private static field, set to 1 through reflection and put back to 15 in
 * finally blocks so a failing phase leaves it unchanged for later tests.
 */
package com.norlavex.socialization.google.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.widget.TextView;

import com.norlavex.socialization.components.AGSManager;
import com.talnenia.fox.AppTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Google sign-in as the platform's login screens start it. */
public class GooglePlusLoginActivityTest extends AppTest {
    /**
     * One entry per callback in arrival order: "uid true" or "uid false" on success, else "cancel"
     * or "error". It is cleared before each later phase.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The helper is initialised again on every call, then settle brings up whatever screen the
     * login started before the caller waits.
     */
    private void login(int mode) throws Exception {
        AGSManager.getInstance().initGooglePlusHelperII(game);
        AGSManager.getInstance().getGooglePlusHelperII().login(mode, new GooglePlusHelperII.GooglePlusHelperIICallback() {
            public void onSuccess(String channelToken, String channelUid) {
                // Only whether the token has that prefix is kept, so the recorded text is the same
                // for every sign-in of one account and phases can be compared with equals.
                results.add(channelUid + " " + channelToken.startsWith("ya29."));
            }

            public void onCancel() {
                results.add("cancel");
            }

            public void onError() {
                results.add("error");
            }
        });
        host.settle();
    }

    /**
     * Polls in 100 ms steps until a callback arrives or ms runs out; 3000 allows at most 30 steps.
     * A timeout returns quietly and leaves the failure to the size or list assertion that follows.
     */
    private void waitForResult(long ms) throws Exception {
        for (long t = 0; t < ms && results.isEmpty(); t += 100) {
            host.waitFor(100);
        }
    }

    @Test
    public void immediateModeSignsInTheDeviceAccountAndCountdownModeSignsInAgain() throws Exception {
        // Robolectric's AccountManager shadow now holds one account of the Google type, which
        // immediate mode signs in.
        shadowOf(AccountManager.get(game)).addAccount(new Account("ann@gmail.com", "com.google"));
        login(GooglePlusHelperII.LOGIN_MODE_IMMEDIATENESS);
        waitForResult(3000);
        assertEquals(1, results.size());
        String ann = results.get(0);
        // The whole result must be digits, one space, then true, so a cancel, an error or a token
        // without the prefix fails here with the text shown.
        assertTrue(ann, ann.matches("\\d+ true"));
        assertSame(game, host.top());

        // the remembered account is signed in when the countdown ends, unless back is pressed
        Field seconds = GooglePlusLoginActivity.class.getDeclaredField("operatingTime");
        seconds.setAccessible(true);
        // The field is static, so the target is null; 1 makes the countdown end about a second
        // after the screen starts.
        seconds.set(null, 1);
        results.clear();
        try {
            login(GooglePlusHelperII.LOGIN_MODE_NORMAL);
            // After 1200 ms the tip still shows the remaining seconds; the pattern allows a minus
            // sign, so a count that has just run past zero also passes.
            host.waitFor(1200);
            assertTrue(((TextView) host.view("tv_login_tip")).getText().toString().matches("将在-?\\d秒后自动登录"));
            waitForResult(5000);
        } finally {
            seconds.set(null, 15);
        }
        // The same uid string as the first sign-in shows that the countdown signed in the
        // remembered account.
        assertEquals(List.of(ann), results);
        assertSame(game, host.top());

        results.clear();
        login(GooglePlusHelperII.LOGIN_MODE_NORMAL);
        // Back comes while the countdown is still at its default length, so it cancels before any
        // sign-in and the game is on top again.
        host.command("back");
        host.waitFor(3000);
        assertEquals(List.of("cancel"), results);
        assertSame(game, host.top());

        // the remembered account's countdown ends on a device without Play services: they are offered
        shadowOf(game.getPackageManager()).removePackage("com.google.android.gms");
        seconds.set(null, 1);
        try {
            login(GooglePlusHelperII.LOGIN_MODE_NORMAL);
            host.waitFor(4000);
        } finally {
            seconds.set(null, 15);
        }
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer != null && offer.isShowing());
        assertEquals("Get Google Play services", shadowOf(offer).getMessage().toString());
    }
}
