/*
 * Tests the Twitter share flow under Robolectric against the local TwitterServer. Each test starts
 * the server, initialises TwitterSDK with the game activity and a callback that records every
 * outcome, and then drives the screens through host commands. The checks look at which activity is
 * on top, at visible views, at the recorded callbacks and at the statuses the server stored. The
 * server is stopped after every test.
 */
package com.twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.talnenia.fox.AppTest;
import com.twitter.api.TwitterServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterCoreActivityTest extends AppTest {
    /**
     * Each callback adds "state message", for example "0 post success" or "3 post cancel", so a
     * test can assert both the order and the number of callbacks.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        TwitterServer.start();
        TwitterSDK.sdkInitialize(game, "key1", "secret1", "foxtw://callback", (state, message) -> results.add(state + " " + message));
    }

    @After
    public void stopServer() {
        TwitterServer.stop();
    }

    private void waitForTop(Class<? extends Activity> screen) throws Exception {
        // Polls for at most 100 rounds of host.waitFor(50). On a timeout, the assertion message
        // names whatever screen is on top.
        for (int i = 0; i < 100 && !screen.isInstance(host.top()); i++) {
            host.waitFor(50);
        }
        assertTrue(String.valueOf(host.top()), screen.isInstance(host.top()));
    }

    @Test
    public void signsInOnTheAuthPageThenPostsTextUrlAndImage() throws Exception {
        // An 8 by 8 red picture in the game's files directory serves as the post's media; its
        // encoded bytes are checked at the end.
        File image = picture(new File(game.getFilesDir(), "shot.png"), 8, 8, Color.RED);
        TwitterSDK.post("Title", "News", image.getPath(), "http://example.com/n/1");
        host.settle();
        host.command("tap btn_login");
        waitForTop(TwitterAuthActivity.class);
        // The name given here is what the screen greets ("Hello, ann") and what the server records
        // as the status author.
        host.command("web screen_name=ann");
        assertTrue(host.top() instanceof TwitterCoreActivity);
        assertEquals("Hello, ann", ((TextView) host.view("user_name")).getText().toString());

        host.command("type share_text Hi");
        host.command("tap btn_share");
        waitForTop(game.getClass());
        assertEquals(Arrays.asList("0 post success"), results);
        TwitterServer.Status posted = TwitterServer.statuses.get(TwitterServer.statuses.size() - 1);
        assertEquals("ann", posted.user);
        // The status text is the typed text, then the description in brackets, then the URL on its
        // own line; the title "Title" does not appear.
        assertEquals("Hi(News)\nhttp://example.com/n/1", posted.text);
        // Only the first four bytes are compared, 0x89 'P' 'N' 'G', which is the PNG signature, so
        // the upload is an encoded image.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(posted.media, 4));
    }

    @Test
    public void backOnTheAuthPageKeepsTheLoginAndBackOnTheScreenReportsCancel() throws Exception {
        TwitterSDK.post("Title", "News", null, null);
        host.settle();
        host.command("tap btn_login");
        waitForTop(TwitterAuthActivity.class);
        // "web" with no parameters completes no sign-in, so going back leaves the screen with its
        // login layout still shown.
        host.command("web");
        host.command("back");
        assertTrue(host.top() instanceof TwitterCoreActivity);
        assertTrue(host.view("login_layout").isShown());
        // The second back leaves the share screen itself, which gives state 3 and returns to the
        // game.
        host.command("back");
        assertEquals(Arrays.asList("3 post cancel"), results);
        assertSame(game, host.top());
    }

    @Test
    public void withoutAKeyTheScreenOpensAndARefusedSignInLetsThePlayerLeave() throws Exception {
        // a fresh process: no screen has opened the preferences yet
        java.lang.reflect.Field prefs = TwitterCoreActivity.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        // A null target works only because the field is static; without the reset, preferences
        // opened by an earlier test in the same JVM would carry over.
        prefs.set(null, null);
        TwitterSDK.sdkInitialize(game, "", "", "foxtw://callback", (state, message) -> results.add(state + " " + message));
        TwitterSDK.post("Title", "News", null, null);
        host.settle();
        assertTrue(host.view("login_layout").isShown());
        host.command("tap btn_login");
        // The tap shows a dialog; this waits up to 40 rounds for it to close once the sign-in with
        // an empty key is refused.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            host.waitFor(50);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.command("back");
        assertEquals(Arrays.asList("3 post cancel"), results);
    }

    @Test
    public void storedSignInGoesStraightToShareAndARefusedPostReportsOneFailure() throws Exception {
        // These preferences make the screen open already signed in as bob; the server stores
        // nothing for this token, and the callback fires once with state 1.
        game.getSharedPreferences("data_twitter_pref", 0).edit().putBoolean("is_twitter_loggedin", true)
                .putString("oauth_token", "42-revoked").putString("oauth_token_secret", "s").putString("twitter_user_name", "bob").commit();
        TwitterSDK.post("Title", "News", null, null);
        host.settle();
        assertEquals("Hello, bob", ((TextView) host.view("user_name")).getText().toString());
        host.command("tap btn_share");
        waitForTop(game.getClass());
        assertEquals(Arrays.asList("1 post error"), results);
        assertTrue(TwitterServer.statuses.isEmpty());
    }
}
