/*
 * Drives the game's calls to the SDK under Robolectric. It checks what comes back as Unity
 * messages, activities on top, opened intents, stored preferences and HTTP notices. Each test
 * starts from freshPlatform with YhtServer running for the game. Most tests log in first and then
 * wait 1.6 s between calls, because the platform takes one call per 1.5 s. until and heard poll
 * UnityPlayer.messages, so assertions wait for asynchronous callbacks.
 */
package com.dorvafen.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dorvafen.yht.YhtServer;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPNetworkCommunicationService;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.mycard.MyCardIAPConstants;
import com.norlavex.socialization.mycard.MyCardIAPManager;
import com.sun.net.httpserver.HttpServer;
import com.talnenia.fox.AppTest;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

/** What the game calls on UnityActivity through the platform: login, logout, switch, pay, game data, share. */
public class GameCallsTest extends AppTest {

    /**
     * Before each test, resets the static state, starts YhtServer for the game, lets the app draw
     * overlays and sends the host a grant command.
     */
    @Before
    public void startPlatform() throws Exception {
        freshPlatform();
        YhtServer.start(game);
        ShadowSettings.setCanDrawOverlays(true);
        host.command("grant");
        host.waitFor(1000);
    }

    @After
    public void endPlatform() throws Exception {
        // Stops the server, shuts the manager down and resets the statics again, so the next test
        // begins as a new process would.
        YhtServer.stop();
        AGPManager.onDestory();
        freshPlatform();
    }

    private static void freshPlatform() throws Exception {
        // as in a new process: the platform's service not running, its one-call-in-1.5-s timer not counting
        java.lang.reflect.Field running = AGPNetworkCommunicationService.class.getDeclaredField("isRunning");
        java.lang.reflect.Field canOperate = AGPManager.class.getDeclaredField("isCanOperate");
        running.setAccessible(true);
        canOperate.setAccessible(true);
        // Both fields are static, so they are set with a null target. Their values would otherwise
        // carry over between tests in one JVM.
        running.set(null, false);
        canOperate.set(null, true);
    }

