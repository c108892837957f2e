/*
 * Runs a prepaid-card payment screen: the launching intent supplies the product, amount, order
 * info and an operation code, and the code picks the card type, title and result codes. On submit,
 * the entered card number and password are checked and sent through NativeManager.cardPay, with a
 * non-cancelable progress dialog shown. The outcome arrives later as a broadcast, which
 * PaymentCardReceiver reads back from NativeManager and turns into a confirm dialog and a finish
 * or failed result. The static fields me and agpProgress let the receiver and helpers reach the
 * live screen, so they are set in onCreate and cleared only by the same instance in onDestroy.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.AmountOptions;
import com.norlavex.platform.components.ConfirmMode;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.DialogCallback;
import com.norlavex.platform.utils.DialogHelper;
import com.norlavex.platform.utils.ResourceIds;

/**
 * 
 * card payment activity.
 * 
 */
public class AGPPaymentCardActivity extends Activity implements View.OnClickListener {
    /**
     * The live instance, used as the Context for toasts, dialogs and setResult from the receiver
     * and showWarningToast; set in initData and cleared in onDestroy only while it still points at
     * this instance.
     */
    static Activity me;
    /**
     * This is static and replaced on every onCreate, and released in onDestroy. It is created
     * non-cancelable so the user cannot dismiss it while a payment request is pending.
     */
    static LoadingDialog agpProgress = null;

    /**
     * Registered in initData and unregistered in onDestroy, so results are only handled while this
     * screen exists.
     */
    private PaymentCardReceiver paymentCardReceiver;

    private TextView tvPaymentCardTitle;// 标题
    private int tvPaymentCardTitleId;
    private Button btnPaymentCardReturn;// 返回
    private int btnPaymentCardReturnId;
    private Button btnPaymentCardSubmit;// 支付按钮
    private int btnPaymentCardSubmitId;
    private EditText etPaymentCardNumber;// 充值卡号
    private int etPaymentCardNumberId;
    private EditText etPaymentCardPassword;// 充值密码
    private int etPaymentCardPasswordId;
    private TextView tvPaymentCardTip;// 金额提示
    private int tvPaymentCardTipId;

    /**
     * Filled from the edit fields on each submit press, then validated and passed on to cardPay.
     */
    private String number;
    private String password;

    private String eglsAccount; // 用户中心帐号
    private String productId; // 支付点编号
    private String amount; // 支付金额
    private String cardType; // 支付方式
    private String cpOrderInfo;// cp订单项

    /**
     * An AccountEvent ordinal read from the intent, -1 when absent; every branch compares it
     * against the four pay events to choose the card type, title and result codes, and a value
     * matching none of them leaves cardType null.
     */
    int operationCode;

    private void closeSelf() {
        finish();
    }

    /**
     * init data.
     */
    private void initData() {
        me = this;

        paymentCardReceiver = new PaymentCardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions take the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(paymentCardReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(paymentCardReceiver, filter);
        }

        // These extras are kept as strings and only checked for emptiness at submit time, not when
        // the screen opens.
        productId = getIntent().getStringExtra("productId");
        amount = getIntent().getStringExtra("amount"); // 单位为元
        cpOrderInfo = getIntent().getStringExtra("cpOrderInfo");

        operationCode = getIntent().getIntExtra("operationCode", -1);

        // the constant's name is sent as the card type
        if (operationCode == AccountEvent.MobilePay.ordinal()) {
            cardType = ConfirmMode.m.toString();
        }
        else if (operationCode == AccountEvent.UnicomPay.ordinal()) {
            cardType = ConfirmMode.u.toString();
        }
        else if (operationCode == AccountEvent.TelecomPay.ordinal()) {
            cardType = ConfirmMode.t.toString();
        }
        else if (operationCode == AccountEvent.JCardPay.ordinal()) {
            cardType = ConfirmMode.j.toString();
        }
        // Created before the layout is set so the field is non-null for both submit and onDestroy,
        // which dismisses it without a null check.
        agpProgress = new LoadingDialog(this);
        agpProgress.setCancelable(false);
        agpProgress.setProgressMode();
        agpProgress.hideProgressText();
    }

