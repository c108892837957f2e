/*
 * Registers e-mail and mobile accounts through NativeManager with codes read from the passport's
 * outbox file, then logs in through the login screens and drives the user center. The tests cover
 * the shown account fields; the security, change-password, bind e-mail, bind mobile and
 * bind-Google screens; and the recharge record list. They also check that a password reset made
 * elsewhere ends the login with an OnSDKLogout message to Unity. A login counts as done when the
 * last Unity message contains OnAuthSuc. Each test starts YhtServer, opens AGPManager's pause flag
 * and grants permissions; the teardown undoes them.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.dorvafen.yht.YhtServer;
import com.talnenia.fox.AppTest;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The user center and its screens, logged in through the login screens, on the passport stand-in. */
public class UserCenterTest extends AppTest {

    @Before
    public void initPlatform() throws Exception {
        YhtServer.start(game);
        // the platform's 1.5 s debounce of login calls ends with the process
        set(AGPManager.class, "isCanOperate", true);
        // Reports drawing over other apps as allowed.
        ShadowSettings.setCanDrawOverlays(true);
        host.command("grant");
        // Waits out the 1.5 s pause so the first login call is taken.
        host.waitFor(1500);
    }

    @After
    public void endPlatform() throws Exception {
        AGPManager.onDestory();
        set(AGPNetworkCommunicationService.class, "isRunning", false);
        YhtServer.stop();
    }

    /**
     * Sets a static field, private or not; the target is null because the field is static.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void until(Callable<Boolean> done) throws Exception {
        // Polls every 100 ms for at most 50 rounds, about 5 s, and returns without failing;
        // callers assert afterwards or rely on the next step.
        for (int i = 0; i < 50 && !done.call(); i++) {
            host.waitFor(100);
        }
    }

    private static boolean loggedIn() {
        // String.valueOf turns a missing last message into the text null, so no Unity message yet
        // counts as not logged in.
        return String.valueOf(lastUnityMessage()).contains("OnAuthSuc");
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** The last code the passport stand-in sent to the address, from its outbox. */
    private static String code(String address) throws Exception {
        // Reads the whole outbox on each call and keeps the code of the last matching line. A
        // missing file or no match gives null, and two codes sent to one address give the second.
        String file = System.getenv("EGLSSDK_OUTBOX"), code = null;
        java.nio.file.Path outbox = Paths.get(file != null ? file : "target/eglssdk-outbox.txt");
        for (String line : Files.exists(outbox) ? Files.readAllLines(outbox) : java.util.List.<String>of()) {
            code = line.startsWith("[eglssdk] code for " + address + ": ") ? line.substring(line.lastIndexOf(' ') + 1) : code;
        }
        return code;
    }

    /** Runs the step that sends a code to the address, and gives the new code. */
    private String send(String address, Callable<?> step) throws Exception {
        // The old code, null for a new address, lets until wait for a different one, since the
        // outbox keeps every earlier line.
        String old = code(address);
        step.call();
        until(() -> !Objects.equals(code(address), old));
        return code(address);
    }

    /** A new account (e-mail or mobile) registered with the code sent, logged in on the password screen. */
    private void login(String account, String password) throws Exception {
        register(account, password);
        host.command("unity login");
        host.command("tap btn_index_account_login");
        host.command("type et_accountlogin_username " + account);
        host.command("type et_accountlogin_password " + password);
        host.command("tap btn_accountlogin_submit");
        until(() -> loggedIn());
    }

    private void register(String account, String password) throws Exception {
        // An account with @ is taken as e-mail; anything else, such as a phone number, as mobile.
        boolean mail = account.contains("@");
        String code = send(account, () -> {
            if (mail) NativeManager.sendMailRegisterAuthCode(account); else NativeManager.sendMobileRegisterAuthCode(account);
            return null;
        });
        if (mail) NativeManager.registerMail(account, password, code); else NativeManager.registerMobile(account, password, code);
        // A short wait so the registration is done before the login screens use the account.
        host.waitFor(300);
    }

    private void openUserCenter() throws Exception {
        AGPManager.openUserCenter();
        host.settle();
        // The uid field fills once the account data has loaded; the field reads that follow depend
        // on it.
        until(() -> text("tv_usercenter_uid").length() > 0);
    }

