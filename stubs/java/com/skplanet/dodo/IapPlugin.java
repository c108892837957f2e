// Stand-in for the OneStore IAP SDK's IapPlugin and the OneStore app: it answers unpaid. A payment
// request ends without payment (code 9100), unless a test has called payNext(): then the buyer
// pays, and the answer (code 0000) carries a new txid and a receipt. The purchase history of a
// product holds its paid purchases (code 0000 with the latest one), else nothing (code 9200).
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private static boolean payNext;
    /** The latest paid purchase of each product: txid and receipt. */
    private static final Map<String, String[]> paid = new HashMap<>();
    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    /** A test's call: the buyer pays for the next payment request. */
    public static synchronized void payNext() {
        payNext = true;
    }

    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid, String bpInfo, RequestCallback callback) {
        String[] purchase = null;
        synchronized (IapPlugin.class) {
            if (payNext) {
                payNext = false;
                String txid = "TX" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
                try {
                    String receipt = Base64.encodeToString(new JSONObject().put("appId", appId).put("productId", productId)
                            .put("tid", tid).put("txid", txid).put("mode", mode).toString().getBytes(), Base64.NO_WRAP);
                    purchase = new String[] {txid, receipt};
                    paid.put(productId, purchase);
                } catch (JSONException e) {
                    purchase = null;
                }
            }
        }
        answer(callback, "purchase", purchase, "9100", "payment not completed (" + mode + ")");
        Bundle bundle = new Bundle();
        bundle.putString("req.id", UUID.randomUUID().toString());
        return bundle;
    }

    public String sendCommandPurchaseHistory(RequestCallback callback, ProcessType type, String appId, String... productIds) {
        String[] purchase = null;
        synchronized (IapPlugin.class) {
            for (String id : productIds) {
                purchase = purchase != null ? purchase : paid.get(id);
            }
        }
        answer(callback, "purchase_history", purchase, "9200", "no purchase history");
        return "request_purchase_history";
    }

    /** Answers on the main thread: code 0000 with the purchase, or the code given. */
    private void answer(final RequestCallback callback, String method, String[] purchase, String code, String message) {
        try {
            JSONObject result = purchase == null ? new JSONObject().put("code", code).put("message", message)
                    : new JSONObject().put("code", "0000").put("message", "").put("txid", purchase[0]).put("receipt", purchase[1]);
            final String json = new JSONObject().put("method", method).put("result", result).toString();
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(new IapResponse(json)));
        } catch (JSONException e) {
            callback.onError(null, "9999", e.toString());
        }
    }
}
