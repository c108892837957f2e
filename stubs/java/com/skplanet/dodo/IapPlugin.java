// Stand-in for the OneStore IAP SDK's IapPlugin and the OneStore app: it answers unpaid. A payment
// request ends without payment (code 9100), and the purchase history holds nothing (code 9200).
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid, String bpInfo, RequestCallback callback) {
        answer(callback, "purchase", "9100", "payment not completed (" + mode + ")");
        Bundle bundle = new Bundle();
        bundle.putString("req.id", UUID.randomUUID().toString());
        return bundle;
    }

    public String sendCommandPurchaseHistory(RequestCallback callback, ProcessType type, String appId, String... productIds) {
        answer(callback, "purchase_history", "9200", "no purchase history");
        return "request_purchase_history";
    }

    private void answer(final RequestCallback callback, String method, String code, String message) {
        final String json = "{\"method\":\"" + method + "\",\"result\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(new IapResponse(json)));
    }
}
