/*
 * Starts purchases directly on AGSManager's Google Play, MyCard, OneStore and GASH services. It
 * checks the codes AGSHelper's data-submit callback receives, the notifies PayNotifyServer records
 * and the rows left in each store's local database. Each store runs unpaid, then paid after its
 * payNext call. For Google Play, MyCard and OneStore, a purchase left stored or found in the
 * history is sent again by the service's check. The notify URL comes from egls_agp.properties on
 * the classpath.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.android.vending.billing.PlayStore;
import com.nordaro.gpclientsdk.SdkActivity;
import com.norlavex.pay.PayNotifyServer;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.play.BillingActivity;
import com.norlavex.socialization.google.play.BillingService;
import com.norlavex.socialization.mycard.MyCardIAPConstants;
import com.norlavex.socialization.mycard.MyCardIAPManager;
import com.norlavex.socialization.mycard.MyCardService;
import com.norlavex.socialization.onestore.OneStoreService;
import com.skplanet.dodo.IapPlugin;
import com.talnenia.fox.AppTest;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** Store purchases started as the platform's payment screen starts them, with its results handed on. */
public class StorePurchaseTest extends AppTest {
    /**
     * Codes the submit callback passes, named as the tests read them.
     */
    private static final int STARTED = 1, AGAIN = 2, SUCCESS = 3, CANCEL = 4, FAILED = 5;
    /**
     * Every code in arrival order. paid keeps only the data that came with SUCCESS, which a test
     * stores again to resend an order.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final List<ContentValues> paid = new CopyOnWriteArrayList<>();
    private String notifyUrl;

    @Before
    public void startPayServer() throws Exception {
        Properties settings = new Properties();
        settings.load(getClass().getResourceAsStream("/egls_agp.properties"));
        // The stores' notify URL, read from egls_agp.properties on the test classpath.
        notifyUrl = settings.getProperty("pay_notify_url");
        PayNotifyServer.start();
        // Set for every test, so codes and paid collect all results from every store.
        AGSHelper.getInstance().setOnAGSDataSubmitCallback((code, data) -> {
            codes.add(code);
            if (code == SUCCESS) {
                paid.add(data);
            }
        });
    }

    @After
    public void stopPayServer() {
        PayNotifyServer.stop();
    }

    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.waitFor(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private long rows(String db, String table) {
        // Opens the store's database read-only from the app's database path, counts the table's
        // rows and closes it.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(game.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(d, table);
        }
    }

    /** The store's screen of that type that the purchase opened, once it has closed. */
    private Activity closed(Class<?> type) throws Exception {
        // Waits for the game to be back on top with a screen of the type closed, then clears
        // host.closed. Without the clear, a second purchase in a row would get the first
        // BillingActivity again.
        until(() -> host.top() == game && host.closed.stream().anyMatch(type::isInstance));
        Activity screen = host.closed.stream().filter(type::isInstance).findFirst().get();
        host.closed.clear();
        return screen;
    }

    private Activity googlePlay(String sku, String payload) throws Exception {
        // 321 is the request code, and onActivityResult is later given the same value.
        AGSManager.getInstance().getBillingService().egGooglePlay(game, sku, payload, 321);
        return closed(BillingActivity.class);
    }

    @Test
    public void googlePlayUnpaidFailsAndPaidIsConsumedNotifiedAndRemoved() throws Exception {
        AGSManager.getInstance().initGooglePlay(game, notifyUrl);
        BillingService billing = AGSManager.getInstance().getBillingService();
        // Unpaid: the billing screen closes with result code 1.
        assertEquals(1, shadowOf(googlePlay("gem_60", "ORD1")).getResultCode());

        PlayStore.payNext();
        Activity screen = googlePlay("gem_60", "ORD2");
        assertEquals(0, shadowOf(screen).getResultCode());
        // The paid purchase is stored in GooglePlay in info_gms.db until it is handed on.
        assertEquals(1, rows("info_gms.db", "GooglePlay"));
        // Hands the screen's result intent to the service as the game's onActivityResult would,
        // with the same request code.
        billing.onActivityResult(321, 0, shadowOf(screen).getResultIntent());
        until(() -> codes.contains(SUCCESS));
        // The first notify's data is the purchase JSON, carrying the payload given at the start.
        assertTrue(PayNotifyServer.notifies.get(0).get("data").contains("\"developerPayload\":\"ORD2\""));
        assertEquals(0, rows("info_gms.db", "GooglePlay"));
        // consumed: the same item can be bought again
        PlayStore.payNext();
        assertEquals(0, shadowOf(googlePlay("gem_60", "ORD3")).getResultCode());
    }

