/*
 * Broadcast receiver for the Alipay web screen. When a broadcast answers a successful aliPayWeb
 * request, it opens the native pay result as a URL in the web view screen and closes the payment
 * screen. Network-failure states and failed responses raise toasts on the static
 * AGPPaymentAlipayWebActivity.me, and other request types are ignored.
 */
package com.norlavex.platform.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;

/**
 * 消息接收部分的Receiver
 */
class PaymentAlipayWebReceiver extends BroadcastReceiver {
    /**
     * The screen whose result field is written and which starts the web view and is then finished.
     */
    final AGPPaymentAlipayWebActivity activity;


    PaymentAlipayWebReceiver(AGPPaymentAlipayWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogger.debug("[PaymentAlipayWebReceiver][onReceive():START]");
        // 获取广播传递过来的stateCode
        int stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("stateCode = " + stateCode);
        // A missing stateCode reads as 0, so it is reported as a network failure just like state
        // 2.
        if (stateCode == 2 || stateCode == 0) {
            Toast.makeText(AGPPaymentAlipayWebActivity.me, "网络连接失败",
                    Toast.LENGTH_LONG).show();
        } else {
            // 筛选出这个请求属于哪个ApiRequest类型
            int requestCode = NativeManager.getPassportRequestType();
            AGPDebugUtil.printInfo("requestCode = " + requestCode);
            // 如果是"支付宝网页充值"
            if (requestCode == ApiRequest.aliPayWeb.ordinal()) {
                // 请求成功
                if (NativeManager.getPassportResponse() == 0) {
                    AGPDebugUtil.printError("支付宝网页充值");
                    // Response 0 is success; the pay result is taken to be the page address to
                    // open.
                    activity.result = NativeManager.getPayResult();
                    AGPDebugUtil.printError(activity.result);

                    Intent webviewIntent = new Intent(AGPPaymentAlipayWebActivity.me,
                            AGPPaymentAlipayWebviewAcitivity.class);
                    // The web view screen reads this value back from the "url" extra in its
                    // initData.
                    webviewIntent.putExtra("url", activity.result);
                    activity.startActivity(webviewIntent);
                    // Finishing the payment screen also unregisters this receiver in that screen's
                    // onDestroy.
                    activity.finish();
                } else {
                    Toast.makeText(AGPPaymentAlipayWebActivity.me,
                            NativeManager.getPassportMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        AGPLogger.debug("[PaymentAlipayWebReceiver][onReceive():END]");
    }
}
