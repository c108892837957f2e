/*
 * Logs in from the account chooser, then drives AGPManager.eglsPay on channels 0 to 4. It checks
 * what the listener receives and which screens open. Channel 0 opens AGPPaymentActivity with its
 * Alipay and card buttons. Channels 1, 2 and 3 end on the PlayStore, MyCardSDK and IapPlugin
 * purchases, and channel 4 on an SdkActivity page. A payNext call on those classes lets the next
 * purchase go through, so a channel is run unpaid and then paid. PayNotifyServer runs around each
 * test, and AGPManager's static pause flag is reset by reflection before and after.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStore;
import com.nordaro.gpclientsdk.SdkActivity;
import com.norlavex.pay.PayNotifyServer;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.skplanet.dodo.IapPlugin;
import com.talnenia.fox.AppTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** The payment screens from the game's pay call (AGPManager.eglsPay), through the passport and store stand-ins. */
public class PaymentTest extends AppTest {
    /**
     * Role data eglsPay takes as a JSON string: server id, role id, role level and VIP level.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"roleId\":\"1\",\"roleLevel\":1,\"vipLevel\":0}";
    /**
     * Callback words in arrival order. It is a CopyOnWriteArrayList so until can read it while
     * callbacks append from another thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Turns each pay outcome into one word, so a whole run compares as one list, e.g. [cancel,
     * error, cancel, error].
     */
    private final AGPClientPayProcessListener listener = new AGPClientPayProcessListener() {
        public void onClientPayCancel() {
            results.add("cancel");
        }

        public void onClientPayError() {
            results.add("error");
        }

        public void onClientPayFinish() {
            results.add("finish");
        }
    };

    @Before
    public void startPayServer() throws Exception {
        PayNotifyServer.start();
        noPause();
    }

    /** The platform's pause between calls (login, pay, share) ends with the process: a fresh start has none. */
    private static void noPause() throws Exception {
        // isCanOperate is a private static flag, so reflection sets it; true lets the next call
        // through at once.
        java.lang.reflect.Field canOperate = AGPManager.class.getDeclaredField("isCanOperate");
        canOperate.setAccessible(true);
        canOperate.set(null, true);
    }

    @After
    public void endPlatform() throws Exception {
        PayNotifyServer.stop();
        // Resets the platform and the static isRunning flag so the next test's login starts as in
        // a new process.
        AGPManager.onDestory();
        java.lang.reflect.Field running = AGPNetworkCommunicationService.class.getDeclaredField("isRunning");
        running.setAccessible(true);
        running.set(null, false);
        // A pay call in this test may have closed the pause flag, so it is opened again for the
        // next test.
        noPause();
    }

