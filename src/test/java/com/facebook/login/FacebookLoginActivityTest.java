/*
 * Signs in through the share layer's Facebook helper in its two modes and records each callback as
 * a string, so a test can compare the whole sequence of outcomes at once. Immediate mode goes
 * straight to Facebook's screen and reuses a signed-in account unless a logout is requested.
 * Normal mode shows its own screen with a login button and, for a cached account, a greeting that
 * continues by itself after a delay.
 */
package com.facebook.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.norlavex.socialization.components.AGSManager;
import com.talnenia.fox.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FacebookLoginActivityTest extends AppTest {
    /**
     * Filled by the callback in call order; tests clear it between logins.
     */
    private final List<String> results = new ArrayList<>();

    /** Signs in as the platform's login screens do, through the share layer's Facebook helper. */
    private void login(int mode) throws Exception {
        AGSManager.getInstance().initFacebook(game);
        AGSManager.getInstance().getAGSFacebookHelper().login(game, mode, new FacebookLoginActivity.OnLoginCallback() {
            public void onSuccess(String token, String uid) {
                // The trailing true or false records whether the token passed in equals the
                // current access token.
                results.add("success " + uid + " " + token.equals(AccessToken.getCurrentAccessToken().getToken()));
            }

            public void onCancel() {
                results.add("cancel");
            }

            public void onError(FacebookException exception) {
                results.add("error " + exception.getMessage());
            }
        });
        // Lets the login screen start before the test looks at the top activity.
        host.settle();
    }

    @Test
    public void immediateModeSignsInAtOnceAndReportsCancel() throws Exception {
        login(FacebookLoginActivity.LOGIN_MODE_IMMEDIATENESS);
        assertTrue(host.top() instanceof FacebookActivity);
        host.command("back");
        // Backing out of Facebook's screen reports one cancel and leaves the game on top.
        assertEquals(Arrays.asList("cancel"), results);
        assertSame(game, host.top());

        results.clear();
        login(FacebookLoginActivity.LOGIN_MODE_IMMEDIATENESS);
        host.command("type edit mia@example.com");
        host.command("tap button1");
        host.waitFor(300);
        String uid = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(Arrays.asList("success " + uid + " true"), results);
        assertSame(game, host.top());
    }

    @Test
    public void normalModeSignsInFromTheButtonThenGreetsTheCachedAccount() throws Exception {
        login(FacebookLoginActivity.LOGIN_MODE_NORMAL);
        host.command("tap login_button");
        // button2 cancels Facebook's screen without any callback, returning to the helper's own
        // screen.
        host.command("tap button2");
        assertTrue(host.top() instanceof FacebookLoginActivity);
        host.command("tap login_button");
        host.command("type edit leo");
        host.command("tap button1");
        host.waitFor(300);
        String uid = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(Arrays.asList("success " + uid + " true"), results);
        assertSame(game, host.top());

        results.clear();
        login(FacebookLoginActivity.LOGIN_MODE_NORMAL);
        // The signed-in account is cached, so the next normal-mode login opens on a greeting with
        // its name.
        assertEquals("Hello, leo", ((TextView) host.view("greeting")).getText().toString());
        host.command("back");
        assertEquals(Arrays.asList("cancel"), results);
        assertSame(game, host.top());
        // Gives the closing screen time to finish before the next login starts.
        host.waitFor(600);

        results.clear();
        login(FacebookLoginActivity.LOGIN_MODE_NORMAL);
        // Left alone, the greeting signs in by itself within 5.5 s and reports one success for the
        // cached user.
        host.waitFor(5500);
        assertEquals(Arrays.asList("success " + uid + " true"), results);
        assertSame(game, host.top());

        // Facebook's screen opened from the greeting and cancelled: the greeting comes back, one success
        results.clear();
        login(FacebookLoginActivity.LOGIN_MODE_NORMAL);
        ((LoginButton) host.view("login_button")).facebookLogin();
        host.settle();
        host.command("tap button2");
        host.waitFor(5500);
        assertEquals(Arrays.asList("success " + uid + " true"), results);
    }

    @Test
    public void immediateModeReusesTheSignedInAccountUnlessALogoutIsAsked() throws Exception {
        login(FacebookLoginActivity.LOGIN_MODE_IMMEDIATENESS);
        host.command("type edit mia");
        host.command("tap button1");
        String mia = AccessToken.getCurrentAccessToken().getUserId();

        results.clear();
        login(FacebookLoginActivity.LOGIN_MODE_IMMEDIATENESS);
        host.waitFor(300);
        // A second immediate login reuses the signed-in account and reports success without
        // showing any screen.
        assertEquals(Arrays.asList("success " + mia + " true"), results);
        assertSame(game, host.top());

        results.clear();
        // Asking for a logout makes the next immediate login open Facebook's screen again, and the
        // new user id differs from the first.
        AGSManager.getInstance().getAGSFacebookHelper().setNeedLogout(true);
        login(FacebookLoginActivity.LOGIN_MODE_IMMEDIATENESS);
        assertTrue(host.top() instanceof FacebookActivity);
        host.command("type edit zoe");
        host.command("tap button1");
        host.waitFor(300);
        String zoe = AccessToken.getCurrentAccessToken().getUserId();
        assertTrue(!zoe.equals(mia));
        assertEquals(Arrays.asList("success " + zoe + " true"), results);
    }
}