    @Test
    public void userCenterShowsTheAccountOpensItsLinksAndReportsAnExpiredLogin() throws Exception {
        // no player stored yet: the screen still opens
        AGPManager.openUserCenter();
        host.settle();
        assertTrue(host.top() instanceof AGPUserCenterActivity);
        host.command("back");
        login("uc8@example.com", "secret1");
        openUserCenter();
        String uid = NativeManager.getLoginPassportAccountId();
        // The account line is DEMOPLAY, a space and the passport account id.
        assertEquals("DEMOPLAY " + uid, text("tv_usercenter_account"));
        assertEquals(uid, text("tv_usercenter_uid"));
        // Registration time in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text("tv_usercenter_registertime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(NativeManager.getAccountDeviceId(), text("tv_usercenter_devicenumber"));
        assertEquals("uc8@example.com", text("tv_usercenter_bindemail"));

        host.command("tap ll_usercenter_security");
        assertTrue(host.top() instanceof AGPSecurityActivity);
        host.command("back");
        host.command("tap ll_usercenter_record");
        // This account has no orders, so the record screen closes back to the user center with a
        // toast.
        until(() -> host.top() instanceof AGPUserCenterActivity);
        assertEquals("暂无充值记录", ShadowToast.getTextOfLatestToast());

        // the password is reset from another device: the login here has expired
        String code = send("uc8@example.com", () -> {
            NativeManager.sendPasswordResetAuthCode("uc8@example.com", "mail");
            return null;
        });
        // The reset ends this device's login, so the next openUserCenter leads to OnSDKLogout
        // being sent to Unity.
        NativeManager.resetPasswordMail("uc8@example.com", code);
        host.command("back");
        AGPManager.openUserCenter();
        until(() -> "(sdk_callback).OnSDKLogout()".equals(lastUnityMessage()));
        assertEquals("(sdk_callback).OnSDKLogout()", lastUnityMessage());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginTakesTheNew() throws Exception {
        login("uc9@example.com", "secret1");
        openUserCenter();
        host.command("tap ll_usercenter_security");
        host.command("tap ll_security_modify");
        host.command("type et_modify_old_password secret0");
        host.command("type et_modify_new_password secret2");
        host.command("type et_modify_confirm_password secret2");
        host.command("tap btn_modify_submit");
        // A wrong old password gets a toast and leaves the screen open. Only the old field is
        // typed again; new and confirm keep their text.
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        host.command("type et_modify_old_password secret1");
        host.command("tap btn_modify_submit");
        // A successful change returns to the game and logs out.
        until(() -> host.top() == game);
        assertEquals("(sdk_callback).OnSDKLogout()", lastUnityMessage());
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        Cursor last = db.queryPlayerWithLast();
        // The last player row survives the logout; the next login opens on the already-logged-in
        // screen.
        assertTrue(last.moveToFirst());
        last.close();
        db.close();

        // Waits out the 1.5 s pause before logging in again.
        host.waitFor(1600);
        host.command("unity login");
        host.command("tap btn_alreadylogin_otheraccount");
        host.command("tap ib_alreadylogin_egls");
        host.command("type et_accountlogin_username uc9@example.com");
        host.command("type et_accountlogin_password secret2");
        host.command("tap btn_accountlogin_submit");
        until(() -> loggedIn());
        assertTrue(loggedIn());
    }

    @Test
    public void bindEmailAndMobileTakeTheCodeSentAndRefuseATakenAddress() throws Exception {
        // This address is registered to another account first, so binding it must be refused.
        register("uc10a@example.com", "secret1");
        // The login is on a mobile account, so its e-mail is still unbound.
        login("0911000010", "secret1");
        openUserCenter();
        host.command("tap btn_usercenter_bindemail");
        host.command("type et_bindemail_input uc10a@example.com");
        host.command("tap btn_bindemail_next");
        until(() -> "uc10a@example.com已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("uc10a@example.com已被使用", ShadowToast.getTextOfLatestToast());
        String code = send("uc10@example.com", () -> {
            host.command("type et_bindemail_input uc10@example.com");
            // Typing the new address and pressing next sends the code; performClick's result is
            // returned only because the Callable needs a value.
            return host.view("btn_bindemail_next").performClick();
        });
        host.command("type et_bindemail_input " + code);
        host.command("tap btn_bindemail_next");
        // The same next button runs all steps: address, code, then a last tap once its label
        // changes, which returns to the user center.
        until(() -> text("btn_bindemail_next").equals("完成"));
        host.command("tap btn_bindemail_next");
        until(() -> text("tv_usercenter_bindemail").equals("uc10@example.com"));
        assertEquals("uc10@example.com", text("tv_usercenter_bindemail"));
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        Cursor last = db.queryPlayerWithLast();
        last.moveToFirst();
        // Bound addresses are stored encrypted in the player row, the e-mail in extra_2 and the
        // mobile in extra_1, both decrypted with the account store's key.
        String key = PlatformConfig.getInstance().getAccountStore().getEncryptKey();
        assertEquals("uc10@example.com", PermissionUtils.decrypt(key, last.getString(last.getColumnIndex("extra_2"))));

        // bind mobile, as a cn build's user center opens it
        host.command("open " + AGPBindMobileActivity.class.getName());
        code = send("0911000011", () -> {
            host.command("type et_bindmobile_input 0911000011");
            return host.view("btn_bindmobile_next").performClick();
        });
        host.command("type et_bindmobile_input " + code);
        host.command("tap btn_bindmobile_next");
        until(() -> text("btn_bindmobile_next").equals("完成"));
        assertEquals("0911000011", NativeManager.getAccountMobile());
        host.command("tap btn_bindmobile_return");
        // Closing with return gives BindMobileSuccess as the result code.
        assertEquals(AccountEvent.BindMobileSuccess.ordinal(), shadowOf(host.closed.get(host.closed.size() - 1)).getResultCode());
        // Closed and queried again, since the old cursor holds the row as read before the mobile
        // bind.
        last.close();
        last = db.queryPlayerWithLast();
        last.moveToFirst();
        assertEquals("0911000011", PermissionUtils.decrypt(key, last.getString(last.getColumnIndex("extra_1"))));
        last.close();
        db.close();
    }

    @Test
    public void guestBoundToGoogleKeepsItsUidAndTheNextGoogleLoginFindsIt() throws Exception {
        // A Google account on the device for the bind and the later Google login to use.
        shadowOf(AccountManager.get(game)).addAccount(new Account("uc11@gmail.com", "com.google"));
        host.command("unity login");
        host.command("tap btn_index_quick_login");
        until(() -> loggedIn());
        // Cleared so the loggedIn wait below needs the Google login's own OnAuthSuc, not the
        // guest's.
        UnityPlayer.messages.clear();
        String guest = NativeManager.getLoginPassportAccountId();
        host.command("open " + AGPBindAccountActivity.class.getName());
        host.command("tap ib_bindaccount_googleplus");
        host.command("grant");
        // The bind ends back on the game.
        until(() -> host.top() == game);
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        Cursor last = db.queryPlayerWithLast();
        assertTrue(last.moveToFirst());
        // The last player's account type becomes GooglePlus while its egls_uid stays the guest's
        // uid.
        assertEquals(LoginType.GooglePlus.ordinal() + "", last.getString(last.getColumnIndex("account_type")));
        assertEquals(guest, last.getString(last.getColumnIndex("egls_uid")));
        last.close();
        db.close();

        host.command("unity logout");
        host.waitFor(1600);
        host.command("unity login");
        host.command("tap btn_alreadylogin_otheraccount");
        host.command("tap ib_alreadylogin_googleplus");
        until(() -> loggedIn());
        // The Google login's message carries the guest's uid as channel_username, so the bound
        // account is found.
        assertTrue(lastUnityMessage(), lastUnityMessage().contains("\"channel_username\":\"" + guest + "\""));
    }

    @Test
    public void rechargeRecordListsTheAccountsOrders() throws Exception {
        login("uc12@example.com", "secret1");
        // One Google order of 30 for this account, made directly through NativeManager, which the
        // record list must show alone.
        NativeManager.googlePay("uc12@example.com", "p12", "30", "cp12");
        host.waitFor(300);
        openUserCenter();
        host.command("tap ll_usercenter_record");
        // The list fills only after the records are fetched.
        until(() -> ((ListView) host.view("lv_rechargerecord_date")).getCount() > 0);
        ListView list = (ListView) host.view("lv_rechargerecord_date");
        assertSame(AGPRechargeRecordActivity.class, host.top().getClass());
        assertEquals(1, list.getCount());
        // Each list row is a Map: amount is the order amount as text, and id is not empty.
        assertEquals("30", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("amount"));
        assertNotEquals("", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("id"));
    }
}