    private void until(BooleanSupplier done) throws Exception {
        // Polls every 50 ms for at most 200 rounds, about 10 s, then fails the test if the
        // condition is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.waitFor(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The start, then a login from the chooser's button (guest, or Google), as the player does. */
    private void login(String button) throws Exception {
        host.command("grant");
        // Waits out the platform's 1.5 s pause before the login call.
        host.waitFor(1500);
        host.command("unity login");
        host.command("tap " + button);
        // Grants again after the tap, for any permission the chosen login asks for.
        host.command("grant");
        until(NativeManager::isLogin);
        host.waitFor(500);
    }

    /** The game's pay call, once the last one's pause is over; returns the screen it opened. */
    private Activity pay(int channel, String amount) throws Exception {
        // 1600 ms passes the 1.5 s pause that the previous login or pay call started, so this call
        // is taken.
        host.waitFor(1600);
        // Arguments in order: amount, product id, product name, extra data, channel, a flag, the
        // role JSON and the listener.
        AGPManager.eglsPay(amount, "gem_30", "Gems", "order", channel, true, ROLE, listener);
        host.settle();
        return host.top();
    }

    /** A screen of that type was opened (a screen that closed after opening another one may take it along). */
    private boolean opened(Class<?> type) {
        // A closed screen counts too, so the check holds whether or not the page is still open
        // when it is polled.
        return type.isInstance(host.top()) || host.closed.stream().anyMatch(type::isInstance);
    }

    @Test
    public void storeChannelsReportUnpaidAsCancelOrErrorAndPaidAsFinish() throws Exception {
        // Unpaid round: channel 1 gives cancel, 2 error, 3 cancel, and 4, its page closed by hand,
        // error.
        login("ll_index_channel_googleplus");
        pay(1, "30");
        pay(2, "30");
        pay(3, "30");
        // Channels 1 to 3 report on their own; the fourth needs its page closed by a tap, so it is
        // waited for separately.
        until(() -> results.size() == 3);
        pay(4, "30");
        until(() -> host.top() instanceof SdkActivity);
        host.command("tap ImageView"); // the GASH page closed
        assertEquals(List.of("cancel", "error", "cancel", "error"), results);

        // Each payNext arms the next purchase of its store, so it is called right before the
        // channel that uses it: 1 PlayStore, 2 MyCardSDK, 3 IapPlugin.
        PlayStore.payNext();
        pay(1, "30");
        until(() -> results.size() == 5);
        MyCardSDK.payNext();
        pay(2, "30");
        until(() -> results.size() == 6);
        IapPlugin.payNext();
        pay(3, "30");
        until(() -> results.size() == 7);
        pay(4, "30");
        until(() -> host.top() instanceof SdkActivity);
        SdkActivity page = (SdkActivity) host.top();
        // The page reports a payment with the token and order id it was opened with, read back
        // from its own intent, so the result matches this purchase.
        page.codeResult(page.getIntent().getStringExtra("TOKEN"), page.getIntent().getStringExtra("COID"), "RRN9", "0000");
        until(() -> results.size() == 8);
        // Indices 4 to 7 are the second, paid round, one finish per channel.
        assertEquals(List.of("finish", "finish", "finish", "finish"), results.subList(4, 8));
    }

    @Test
    public void eglsChannelOpensAlipayWebOrTheAlipayAppAndRefusesAnAmountNoCardOffers() throws Exception {
        login("ll_index_channel_googleplus");
        pay(0, "30");
        host.command("tap btn_payment_alipayweb");
        // The web flow may close the payment screen after opening the page, so opened also looks
        // in the closed list.
        until(() -> opened(AGPPaymentAlipayWebviewAcitivity.class));

        // with the Alipay app on the device: its order, and the app's answer shown
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Launcher");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity in the Alipay package makes the package manager report the app
        // as installed.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(alipay, main);
        pay(0, "30");
        // Counted before the tap so the wait below looks for exactly two new dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        host.command("tap btn_payment_alipay");
        until(() -> ShadowDialog.getShownDialogs().size() == shown + 2); // the progress dialog, then the app's answer
        host.command("tap 确定");
        // Confirming the app's answer closes the payment screen.
        until(() -> !(host.top() instanceof AGPPaymentActivity));

        // 7 is an amount the chosen card offers no denomination for: a toast, and the payment
        // screen stays open.
        pay(0, "7");
        host.command("tap btn_payment_card");
        host.command("tap ib_payment_jcard");
        assertEquals(game.getString(com.norlavex.platform.utils.ResourceIds.getStringId(game, "egls_agp_payment_warning_denomination")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof AGPPaymentActivity);

        // the Alipay button on a screen opened with no product: the warning, and the screen free again
        host.command("open " + AGPPaymentActivity.class.getName() + " amount=30");
        host.command("tap btn_payment_alipay");
        // Waits for the progress dialog the tap showed to close before reading the toast.
        until(() -> !AGPPaymentActivity.agpProgress.isShowing());
        assertEquals(game.getString(com.norlavex.platform.utils.ResourceIds.getStringId(game, "egls_agp_payment_warning_data")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prepaidCardSendsNumberAndPasswordAndShowsTheUnpaidAnswer() throws Exception {
        login("ll_index_channel_googleplus");
        AGPPaymentActivity payment = (AGPPaymentActivity) pay(0, "30");
        host.command("tap btn_payment_card");
        host.command("tap ib_payment_unicom");
        host.command("type et_paymentcard_number 88001234");
        host.command("type et_paymentcard_password 4321");
        host.command("tap btn_paymentcard_submit");
        // The passport message holds the card number once the card request has been sent.
        until(() -> NativeManager.getPassportMessage().contains("88001234"));
        host.waitFor(300); // the answer's dialog follows the broadcast
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.command("tap 确定");
        host.command("tap btn_paymentcard_return");
        // The card screen's return button closes it with UnicomPayCancel as its result, and the
        // payment screen is on top again.
        assertEquals(AccountEvent.UnicomPayCancel.ordinal(), shadowOf(host.closed.get(host.closed.size() - 1)).getResultCode());
        assertEquals(payment, host.top());

        // the connection is lost while a card is sent: the progress goes
        host.command("tap ib_payment_unicom");
        host.command("type et_paymentcard_number 88001234");
        host.command("type et_paymentcard_password 4321");
        host.command("tap btn_paymentcard_submit");
        // The platform's state broadcast is sent by hand with stateCode 2 while the card request
        // is in progress.
        game.sendBroadcast(new Intent("com.norlavex.platform.RECEIVER").putExtra("stateCode", 2));
        host.settle();
        assertFalse(AGPPaymentCardActivity.agpProgress.isShowing());
    }

    /** The last code the passport stand-in sent to the address (its outbox), or null. */
    private static String code(String address) {
        // The path comes from EGLSSDK_OUTBOX, else a file under target. A matching line starts
        // with the code prefix for the address, and the code is the text after the last space.
        String file = System.getenv("EGLSSDK_OUTBOX");
        try {
            // reduce keeps the last matching line, so once a newer code is written the older one
            // is not returned; no match gives null.
            return Files.readAllLines(Paths.get(file != null ? file : "target/eglssdk-outbox.txt")).stream()
                    .filter(l -> l.startsWith("[eglssdk] code for " + address + ": ")).reduce((x, y) -> y)
                    .map(l -> l.substring(l.lastIndexOf(' ') + 1)).orElse(null);
        } catch (java.io.IOException e) {
            // A file not yet written reads as no code.
            return null;
        }
    }

    @Test
    public void alipayWebRefusedForAnEndedLoginFreesTheScreen() throws Exception {
        host.command("grant");
        host.waitFor(1500);
        // The account is registered directly before the login screens use it.
        NativeManager.registerMail("pay35@example.com", "secret1", "");
        host.waitFor(300);
        host.command("unity login");
        host.command("tap btn_index_account_login");
        host.command("type et_accountlogin_username pay35@example.com");
        host.command("type et_accountlogin_password secret1");
        host.command("tap btn_accountlogin_submit");
        until(NativeManager::isLogin);
        pay(0, "30");
        // the password is reset on another device: this login has ended
        String old = code("pay35@example.com");
        NativeManager.sendPasswordResetAuthCode("pay35@example.com", "mail");
        until(() -> !java.util.Objects.equals(code("pay35@example.com"), old));
        NativeManager.resetPasswordMail("pay35@example.com", code("pay35@example.com"));
        host.waitFor(300);
        host.command("tap btn_payment_alipayweb");
        until(() -> !AGPPaymentActivity.agpProgress.isShowing());
        // After the refused order the web Alipay button is clickable again.
        assertTrue(host.view("btn_payment_alipayweb").isClickable());
    }

    @Test
    public void aGuestBindsFirstAndTheAlipayTopUpScreensOrderAndOpenThePage() throws Exception {
        login("btn_index_quick_login");
        // A guest is sent to the bind screen instead of a store purchase.
        assertTrue(pay(1, "30") instanceof AGPBindAccountActivity);
        host.command("back");

        // Opened directly with productId, amount and extraData extras, as the payment screen
        // passes them.
        host.command("open " + AGPPaymentAlipayActivity.class.getName() + " productId=gem_30 amount=30 extraData=o1");
        host.command("tap btn_paymentalipay_ok");
        until(() -> host.closed.stream().anyMatch(AGPPaymentAlipayActivity.class::isInstance));
        // The order string shown in the toast carries the amount extra as total_fee=30.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("total_fee=30"));

        host.command("open " + AGPPaymentAlipayWebActivity.class.getName() + " productId=gem_30 amount=30 extraData=o2");
        host.command("tap btn_paymentalipayweb_ok");
        until(() -> opened(AGPPaymentAlipayWebviewAcitivity.class));
        // The webview page may still be on top or already closed, so it is taken from whichever
        // holds it.
        Activity page = host.top() instanceof AGPPaymentAlipayWebviewAcitivity ? host.top()
                : host.closed.stream().filter(AGPPaymentAlipayWebviewAcitivity.class::isInstance).findFirst().get();
        // The page's url is the local order address with out_trade_no as its first parameter.
        assertTrue(page.getIntent().getStringExtra("url").startsWith("http://127.0.0.1/alipay?out_trade_no="));
    }
}