    @Test
    public void googlePlayPurchaseNeverHandedOnIsSentAtTheNextCheck() throws Exception {
        AGSManager.getInstance().initGooglePlay(game, notifyUrl);
        PlayStore.payNext();
        // Paid, but its result never reaches onActivityResult, so only the stored row remains and
        // nothing is notified.
        googlePlay("gem_60", "ORD4");
        assertEquals(1, rows("info_gms.db", "GooglePlay"));
        assertTrue(PayNotifyServer.notifies.isEmpty());

        // The check finds the row and sends it, and the row is then removed.
        AGSManager.getInstance().getBillingService().checkClientUnFinishedPurchase();
        until(() -> codes.contains(SUCCESS));
        assertEquals(0, rows("info_gms.db", "GooglePlay"));
        assertEquals(1, PayNotifyServer.notifies.size());
    }

    @Test
    public void myCardUnpaidFailsPaidIsNotifiedAndAStoredOrderIsResent() throws Exception {
        AGSManager.getInstance().initMycard(notifyUrl);
        MyCardService myCard = AGSManager.getInstance().getMyCardService();
        // Without payNext the page closes unpaid, giving a lone FAILED below.
        myCard.pay(game, "AUTH1", true);
        Activity page = closed(MyCardSDK.PayActivity.class);
        // 9999 is passed as the request code along with the page's own result code and intent.
        myCard.onActivityResult(game, 9999, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(List.of(FAILED), codes);

        MyCardSDK.payNext();
        myCard.pay(game, "AUTH2", true);
        page = closed(MyCardSDK.PayActivity.class);
        myCard.onActivityResult(game, 9999, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        until(() -> codes.contains(SUCCESS));
        assertEquals("AUTH2", PayNotifyServer.notifies.get(0).get("authCode"));
        assertEquals(0, rows("info_mcd.db", MyCardIAPConstants.TABLE_NAME_INFO));

        // the same order, stored when the game stopped before the server answered
        new MyCardIAPManager(game).tableReplace(MyCardIAPConstants.TABLE_NAME_INFO, null, paid.get(0));
        myCard.checkUnNotifyOrder(game);
        // The resend adds a second SUCCESS to paid, and its notify carries AUTH2 again.
        until(() -> paid.size() == 2);
        assertEquals("AUTH2", PayNotifyServer.notifies.get(1).get("authCode"));
        assertEquals(0, rows("info_mcd.db", MyCardIAPConstants.TABLE_NAME_INFO));
    }

    @Test
    public void oneStoreUnpaidCancelsPaidIsNotifiedAndFoundInTheHistory() throws Exception {
        AGSManager.getInstance().initOneStore(game, notifyUrl);
        OneStoreService oneStore = AGSManager.getInstance().getOneStoreService();
        String product = "F6EC85B11E782AA77A8980666A5489"; // the product whose history is checked
        oneStore.pay(game, "ORD5", product, true);
        until(() -> codes.contains(CANCEL));

        IapPlugin.payNext();
        oneStore.pay(game, "ORD6", product, true);
        until(() -> codes.contains(SUCCESS));
        // The unpaid run's CANCEL sits at index 0, so index 1 is the paid run's STARTED.
        assertEquals(STARTED, (int) codes.get(1));
        assertEquals("ORD6", PayNotifyServer.notifies.get(0).get("orderId"));
        // The notify carries the order id and the app id the service sends.
        assertEquals("OA00712345", PayNotifyServer.notifies.get(0).get("appId"));
        assertEquals(0, rows("info_ost.db", "OneStore"));

        // Looks up this product's past purchases; the paid ORD6 is found and notified again with
        // the same txid.
        oneStore.checkHistoryPurchase(game, true);
        until(() -> paid.size() == 2);
        assertEquals(PayNotifyServer.notifies.get(0).get("txid"), PayNotifyServer.notifies.get(1).get("txid"));
    }

    @Test
    public void gashPageClosedUnpaidFailsAndAPaidResultSucceeds() throws Exception {
        AGSManager.getInstance().initGash();
        AGSManager.getInstance().getGashService().pay(game, "CO1", "TK1");
        host.settle();
        Activity page = host.top();
        // Tapping the page's ImageView closes it and returns to the game unpaid.
        host.command("tap ImageView");
        assertSame(game, host.top());
        // Request code 1 with the closed page's result gives FAILED.
        AGSManager.getInstance().getGashService().onActivityResult(game, 1, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(List.of(FAILED), codes);

        AGSManager.getInstance().getGashService().pay(game, "CO2", "TK2");
        host.settle();
        page = host.top();
        ((SdkActivity) page).codeResult("TK2", "CO2", "RRN9", "0000"); // the page reports the payment
        host.settle();
        AGSManager.getInstance().getGashService().onActivityResult(game, 1, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // GASH adds no STARTED code, so the list holds just the two outcomes.
        assertEquals(List.of(FAILED, SUCCESS), codes);
    }
}