    /**
     * init views.
     */
    private void initViews() {
        tvPaymentCardTitleId = ResourceIds.getIdId(this, "tv_paymentcard_title");
        tvPaymentCardTitle = (TextView)findViewById(tvPaymentCardTitleId);

        if (operationCode == AccountEvent.MobilePay.ordinal()) {
            tvPaymentCardTitle.setText(getString(ResourceIds.getStringId(this, "egls_agp_payment_moblie")));
        }
        else if (operationCode == AccountEvent.UnicomPay.ordinal()) {
            tvPaymentCardTitle.setText(getString(ResourceIds.getStringId(this, "egls_agp_payment_unicom")));
        }
        else if (operationCode == AccountEvent.TelecomPay.ordinal()) {
            tvPaymentCardTitle.setText(getString(ResourceIds.getStringId(this, "egls_agp_payment_telecom")));
        }
        else if (operationCode == AccountEvent.JCardPay.ordinal()) {
            tvPaymentCardTitle.setText(getString(ResourceIds.getStringId(this, "egls_agp_payment_jcard")));
        }

        tvPaymentCardTipId = ResourceIds.getIdId(this, "tv_paymentcard_tip");
        tvPaymentCardTip = (TextView)findViewById(tvPaymentCardTipId);
        // The tip is the resource text followed by the raw amount and a yuan suffix, so an amount
        // extra of "10" shows the prompt text then "10 元".
        StringBuilder amountTip = new StringBuilder().append(getString(ResourceIds.getStringId(this, "egls_agp_tip_payment_amount"))).append(amount).append(" 元");
        tvPaymentCardTip.setText(amountTip.toString());

        btnPaymentCardReturnId = ResourceIds.getIdId(this, "btn_paymentcard_return");
        btnPaymentCardReturn = (Button)findViewById(btnPaymentCardReturnId);
        btnPaymentCardReturn.setOnClickListener(this);

        btnPaymentCardSubmitId = ResourceIds.getIdId(this, "btn_paymentcard_submit");
        btnPaymentCardSubmit = (Button)findViewById(btnPaymentCardSubmitId);
        btnPaymentCardSubmit.setOnClickListener(this);

        etPaymentCardNumberId = ResourceIds.getIdId(this, "et_paymentcard_number");
        etPaymentCardNumber = (EditText)findViewById(etPaymentCardNumberId);
        etPaymentCardPasswordId = ResourceIds.getIdId(this, "et_paymentcard_password");
        etPaymentCardPassword = (EditText)findViewById(etPaymentCardPasswordId);

    }

