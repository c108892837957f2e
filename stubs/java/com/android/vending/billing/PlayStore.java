// Stand-in for the Play Store's in-app billing service (the one IabHelper binds to) and its
// purchase screen. It answers unpaid: the purchase screen ends cancelled by the player, unless a
// test has called payNext(), the player paying for the next purchase. A paid purchase stays
// owned, so it cannot be bought again, until the app consumes it.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static boolean payNext;
    /** Owned purchases by token: package, sku, purchase data and signature. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private final Context context;

    public PlayStore(Context context) {
        this.context = context;
    }

    /** A test's call: the player pays for the next purchase. */
    public static synchronized void payNext() {
        payNext = true;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only in-app items are supported here; a "subs" query gets 3 even where Play supports
        // subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (String[] p : owned.values()) {
            if (p[0].equals(packageName) && p[1].equals(sku)) {
                bundle.putInt("RESPONSE_CODE", 7); // already owned
                return bundle;
            }
        }
        Intent screen = new Intent(context, PurchaseActivity.class).putExtra("package", packageName)
                .putExtra("sku", sku).putExtra("payload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * The type and continuation token are ignored. Every owned item of the package comes at once,
     * with no INAPP_CONTINUATION_TOKEN, unlike Play, which pages its answer per type.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            if (p[0].equals(packageName)) {
                skus.add(p[1]);
                data.add(p[2]);
                signatures.add(p[3]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] p = owned.get(purchaseToken);
        if (p == null || !p[0].equals(packageName)) {
            return 8; // not owned
        }
        owned.remove(purchaseToken);
        return 0;
    }

    /** The purchase screen: cancelled by the player, or paid when a test said so. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            synchronized (PlayStore.class) {
                Intent in = getIntent();
                if (!payNext) {
                    setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)); // user cancelled
                } else {
                    payNext = false;
                    String token = UUID.randomUUID().toString();
                    try {
                        String data = new JSONObject().put("orderId", "GPA." + Math.abs(token.hashCode()))
                                .put("packageName", in.getStringExtra("package")).put("productId", in.getStringExtra("sku"))
                                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                                .put("developerPayload", in.getStringExtra("payload")).put("purchaseToken", token).toString();
                        // no Play key here: the data's digest stands for Play's signature, which the pay server checks
                        String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
                        owned.put(token, new String[] {in.getStringExtra("package"), in.getStringExtra("sku"), data, signature});
                        setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
                    } catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
                        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6)); // error
                    }
                }
            }
            finish();
        }
    }
}
