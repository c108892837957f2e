// Stand-in for the Alipay SDK's PayTask: no Alipay app is on the device, and an order is never
// paid (the answer is the "user cancelled" status, with the order echoed back).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public boolean checkAccountIfExist() {
        return activity.getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone") != null;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={not paid: " + orderInfo + "};result={}";
    }
}