    /**
     * payment warning tip.
     */
    private void showWarningToast() {
        String warning = me.getString(ResourceIds.getStringId(me, "egls_agp_payment_warning_data"));
        Toast.makeText(me, warning, Toast.LENGTH_SHORT).show();
        if (agpProgress != null) {
            agpProgress.dismiss();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The return button and the back key share the same mapping: each pay event is reported
        // back as its matching cancel code before the screen closes.
        if (id == btnPaymentCardReturnId) {
            if (operationCode == AccountEvent.MobilePay.ordinal()) {
                setResult(AccountEvent.MobilePayCancel.ordinal());
            }
            else if (operationCode == AccountEvent.UnicomPay.ordinal()) {
                setResult(AccountEvent.UnicomPayCancel.ordinal());
            }
            else if (operationCode == AccountEvent.TelecomPay.ordinal()) {
                setResult(AccountEvent.TelecomPayCancel.ordinal());
            }
            else if (operationCode == AccountEvent.JCardPay.ordinal()) {
                setResult(AccountEvent.JCardPayCancel.ordinal());
            }
            // With an unmatched operationCode no result is set, so the caller receives the
            // Activity default result.
            finish();
        }
        else if (id == btnPaymentCardSubmitId) {
            // Number is checked before password, and each empty field shows its own toast and
            // returns before the progress dialog appears.
            number = etPaymentCardNumber.getText().toString();
            password = etPaymentCardPassword.getText().toString();
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(
                    this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_cardnumber")), Toast.LENGTH_SHORT)
                    .show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(
                    this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_cardpassword")), Toast.LENGTH_SHORT)
                    .show();
                return;
            }

            // If nobody is logged in the press does nothing, with no toast and no dialog.
            boolean isLogin = NativeManager.isLogin();
            if (!isLogin) {
                return;
            }
            // Shown here so every later exit path must dismiss it; showWarningToast does that for
            // the validation failures below.
            agpProgress.setCancelable(false);
            agpProgress.show();

            eglsAccount = NativeManager.getLoginPassportAccount();

            // Re-checks number and password alongside the intent data and account; a null cardType
            // from an unmatched operationCode also ends here with the warning.
            if (TextUtils.isEmpty(eglsAccount) || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(amount) || TextUtils.isEmpty(cardType)
                || TextUtils.isEmpty(number) || TextUtils.isEmpty(password)) {
                showWarningToast();
                return;
            }

            // When AmountOptions.enabled is set an order info string is required; otherwise
            // cpOrderInfo is passed as it is, even when empty or null.
            if (AmountOptions.enabled) {
                if (!TextUtils.isEmpty(cpOrderInfo)) {
                    // The call does not return a result; the progress dialog stays up until
                    // PaymentCardReceiver handles the matching broadcast.
                    NativeManager.cardPay(eglsAccount, productId, amount, cpOrderInfo, cardType, number, password);
                }
                else {
                    // 弹出错误提示
                    showWarningToast();
                    return;
                }
            }
            else {
                NativeManager.cardPay(eglsAccount, productId, amount, cpOrderInfo, cardType, number, password);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPPaymentCardActivity][onCreate():START]");

        // Must run before initViews, which reads operationCode and amount to fill the title and
        // tip.
        initData(); // init data.

        // The layout and view IDs are looked up by name at run time through ResourceIds rather
        // than generated constants.
        setContentView(ResourceIds.getLayoutId(this, "egls_agp_paymentcard_layout"));
        initViews(); // init views.
        AGPLogger.debug("[AGPPaymentCardActivity][onCreate():END]");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (paymentCardReceiver != null) {
            // Paired with the registration in initData; each instance unregisters its own receiver
            // whatever the state of the statics.
            unregisterReceiver(paymentCardReceiver);
        }
        // A newer screen may have replaced the statics already; only this screen's are released.
        if (me == this) {
            // Dismissing before nulling keeps the dialog from outliving the window it belongs to.
            agpProgress.dismiss();
            agpProgress = null;
            me = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A repeat count of 0 handles only the first key-down of a held Back key, so the cancel
        // result and finish happen once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (operationCode == AccountEvent.MobilePay.ordinal()) {
                setResult(AccountEvent.MobilePayCancel.ordinal());
            }
            else if (operationCode == AccountEvent.UnicomPay.ordinal()) {
                setResult(AccountEvent.UnicomPayCancel.ordinal());
            }
            else if (operationCode == AccountEvent.TelecomPay.ordinal()) {
                setResult(AccountEvent.TelecomPayCancel.ordinal());
            }
            else if (operationCode == AccountEvent.JCardPay.ordinal()) {
                setResult(AccountEvent.JCardPayCancel.ordinal());
            }
            finish();
            result = true;
        }
        else {
            // Keys other than a first Back press get the default Activity handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations makes the transition away from this screen happen without
        // animation.
        overridePendingTransition(0, 0);
    }

    /**
     * payment card broadcast receiver.
     * 
     */
    class PaymentCardReceiver extends BroadcastReceiver {

        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            AGPLogger.debug("[PaymentCardReceiver][onReceive():START]");
            // A broadcast without the extra reads as 0 and so takes the lost-connection branch
            // below.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            // state codes 0 and 2 mean the connection was lost
            if (stateCode != 2 && stateCode != 0) {
                // Only responses whose pending request type is cardPay are handled; any other
                // request type is ignored and the progress dialog stays up.
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                if (requestCode == ApiRequest.cardPay.ordinal()) {
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    // On success the server message is shown and the screen waits for the user to
                    // confirm before setting the finish code.
                    if (resultCode == ResultCode.SUCCESS.ordinal()) {
                        // The message text comes from NativeManager, not from the broadcast
                        // intent, so both must refer to the same response.
                        String tip = NativeManager.getPassportMessage();
                        String warning = getString(ResourceIds.getStringId(me, "egls_agp_tip"));
                        String confirm = getString(ResourceIds.getStringId(me, "egls_agp_confirm"));
                        // me is used for the dialog because the receiver's own context parameter
                        // is not used for any UI.
                        DialogHelper.showConfirmDialog(me, warning, tip, confirm, new DialogCallback() {

                            @Override
                            public void dialogCallBack(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (operationCode == AccountEvent.MobilePay.ordinal()) {
                                    me.setResult(AccountEvent.MobilePayFinish.ordinal());
                                }
                                else if (operationCode == AccountEvent.UnicomPay.ordinal()) {
                                    me.setResult(AccountEvent.UnicomPayFinish.ordinal());
                                }
                                else if (operationCode == AccountEvent.TelecomPay.ordinal()) {
                                    me.setResult(AccountEvent.TelecomPayFinish.ordinal());
                                }
                                else if (operationCode == AccountEvent.JCardPay.ordinal()) {
                                    me.setResult(AccountEvent.JCardPayFinish.ordinal());
                                }
                                // Closing here returns the finish code to the caller only after
                                // the user has seen the message.
                                agpProgress.dismiss();
                                finish();
                            }
                        });
                    }
                    else {
                        // On failure the server message is shown, but the screen stays open so the
                        // user can correct the card details and submit again.
                        final String tip = NativeManager.getPassportMessage();
                        String warning = getString(ResourceIds.getStringId(me, "egls_agp_tip"));
                        String confirm = getString(ResourceIds.getStringId(me, "egls_agp_confirm"));
                        DialogHelper.showConfirmDialog(me, warning, tip, confirm, new DialogCallback() {

                            @Override
                            public void dialogCallBack(DialogInterface dialog, int which) {
                                // The failed code becomes the result only if the screen is later
                                // finished without another setResult; a later return or Back press
                                // replaces it with the cancel code.
                                if (operationCode == AccountEvent.MobilePay.ordinal()) {
                                    me.setResult(AccountEvent.MobilePayFailed.ordinal());
                                }
                                else if (operationCode == AccountEvent.UnicomPay.ordinal()) {
                                    me.setResult(AccountEvent.UnicomPayFailed.ordinal());
                                }
                                else if (operationCode == AccountEvent.TelecomPay.ordinal()) {
                                    me.setResult(AccountEvent.TelecomPayFailed.ordinal());
                                }
                                else if (operationCode == AccountEvent.JCardPay.ordinal()) {
                                    me.setResult(AccountEvent.JCardPayFailed.ordinal());
                                }
                                // Dismissing the progress dialog re-enables input for another
                                // attempt.
                                agpProgress.dismiss();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
            else {
                // On a lost connection, a toast is shown and the progress dialog goes. No result
                // is set.
                agpProgress.dismiss();
                // me supplies the Context here as well, so this runs only while a screen instance
                // is registered.
                Toast.makeText(
                    me, me.getString(ResourceIds.getStringId(me, "egls_agp_lost_connection")),
                    Toast.LENGTH_LONG).show();
            }
            // Every branch ends here, including ignored request types, with nothing returned to
            // the broadcaster.
            AGPLogger.debug("[PaymentCardReceiver][onReceive():END]");
        }
    }

}
