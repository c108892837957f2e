/*
 * Feeds a platform login result into UniSDK and checks the second stage against YhtServer. On
 * success it checks the auth JSON sent to Unity, the stored tokens and the saved push alias; on
 * refusal, the server's message as a toast and no success callback.
 */
package com.dorvafen.unisdk.yht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.yht.YhtServer;
import com.talnenia.fox.AppTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The second-stage login as the platform's login path starts it: the SDK's login result goes to the Yht server. */
public class YhtLoginTaskTest extends AppTest {

    private void login(String token) throws Exception {
        YhtServer.start(game);
        // as EGLSSDK reports a platform login: uid, the channel, and the token in the expansion JSON
        String expansion = token == null ? "{}" : new JSONObject().put("token", token).toString();
        UniSDK.getInstance().onLoginResult(new LoginResult(1, "u1001", "5170", "u1001", "", expansion, "1.0.0", "1"));
        // Waits 1.5 s for the request to the server and the callback that follows.
        host.waitFor(1500);
    }

    @After
    public void stopServer() {
        YhtServer.stop();
    }

    @Test
    public void loginRoundTripTellsUnityAndStoresTokensAndPushAlias() throws Exception {
        login("platform-token");
        String msg = lastUnityMessage();
        assertTrue(msg, msg.startsWith("(sdk_callback).OnAuthSuc("));
        JSONObject auth = new JSONObject(msg.substring("(sdk_callback).OnAuthSuc(".length(), msg.length() - 1));
        // The username joins uid and channel with a dot: "u1001" and "5170" give "u1001.5170".
        assertEquals("u1001.5170", auth.getString("username"));
        assertEquals("u1001", auth.getString("channel_username"));
        assertEquals("1", auth.getString("status"));
        assertEquals(40, auth.getString("sign").length());
        // time is in seconds and must be within a minute of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - auth.getLong("time")) < 60);
        YhtLoginResult yht = UniSDK.getInstance().getYhtTokenData();
        // The sign sent to Unity is the same value kept as the stored token.
        assertEquals(auth.getString("sign"), yht.getToken());
        assertTrue(yht.getRefreshToken() != null && yht.getRechargeToekn() != null);
        assertNotEquals(yht.getRefreshToken(), yht.getRechargeToekn());
        // This saved account is the alias the push test registers by hand.
        assertEquals("u1001.5170", game.getSharedPreferences("MFPushUserInfo", 0).getString("account", null));
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndTellsUnityNothing() throws Exception {
        login(null);
        assertEquals("username and token are required", ShadowToast.getTextOfLatestToast());
        assertFalse(UnityPlayer.messages.toString().contains("OnAuthSuc"));
    }
}
