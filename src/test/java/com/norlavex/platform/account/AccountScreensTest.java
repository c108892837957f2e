/*
 * Drives the platform's account screens end to end. Each test starts a login through
 * AGPManager.eglsLogin with a listener that records every callback as a line in heard, then taps
 * and types into views named by their resource names. Results are checked against the token and
 * uid NativeManager reports and against the LAST player row in the local database. Reflection
 * helpers choose the passport policy region and reset static flags, waitUntil polls for
 * asynchronous results, and sent reads verification codes and new passwords from an outbox text
 * file. @Before grants the pending permissions and allows overlays, and @After tears AGPManager
 * down so the next test starts again.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.AccountStore;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.talnenia.fox.AppTest;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/** The platform's login, register and password screens and their permission prompts, through the passport stand-in. */
public class AccountScreensTest extends AppTest {
    /**
     * Every listener callback appends one line here, in order. last() reads the newest line, and a
     * test clears the list when an earlier success could satisfy a later wait.
     */
    private final List<String> heard = new ArrayList<>();
    private final AGPLoginProcessListener listener = new AGPLoginProcessListener() {
        // Lines read "code token uid". With a null token and uid, string concatenation writes
        // "null", which is why failures read like "2 null null".
        public void onLoginProcess(int code, String token, String uid, String msg) {
            heard.add(code + " " + token + " " + uid);
        }

        public void onTokenFailure() {
            heard.add("token failure");
        }

        public void onLoginCancel() {
            heard.add("cancel");
        }
    };
    /**
     * Suffix of at most eight digits taken from the nanosecond clock, so each run uses account
     * names, mail addresses and a mobile number that an earlier run has likely not registered.
     */
    private final String id = Long.toString(System.nanoTime() % 100000000L);

    @Before
    public void initPlatform() throws Exception {
        // Grants whatever permission prompt the game raised at start, then waits so the work that
        // follows has run before any test taps a screen.
        host.command("grant");
        host.waitFor(1000);
        // Overlays count as allowed here. Only the legacy register test turns this off to reach
        // its overlay prompt.
        ShadowSettings.setCanDrawOverlays(true);
        AGPDebugUtil.setPrint(true);
    }

    @After
    public void endPlatform() throws Exception {
        // Both the manager state and the service's isRunning flag are static and would otherwise
        // carry into the next test.
        AGPManager.onDestory();
        set(AGPNetworkCommunicationService.class, null, "isRunning", false);
        AGPDebugUtil.setPrint(false);
    }

    /** The game's login() as AGPManager takes it (the debounce of an earlier call is over). */
    private void login(boolean auto) throws Exception {
        set(AGPManager.class, null, "isCanOperate", true);
        // With isCanOperate forced true just above, this call runs even when a previous step
        // called it moments ago. settle lets the first screen open before the caller taps
        // anything.
        AGPManager.eglsLogin(auto, listener);
        host.settle();
    }

    /**
     * Writes a field declared on cls itself, not an inherited one. target is null for static
     * fields, and setAccessible lets private fields be written.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Stores the region's ordinal, not the enum, in the store's passportPolicy field, so the
     * screens opened afterwards in this test follow that region.
     */
    private static void policy(Region region) throws Exception {
        set(AccountStore.class, PlatformConfig.getInstance().getAccountStore(), "passportPolicy", region.ordinal());
    }

