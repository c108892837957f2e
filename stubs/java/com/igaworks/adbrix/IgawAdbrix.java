// Stand-in for the IGAWorks SDK's IgawAdbrix: the events are kept in order (first-time experience,
// retention, purchase) and logged; nothing is sent.
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IgawAdbrix {
    public enum Currency { KR_KRW }

    private static final List<String> events = new ArrayList<>();

    public static void firstTimeExperience(String name) {
        record("fte " + name);
    }

    public static void retention(String name) {
        record("retention " + name);
    }

    public static void purchase(Context context, String orderId, String productId, String productName, double price, Currency currency) {
        record("purchase " + orderId + " " + productId + " " + productName + " " + price + " " + currency);
    }

    private static synchronized void record(String event) {
        events.add(event);
        Log.d("IgawAdbrix", event);
    }
}