    private void until(BooleanSupplier done) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, then asserts. If the condition never held,
        // the failure prints every Unity message.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.waitFor(50);
        }
        assertTrue(UnityPlayer.messages.toString(), done.getAsBoolean());
    }

    private void heard(String message) throws Exception {
        // The match is on a prefix, so heard("OnSDKCallback(loginError)") matches that callback
        // whatever follows it.
        until(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("(sdk_callback)." + message)));
    }

    @Test
    public void loginGoesThroughYhtThenLogoutAndSwitchLogInAgain() throws Exception {
        host.unity("login");
        host.command("tap btn_index_quick_login");
        heard("OnAuthSuc");
        String msg = lastUnityMessage();
        // For "(sdk_callback).OnAuthSuc({...})", the search from index 5 skips the opening paren
        // at index 0 and finds the argument's paren. The substring then drops that paren and the
        // final ")" to leave the JSON.
        JSONObject auth = new JSONObject(msg.substring(msg.indexOf('(', 5) + 1, msg.length() - 1));
        // The sign must equal the token the UniSDK holds, and the same username must be stored as
        // the push account.
        assertEquals(com.dorvafen.unisdk.UniSDK.getInstance().getYhtTokenData().getToken(), auth.getString("sign"));
        assertTrue(auth.getString("username").endsWith(".5170") && auth.getLong("time") > 0);
        assertEquals(auth.getString("username"), game.getSharedPreferences("MFPushUserInfo", 0).getString("account", null));
        assertSame(game, host.top());

        UnityPlayer.messages.clear();
        host.unity("logout");
        // Logout answers at once with exactly one callback.
        assertEquals("[(sdk_callback).OnSDKLogout()]", UnityPlayer.messages.toString());
        host.waitFor(1600); // the platform takes one call in 1.5 s
        host.unity("switchAccount");
        assertTrue(host.top() instanceof AGPAlreadyLoginActivity);
        host.command("tap btn_alreadylogin_enter");
        heard("OnAuthSuc");
        // Index 0 is the first logout, so switching accounts sends its own logout before the new
        // login.
        assertEquals("(sdk_callback).OnSDKLogout()", UnityPlayer.messages.get(1));
    }

    @Test
    public void refusedLoginIsReported() throws Exception {
        host.unity("login");
        host.command("tap btn_index_account_login");
        host.command("type et_accountlogin_username nobody@example.com");
        host.command("type et_accountlogin_password wrong");
        host.command("tap btn_accountlogin_submit");
        // A wrong password is reported as loginError, not as an auth success.
        heard("OnSDKCallback(loginError)");
    }

    @Test
    public void unpaidStoreOrderIsReportedAndEnterGameResendsStoredOrders() throws Exception {
        host.unity("login");
        host.command("tap ib_index_googleplus");
        host.command("grant");
        heard("OnAuthSuc");
        host.waitFor(1600);
        host.unity("pay", "{\"productId\":\"p1\",\"productName\":\"Gems\",\"price\":30,\"buyNum\":1,\"coinNum\":30,"
                + "\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":3,\"vip\":\"0\",\"extension\":\"cp1\"}");
        // This purchase ends in payError, and the game activity is still on top afterwards.
        heard("OnSDKCallback(payError)");
        assertSame(game, host.top());

        // an order paid earlier whose notice never reached the pay server
        ContentValues order = new ContentValues();
        for (String field : new String[] {MyCardIAPConstants.FIELD_AMOUNT, MyCardIAPConstants.FIELD_MYCARD_TRADE_NO, MyCardIAPConstants.FIELD_FAC_TRADE_SEQ,
                MyCardIAPConstants.FIELD_CURRENCY, MyCardIAPConstants.FIELD_MYCARD_TYPE, MyCardIAPConstants.FIELD_PROMO_CODE, MyCardIAPConstants.FIELD_PAY_RESULT,
                MyCardIAPConstants.FIELD_PAYMENT_TYPE, MyCardIAPConstants.FIELD_RETURN_CODE, MyCardIAPConstants.FIELD_RETURN_MSG}) {
            order.put(field, "3");
        }
        // A nanoTime auth code makes the row unique, so the notice below can be matched to this
        // order.
        order.put(MyCardIAPConstants.FIELD_AUTH_CODE, "AUTH" + System.nanoTime());
        new MyCardIAPManager(game).tableReplace(MyCardIAPConstants.TABLE_NAME_INFO, null, order);
        List<String> notices = new CopyOnWriteArrayList<>();
        // Records each request's query string and answers "success", whose 7 bytes match the
        // declared length.
        HttpServer pay = HttpServer.create(new InetSocketAddress("127.0.0.1", 18092), 0);
        pay.createContext("/", x -> {
            notices.add(x.getRequestURI().getQuery());
            x.sendResponseHeaders(200, 7);
            x.getResponseBody().write("success".getBytes());
            x.close();
        });
        pay.start();
        try {
            // Per the test name, this submit stands for entering the game and should resend the
            // stored order to the pay server.
            host.unity("submitGameData", "{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverID\":1,\"serverName\":\"S1\",\"moneyNum\":5}");
            until(() -> !notices.isEmpty());
        } finally {
            // Stopping with no delay frees the port even when the wait failed.
            pay.stop(0);
        }
        // The first notice's query must carry the stored auth code. The query itself is the
        // failure message.
        assertTrue(notices.get(0), notices.get(0).contains(order.getAsString(MyCardIAPConstants.FIELD_AUTH_CODE)));
    }

    @Test
    public void facebookShareResultReachesTheShareCallback() throws Exception {
        List<String> shares = new CopyOnWriteArrayList<>();
        OnAGSShareCallback sdk = AGSHelper.onAGSShareCallback;
        // Wraps the SDK's own callback, so its handling still runs while the test records the
        // channel and code.
        AGSHelper.onAGSShareCallback = (channel, code, msg) -> {
            shares.add(channel + " " + code);
            sdk.onShare(channel, code, msg);
        };
        host.unity("share", "Title", "Hello", "http://127.0.0.1/game");
        // Taps the dialog's positive button to confirm the share.
        host.command("tap button1");
        // Expects exactly one report: channel 3, Facebook, with code 0 for success.
        assertEquals("[3 0]", shares.toString());
    }

    @Test
    public void platformCallsTheGameMakesOnAGPManager() throws Exception {
        host.unity("login");
        host.command("tap ib_index_googleplus");
        host.command("grant");
        heard("OnAuthSuc");
        host.waitFor(1600);
        // Runs after the login and the 1.6 s wait, since calls within 1.5 s of the last one are
        // not taken.
        host.unity("AGPManager.openUserCenter");
        assertTrue(host.top() instanceof com.norlavex.platform.usercenter.AGPUserCenterActivity);
        host.waitFor(500); // the account query's progress dialog goes first
        host.command("back");
        host.waitFor(1600);
        host.unity("AGPManager.eglsSwitchAccount");
        assertTrue(host.top() instanceof AGPAlreadyLoginActivity);
        host.command("back");
        host.unity("AGPManager.setInformationSecurityMode", "true");
        // With information security mode on, share opens nothing and the game stays on top.
        host.unity("share", "Title", "Hello", "http://127.0.0.1/game");
        assertSame(game, host.top());
        host.unity("AGPManager.setInformationSecurityMode", "false");
        host.waitFor(1600);
        java.io.File picture = new java.io.File(game.getFilesDir(), "share.png");
        picture.createNewFile();
        host.unity("AGPManager.openLINEShare", "http://127.0.0.1/game", "Hello", picture.getPath(), "game://open");
        assertEquals("line://msg/image/" + picture.getPath(), host.opened.get(host.opened.size() - 1).getDataString());
        assertEquals(null, AGPManager.getAGPIgawHelper()); // IGAWorks is region kr's only
    }
}