    /**
     * Polls at most 50 times with a wait of 100 between checks, then gives up without failing. The
     * assertions that follow report whatever state it stopped on.
     */
    private void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.waitFor(100);
        }
    }

    private String last() {
        // Returns an empty string rather than null when nothing was heard, so the startsWith and
        // equals checks in wait conditions never throw.
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }

    /** What the stand-in sent ("code" or "new password") to that address, from its outbox. */
    private static String sent(String what, String address) throws Exception {
        String out = System.getenv("EGLSSDK_OUTBOX") != null ? System.getenv("EGLSSDK_OUTBOX") : "target/eglssdk-outbox.txt";
        String prefix = "[eglssdk] " + what + " for " + address + ": ";
        String found = null;
        // Reads the whole file and keeps the last matching line, so after a second request to the
        // same address the newest value wins. Returns null if no line matched.
        for (String line : Files.readAllLines(Paths.get(out))) {
            found = line.startsWith(prefix) ? line.substring(prefix.length()) : found;
        }
        return found;
    }

    private static String key() {
        return PlatformConfig.getInstance().getAccountStore().getEncryptKey();
    }

    /** The LAST player's column, as the next start reads it. */
    private String lastPlayer(String column) {
        // Opens its own manager on the game context and closes both cursor and manager before
        // returning. The result is null when the query yields no row.
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        Cursor c = db.queryPlayerWithLast();
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        db.close();
        return value;
    }

    /** The game heard the token and uid the stand-in issued, the screens closed, the rows were left. */
    private void assertLoggedIn(LoginType type) throws Exception {
        // Success requires both a heard code of 0 and the screens closed back to the game. Because
        // waitUntil never fails, the asserts below show which of the two did not happen.
        waitUntil(() -> last().startsWith("0 ") && host.top() == game);
        String uid = NativeManager.getLoginPassportAccountId();
        assertEquals("0 " + NativeManager.getLoginToken() + " " + uid, last());
        assertSame(game, host.top());
        // account_type holds the LoginType ordinal as text, hence the comparison with ordinal +
        // "".
        assertEquals(type.ordinal() + "", lastPlayer("account_type"));
        assertEquals(uid, lastPlayer("egls_uid"));
        assertEquals(NativeManager.getLoginToken(), lastPlayer("egls_token"));
        // No event handed to the tracker may contain the login token.
        for (String event : tracked()) {
            assertFalse(event, event.contains(NativeManager.getLoginToken()));
        }
    }

    /** The events the tracker was handed. */
    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        // Tracker calls are recognised by log lines containing trackEvent(). The list is empty
        // when none were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("trackEvent()")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void chooserClosesLogsInAGuestAndGatesKoreaOnTheAgreements() throws Exception {
        // Default region: the account-login query fails without a session, returning lands on the
        // chooser, and closing the chooser reports a cancel.
        login(false);
        host.command("tap btn_index_account_login");
        NativeManager.queryAccount(); // no session: the query fails
        waitUntil(() -> !heard.isEmpty());
        // LOGIN_FAIL's ordinal with a null token and uid is how the listener formats the failed
        // query.
        assertEquals(ResultCode.LOGIN_FAIL.ordinal() + " null null", last());
        host.command("tap btn_accountlogin_return");
        assertTrue(host.top() instanceof AGPIndexActivity);
        host.command("tap btn_index_close");
        assertEquals("cancel", last());
        assertSame(game, host.top());

        // Under the Korea policy, with both agreement flags cleared, the account-login row stays
        // hidden until both check boxes are tapped.
        policy(Region.kr);
        set(AGPIndexActivity.class, null, "isCheckedAgreement", false);
        set(AGPIndexActivity.class, null, "isCheckedIntelligence", false);
        login(false);
        assertEquals(View.GONE, host.view("ll_index_account_login").getVisibility());
        host.command("tap tv_index_agreement_link");
        assertTrue(host.top() instanceof AGPAgreementActivity);
        host.command("tap btn_agreement_return");
        host.command("tap tv_index_intelligence_link");
        assertTrue(host.top() instanceof AGPIntelligenceActivity);
        host.command("tap btn_intelligence_return");
        host.command("tap ib_index_agreement_check");
        host.command("tap ib_index_intelligence_check");
        assertEquals(View.VISIBLE, host.view("ll_index_account_login").getVisibility());
        host.command("back");

        // Under the Taiwan policy a quick login succeeds, and the tracker receives at least one
        // event, none of which may hold the token.
        policy(Region.tw);
        login(false);
        host.command("tap btn_index_quick_login");
        assertLoggedIn(LoginType.Quick);
        assertFalse(tracked().isEmpty());
    }

    @Test
    public void chooserAsksForAccountsBeforeGoogleAndSignsInWithGoogleOrFacebook() throws Exception {
        login(false);
        // The first attempt is denied, and the dialog's 确定 button returns to the chooser without a
        // login. The second attempt is granted and logs in through the GooglePlus channel, whose
        // passport account names start with google_.
        host.command("tap ll_index_channel_googleplus");
        host.command("deny");
        host.command("tap 确定");
        assertTrue(host.top() instanceof AGPIndexActivity);
        host.command("tap ll_index_channel_googleplus");
        host.command("grant");
        assertLoggedIn(LoginType.GooglePlus);
        assertEquals("google_", NativeManager.getLoginPassportAccount().substring(0, 7));

        // Clearing the LAST row means this login shows the chooser with its channel buttons again
        // rather than the saved account.
        new AgpDatabaseManager(game).lastClear();
        login(false);
        host.command("tap ll_index_channel_facebook");
        // The typed name is unique to this run, and button1 is the dialog's positive button that
        // confirms it.
        host.command("type edit fb" + id);
        host.command("tap button1");
        assertLoggedIn(LoginType.Facebook);

        // auto login, signed out of Facebook: its sign-in cancelled, back on the empty screen cancels
        LoginManager.getInstance().logOut();
        login(true);
        // button2 is the dialog's negative button.
        host.command("tap button2");
        host.command("back");
        assertEquals("cancel", last());
        assertSame(game, host.top());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenReturnsByTokenOrFromTheList() throws Exception {
        // Registers a password account up front, then a quick login saves a guest, so the saved
        // list later holds both.
        NativeManager.registerAccount("p" + id, "secret");
        login(false);
        host.command("tap btn_index_quick_login");
        assertLoggedIn(LoginType.Quick);

        // returning, another account: the password screen
        login(false);
        // The other-account button opens a panel that the close button hides again. Reopening it
        // and picking the egls entry leads to the password screen.
        host.command("tap btn_alreadylogin_otheraccount");
        host.command("tap btn_alreadylogin_close");
        assertEquals(View.GONE, host.view("ll_alreadylogin_otheraccount").getVisibility());
        host.command("tap btn_alreadylogin_otheraccount");
        host.command("tap ib_alreadylogin_egls");
        host.command("type et_accountlogin_username p" + id);
        host.command("type et_accountlogin_password wrong");
        host.command("tap btn_accountlogin_submit");
        // A wrong password reports code 2 with a null token and uid, and the password screen stays
        // open for another try.
        waitUntil(() -> last().startsWith("2 "));
        assertEquals("2 null null", last());
        assertTrue(host.top() instanceof AGPAccountLoginActivity);
        host.command("type et_accountlogin_password secret");
        host.command("tap btn_accountlogin_submit");
        assertLoggedIn(LoginType.EGLS);
        // The username is stored encrypted with the account store's key, so encrypting the same
        // name and comparing checks the stored value.
        assertEquals(PermissionUtils.encrypt(key(), "p" + id), lastPlayer("user_account"));
        String egls = NativeManager.getLoginPassportAccountId();

        // the saved account logs in at once with its token
        heard.clear();
        login(true);
        assertLoggedIn(LoginType.EGLS);
        // The same passport id as the password login shows that the saved token was used, not the
        // guest.
        assertEquals(egls, NativeManager.getLoginPassportAccountId());

        // the password changed elsewhere: the stored token fails, the game is told
        NativeManager.changePassword("secret", "secret2");
        // Gives the password change time to finish before the next auto login tries the stored
        // token.
        host.waitFor(300);
        login(true);
        waitUntil(() -> last().equals("token failure") && host.top() == game);
        assertEquals("token failure", last());
        assertSame(game, host.top());

        // after a failure the next login shows the saved accounts: the guest from the list
        login(true);
        assertTrue(host.top() instanceof AGPAlreadyLoginActivity);
        host.command("tap ib_alreadylogin_dropdown");
        // Index 1 in the saved list picks the guest. Index 0 holds the password account, as the
        // adapter check below shows.
        host.command("tap lv_alreadylogin_account 1");
        assertLoggedIn(LoginType.Quick);
        login(false);
        host.command("tap ib_alreadylogin_dropdown");
        ListView saved = (ListView) host.view("lv_alreadylogin_account");
        // Items are maps, and showAccount holds the name in clear.
        assertEquals("p" + id, ((Map<?, ?>) saved.getAdapter().getItem(0)).get("showAccount"));
    }

    @Test
    public void registerByMailThenTheForgottenPasswordIsResetByMail() throws Exception {
        // The mail address is unique to this run, so registration does not meet an account left by
        // an earlier run.
        String mail = "m" + id + "@example.com";
        login(false);
        host.command("tap btn_index_register");
        NativeManager.queryAccount(); // no session: the query fails
        waitUntil(() -> !heard.isEmpty());
        assertEquals(ResultCode.LOGIN_FAIL.ordinal() + " null null", last());
        host.command("type et_newaccount_input_first " + mail);
        host.command("tap btn_newaccount_get_verifycode");
        host.waitFor(300);
        // The code is read from the outbox after a short wait for the request to be written.
        host.command("type et_newaccount_input_second " + sent("code", mail));
        host.command("type et_newaccount_input_third secret");
        host.command("tap cb_newaccount_agreement");
        host.command("tap btn_newaccount_confirm");
        assertLoggedIn(LoginType.EGLS);
        // Mail registration stores the address, encrypted, in extra_2, while the mobile binding
        // below uses extra_1.
        assertEquals(PermissionUtils.encrypt(key(), mail), lastPlayer("extra_2"));

        login(false);
        host.command("tap btn_alreadylogin_otheraccount");
        host.command("tap ib_alreadylogin_egls");
        host.command("tap btn_accountlogin_forget");
        host.command("tap ll_forget_email");
        host.command("type et_forgetemail_input " + mail);
        host.command("tap btn_forgetemail_next");
        host.waitFor(300);
        // The same input field takes the mail first and then the code. sent returns the newest
        // code, the one this second request produced.
        host.command("type et_forgetemail_input " + sent("code", mail));
        host.command("tap btn_forgetemail_next");
        host.waitFor(300);
        assertEquals(View.VISIBLE, host.view("tv_forgetemail_finish").getVisibility());
        // After the reset, the saved row's user_password is empty.
        assertEquals("", lastPlayer("user_password"));
        host.command("tap btn_forgetemail_next");
        host.command("back");
        host.command("type et_accountlogin_username " + mail);
        // Logs in with the new password the outbox recorded for this address.
        host.command("type et_accountlogin_password " + sent("new password", mail));
        host.command("tap btn_accountlogin_submit");
        assertLoggedIn(LoginType.EGLS);
    }

    @Test
    public void aGuestBindsAMobileThenResetsByMobileOrAsksCustomerService() throws Exception {
        // China policy: a guest binds a mobile through the new-account screen, which turns the
        // LAST row into an EGLS account with the mobile encrypted in extra_1.
        policy(Region.cn);
        String mobile = "139" + id;
        login(false);
        host.command("tap btn_index_quick_login");
        assertLoggedIn(LoginType.Quick);
        // The screen is started directly from the game, with the Bind ordinal as the operationCode
        // extra, instead of being reached through the chooser.
        game.startActivity(new Intent(game, AGPNewAccountActivity.class).putExtra("operationCode", AccountEvent.Bind.ordinal()));
        host.settle();
        host.command("type et_newaccount_input_first " + mobile);
        host.command("tap btn_newaccount_get_verifycode");
        host.waitFor(300);
        host.command("type et_newaccount_input_second " + sent("code", mobile));
        host.command("type et_newaccount_input_third secret");
        host.command("tap cb_newaccount_agreement");
        host.command("tap btn_newaccount_confirm");
        host.waitFor(300);
        assertSame(game, host.top());
        assertEquals(LoginType.EGLS.ordinal() + "", lastPlayer("account_type"));
        assertEquals(PermissionUtils.encrypt(key(), mobile), lastPlayer("extra_1"));

        login(false);
        host.command("tap btn_alreadylogin_otheraccount");
        host.command("tap ib_alreadylogin_egls");
        host.command("tap btn_accountlogin_forget");
        host.command("tap ll_forget_mobile");
        host.command("type et_forgetmobile_input " + mobile);
        host.command("tap btn_forgetmobile_next");
        host.waitFor(300);
        host.command("type et_forgetmobile_input " + sent("code", mobile));
        host.command("tap btn_forgetmobile_next");
        host.waitFor(300);
        assertEquals(View.VISIBLE, host.view("tv_forgetmobile_finish").getVisibility());
        host.command("tap btn_forgetmobile_next");

        // The customer-service page's phone and mail entries open a dial intent and a sendto
        // intent, in that order, as host.opened records them.
        host.command("tap ll_forget_customer");
        host.command("tap tv_forgetcustomer_phone");
        host.command("tap tv_forgetcustomer_email");
        assertEquals(Intent.ACTION_DIAL, host.opened.get(0).getAction());
        assertEquals(Intent.ACTION_SENDTO, host.opened.get(1).getAction());
    }

    @Test
    public void legacyMailRegisterLogsInAndTheOverlayPromptEndsIt() throws Exception {
        // Overlays are refused here so the overlay prompt appears after registering. Tapping 取消
        // and then 确定 closes it.
        ShadowSettings.setCanDrawOverlays(false);
        String mail = "r" + id + "@example.com";
        // The legacy register screen is opened directly, so the listener is set on AGPManager by
        // hand instead of through eglsLogin.
        host.command("open " + AGPRegisterActivity.class.getName());
        AGPManager.agpLoginListener = listener;
        host.command("type et_register_account " + mail);
        host.command("type et_register_password secret");
        host.command("type et_register_confirm secret");
        host.command("tap btn_register_submit");
        waitUntil(() -> last().startsWith("0 "));
        host.command("tap 取消");
        host.command("tap 确定");
        assertLoggedIn(LoginType.EGLS);
    }
}
