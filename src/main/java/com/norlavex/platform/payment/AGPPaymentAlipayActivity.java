/*
 * Alipay top-up screen that shows the game, user id and amount taken from the launching Intent and
 * asks the native layer to create an order when the pay button is tapped. The activity registers a
 * PaymentAlipayReceiver for the platform broadcast action; on a successful aliPay response the
 * receiver stores the native pay result and hands it to openAliPaySDK. That method runs the Alipay
 * SDK on a worker thread, then shows the SDK's result and closes the screen on the UI thread. The
 * static me field is shared by the receiver and the worker thread.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPRechargeRecordActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

public class AGPPaymentAlipayActivity extends Activity implements
        OnClickListener {
    /**
     * Set in initData and never cleared in this class, so it refers to the most recently created
     * instance; the worker thread in openAliPaySDK also uses it.
     */
    static Activity me;// 静态引用当前Activity，供Receiver使用
    /**
     * Written by the receiver with the native pay result just before the result is handed to
     * openAliPaySDK.
     */
    String result;
    private String amount;
    private int btnPaymentAlipayOKId;
    private Button btnPaymentAlipayOK;// 支付宝充值操作
    private int btnPaymentAlipayRecordId;
    private Button btnPaymentAlipayRecord;// 充值记录
    private int btnPaymentAlipayReturnId;
    private Button btnPaymentAlipayReturn;// 返回按钮

    private String eglsAccount;
    private String extraData;
    private String game;
    private PaymentAlipayReceiver paymentAlipayReceiver;// 广播接收器
    private String productId;
    private String uid;
    private int tvPaymentAlipayGameId;
    private TextView tvPaymentAlipayGame;// 游戏名称
    private int tvPaymentAlipayUidId;
    private TextView tvPaymentAlipayUid;// 用户名称
    private int tvPaymentAlipayAmountId;
    private TextView tvPaymentAlipayAmount;// 充值金额

    private void closeSelf() {
        finish();
    }

    /**
     * 消息接收部分的Receiver
     */
    class PaymentAlipayReceiver extends BroadcastReceiver {
        /**
         * Instance whose result field the receiver writes and whose openAliPaySDK it calls; the
         * toasts use the static me instead.
         */
        final AGPPaymentAlipayActivity activity;

        PaymentAlipayReceiver(AGPPaymentAlipayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AGPLogger.debug("[PaymentAlipayReceiver][onReceive():START]");
            // 获取广播传递过来的stateCode
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            // A broadcast without stateCode reads as 0, so it is reported as a network failure
            // just like state 2; any other value, such as 1, goes on to check the request type.
            if (stateCode == 2 || stateCode == 0) {
                Toast.makeText(AGPPaymentAlipayActivity.me, "网络连接失败",
                        Toast.LENGTH_LONG).show();
            } else {
                // 筛选出这个请求属于哪个ApiRequest类型
                int requestCode = NativeManager.getPassportRequestType();
                // Request types other than ApiRequest.aliPay fall through with no action, because
                // the web payment screen's receiver listens on the same action and may get the
                // same broadcast.
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                // 如果是"支付宝充值"
                if (requestCode == ApiRequest.aliPay.ordinal()) {
                    // 请求成功
                    if (NativeManager.getPassportResponse() == 0) {
                        AGPDebugUtil.printError("支付宝充值");
                        // Response 0 is success here; the native pay result becomes the order
                        // string passed to the Alipay SDK.
                        activity.result = NativeManager.getPayResult();
                        AGPDebugUtil.printError("result=" + activity.result);
                        activity.openAliPaySDK(activity.result);
                    } else {
                        // On any nonzero response, the native side's message is shown instead and
                        // the screen stays open.
                        Toast.makeText(AGPPaymentAlipayActivity.me,
                                NativeManager.getPassportMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            AGPLogger.debug("[PaymentAlipayReceiver][onReceive():END]");
        }
    }

    /**
     * 在新线程中调用支付宝付款
     *
     * @param orderInfo
     */
    final void openAliPaySDK(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the UI thread; the toast
        // and finish are posted back because views may only be touched on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Gives the worker thread its own Looper so that Handler-based code run during the
                // pay call has a message queue to attach to.
                Looper.prepare();
                // 支付宝付款，结果提示后关闭
                final String payResult = new PayTask(me).pay(orderInfo);
                // Both PayTask and this UI post use the static me, which is the latest instance
                // set in initData.
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(me, payResult, Toast.LENGTH_LONG).show();
                        closeSelf();
                    }
                });
                // Enters the message loop prepared above; this call blocks until that looper is
                // quit.
                Looper.loop();
            }
        };
        thread.start();
    }

    /**
     * 初始化数据和监听器
     */
    private void initData() {
        me = this;// 传递自身
        paymentAlipayReceiver = new PaymentAlipayReceiver(this);// 广播的广播接收器的监听实例
        // 下面是广播的动态注册，注册一个receiver实例监听Action为"com.norlavex.platform.RECEIVER"的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and is passed only
        // where API 33 defines it; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(paymentAlipayReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(paymentAlipayReceiver, intentFilter);
        }
        // 获取启动时传入的数据
        Intent intent = this.getIntent();
        // Extras are read without null checks, so a missing extra leaves its field null; the uid
        // comes from the "Id" key.
        game = intent.getStringExtra("game");// 游戏名称
        uid = intent.getStringExtra("Id");// 用户名称
        productId = intent.getStringExtra("productId");// 商品ID
        amount = intent.getStringExtra("amount");// 充值金额
        extraData = intent.getStringExtra("extraData");// 附加数据
    }

    /**
     * 初始化界面控制
     */
    private void initViews() {
        // 返回按钮
        btnPaymentAlipayReturnId = ResourceIds.getIdId(this,
                "btn_paymentalipay_return");
        // Ids are resolved by resource name at run time and kept in fields so that onClick can
        // compare clicked views against them.
        btnPaymentAlipayReturn = (Button) findViewById(btnPaymentAlipayReturnId);
        btnPaymentAlipayReturn.setOnClickListener(this);
        // 充值记录
        btnPaymentAlipayRecordId = ResourceIds.getIdId(this,
                "btn_paymentalipay_record");
        btnPaymentAlipayRecord = (Button) findViewById(btnPaymentAlipayRecordId);
        btnPaymentAlipayRecord.setOnClickListener(this);
        // 支付宝充值
        btnPaymentAlipayOKId = ResourceIds.getIdId(this,
                "btn_paymentalipay_ok");
        btnPaymentAlipayOK = (Button) findViewById(btnPaymentAlipayOKId);
        btnPaymentAlipayOK.setOnClickListener(this);
        // 初始化游戏名称
        tvPaymentAlipayGameId = ResourceIds.getIdId(this,
                "tv_paymentalipay_game");
        tvPaymentAlipayGame = (TextView) findViewById(tvPaymentAlipayGameId);
        // 初始化用户ID
        tvPaymentAlipayUidId = ResourceIds.getIdId(this, "tv_paymentalipay_uid");
        tvPaymentAlipayUid = (TextView) findViewById(tvPaymentAlipayUidId);
        // 初始化充值金额
        tvPaymentAlipayAmountId = ResourceIds.getIdId(this,
                "tv_paymentalipay_amount");
        tvPaymentAlipayAmount = (TextView) findViewById(tvPaymentAlipayAmountId);
        // 显示游戏名称、用户ID和充值金额
        tvPaymentAlipayGame.setText(game);
        tvPaymentAlipayUid.setText(uid);
        // Appends the yuan sign to the raw amount string, so "6" shows as "6元", and a missing
        // amount shows as "null元".
        tvPaymentAlipayAmount.setText(amount + "元");
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by the ids resolved in initViews; a view id that matches none of
        // them does nothing.
        int v_id = v.getId();
        // 返回按钮
        if (v_id == btnPaymentAlipayReturnId) {
            AGPPaymentAlipayActivity.this.finish();
        }
        // 充值记录
        else if (v_id == btnPaymentAlipayRecordId) {
            startActivity(new Intent(AGPPaymentAlipayActivity.this,
                    AGPRechargeRecordActivity.class));
        }
        // 支付宝充值
        else if (v_id == btnPaymentAlipayOKId) {
            // A payment starts only when the native side reports a login, and otherwise the tap is
            // ignored; the account sent is the current passport account, not the uid shown on
            // screen.
            if (NativeManager.isLogin()) {
                eglsAccount = NativeManager.getLoginPassportAccount();
                NativeManager.aliPay(eglsAccount, productId, amount, extraData);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPPaymentAlipayActivity][onCreate():START]");
        // Must run before initViews, which displays the game, uid and amount fields that initData
        // reads from the Intent.
        initData();
        setContentView(ResourceIds.getLayoutId(this,
                "egls_agp_paymentalipay_layout"));
        initViews();
        AGPLogger.debug("[AGPPaymentAlipayActivity][onCreate():END]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        if (null != paymentAlipayReceiver) {
            // Pairs with the registration in initData; without it, the receiver would stay
            // registered after the activity is gone.
            unregisterReceiver(paymentAlipayReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition animation when the screen is left.
        overridePendingTransition(0, 0);
    }
}
