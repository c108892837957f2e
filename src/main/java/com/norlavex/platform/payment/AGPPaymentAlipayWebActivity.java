/*
 * Alipay web top-up screen that shows the game, user id and amount from the launching Intent and
 * asks the native layer for a web payment when the pay button is tapped. It registers a
 * PaymentAlipayWebReceiver for the platform broadcast action. On a successful aliPayWeb response,
 * that receiver opens the returned URL in AGPPaymentAlipayWebviewAcitivity and finishes this
 * screen. The static me field gives the receiver a Context for its toasts and the web view Intent.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPRechargeRecordActivity;
import com.norlavex.platform.utils.ResourceIds;

/**
 * <p>
 * 支付宝网页充值界面
 * </p>
 *
 */
public class AGPPaymentAlipayWebActivity extends Activity implements
        OnClickListener {
    /**
     * Set in initData and never cleared in this class, so it refers to the most recently created
     * instance.
     */
    static Activity me;// 静态引用当前Activity，供Receiver使用
    /**
     * Written by PaymentAlipayWebReceiver with the native pay result, which the receiver then uses
     * as the web page URL.
     */
    String result;
    private String amount;
    private int btnPaymentAlipayWebOKId;
    private Button btnPaymentAlipayWebOK;// 支付宝网页充值
    private int btnPaymentAlipayWebRecordId;
    private Button btnPaymentAlipayWebRecord;// 充值记录
    private int btnPaymentAlipayWebReturnId;
    private Button btnPaymentAlipayWebReturn;// 返回按钮
    private String eglsAccount;
    private String extraData;
    private String game;
    private PaymentAlipayWebReceiver paymentAlipayWebReceiver;// 广播接收器
    private String productId;
    private String uid;
    private int tvPaymentAlipayWebGameId;
    private TextView tvPaymentAlipayWebGame;// 游戏名称
    private int tvPaymentAlipayWebUidId;
    private TextView tvPaymentAlipayWebUid;// 用户名称
    private int tvPaymentAlipayWebAmountId;
    private TextView tvPaymentAlipayWebAmount;// 充值金额

    private void closeSelf() {
        finish();
    }

    /**
     * 初始化数据和监听器
     */
    private void initData() {
        me = this;// 传递自身
        // The receiver lives in its own package-private class and gets this instance so that it
        // can start the web view and finish this screen.
        paymentAlipayWebReceiver = new PaymentAlipayWebReceiver(this);// 广播的广播接收器的监听实例
        // 下面是广播的动态注册，注册一个receiver实例监听Action为"com.norlavex.platform.RECEIVER"的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and is passed only
        // where API 33 defines it; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(paymentAlipayWebReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(paymentAlipayWebReceiver, intentFilter);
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
        btnPaymentAlipayWebReturnId = ResourceIds.getIdId(this,
                "btn_paymentalipayweb_return");
        // Ids are resolved by resource name at run time and kept in fields so that onClick can
        // compare clicked views against them.
        btnPaymentAlipayWebReturn = (Button) findViewById(btnPaymentAlipayWebReturnId);
        btnPaymentAlipayWebReturn.setOnClickListener(this);
        // 充值记录
        btnPaymentAlipayWebRecordId = ResourceIds.getIdId(this,
                "btn_paymentalipayweb_record");
        btnPaymentAlipayWebRecord = (Button) findViewById(btnPaymentAlipayWebRecordId);
        btnPaymentAlipayWebRecord.setOnClickListener(this);
        // 支付宝网页充值
        btnPaymentAlipayWebOKId = ResourceIds.getIdId(this,
                "btn_paymentalipayweb_ok");
        btnPaymentAlipayWebOK = (Button) findViewById(btnPaymentAlipayWebOKId);
        btnPaymentAlipayWebOK.setOnClickListener(this);
        // 初始化游戏名称
        tvPaymentAlipayWebGameId = ResourceIds.getIdId(this,
                "tv_paymentalipayweb_game");
        tvPaymentAlipayWebGame = (TextView) findViewById(tvPaymentAlipayWebGameId);
        // 初始化用户ID
        tvPaymentAlipayWebUidId = ResourceIds.getIdId(this,
                "tv_paymentalipayweb_uid");
        tvPaymentAlipayWebUid = (TextView) findViewById(tvPaymentAlipayWebUidId);
        // 初始化充值金额
        tvPaymentAlipayWebAmountId = ResourceIds.getIdId(this,
                "tv_paymentalipayweb_amount");
        tvPaymentAlipayWebAmount = (TextView) findViewById(tvPaymentAlipayWebAmountId);

        // 显示游戏名称、用户ID和充值金额
        tvPaymentAlipayWebGame.setText(game);
        tvPaymentAlipayWebUid.setText(uid);
        // Appends the yuan sign to the raw amount string, so "30" shows as "30元".
        tvPaymentAlipayWebAmount.setText(amount + "元");
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by the ids resolved in initViews; a view id that matches none of
        // them does nothing.
        int v_id = v.getId();
        // 返回按钮
        if (v_id == btnPaymentAlipayWebReturnId) {
            AGPPaymentAlipayWebActivity.this.finish();
        }
        // 充值记录
        else if (v_id == btnPaymentAlipayWebRecordId) {
            startActivity(new Intent(AGPPaymentAlipayWebActivity.this,
                    AGPRechargeRecordActivity.class));
        }
        // 支付宝网页充值
        else if (v_id == btnPaymentAlipayWebOKId) {
            // A web payment starts only when the native side reports a login; the result arrives
            // through PaymentAlipayWebReceiver rather than as a return value.
            if (NativeManager.isLogin()) {
                eglsAccount = NativeManager.getLoginPassportAccount();
                NativeManager.aliPayWeb(eglsAccount, productId, amount,
                        extraData);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPPaymentAlipayWebActivity][onCreate():START]");
        // Must run before initViews, which displays the fields read here from the Intent.
        initData();
        setContentView(ResourceIds.getLayoutId(this,
                "egls_agp_paymentalipayweb_layout"));
        initViews();
        AGPLogger.debug("[AGPPaymentAlipayWebActivity][onCreate():START]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        if (null != paymentAlipayWebReceiver) {
            // Pairs with the registration in initData, so finishing from the receiver also stops
            // further broadcasts reaching it.
            unregisterReceiver(paymentAlipayWebReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition animation when the screen is left.
        overridePendingTransition(0, 0);
    }
}
