/*
 * Runs one in-game purchase from start to finish. It reads the order from the intent extras,
 * configures the chosen pay channel, and either shows a chooser of pay methods or, for the four
 * store channels, submits at once. Each submit asks NativeManager to create an order. The reply
 * comes back as a broadcast to PaymentReceiver, which starts the matching SDK flow (AliPay
 * PayTask, a webview, the billing or store service, or a card sub-activity). The outcome returns
 * through onActivityResult or the OnAGSDataSubmitCallback set in initPaySetting, which reports to
 * AGPManager.agpPayListener and finishes the activity. The static me, agpProgress and
 * paymentReceiver are shared by these callbacks, so onCreate must run initData before initViews.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.AmountOptions;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ChannelType;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPRechargeRecordActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.DialogCallback;
import com.norlavex.platform.utils.DialogHelper;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.igaworks.adbrix.IgawAdbrix;

import java.util.HashMap;
import java.util.Map;

/**
 * A single onClick handles every button; it tells them apart by comparing view.getId() with the
 * *Id fields that initViews fills, so those fields must be set before any click arrives.
 */
public class AGPPaymentActivity extends Activity implements View.OnClickListener {

    /**
     * Stays -1 unless initData maps payChannel to one of the five listed channels. initViews
     * compares it with AccountEvent.Pay, so -1 also counts as "not Pay" and shows the overseas
     * panel.
     */
    private int operationCode = -1;
    private String payUnit;
    private String roleId;
    private String serverId;
    private int roleLevel;
    /**
     * True while the card-pay panel is shown in place of the mainland panel; both the return
     * button and the back key close that sub-menu first instead of finishing.
     */
    private boolean isOpenCardPayMenu = false;
    private int vipLevel;

    /**
     * Each view below is paired with an id looked up by resource name at runtime through
     * ResourceIds, not by a compile-time R constant; a name missing from the layout makes the cast
     * view null.
     */
    private int llPaymentMainId;
    private LinearLayout llPaymentMain;

    private int llPaymentMainlandId;
    private LinearLayout llPaymentMainland;

    private int llPaymentOverseasId;
    private LinearLayout llPaymentOverseas;

    private int llPaymentCardPayId;
    private LinearLayout llPaymentCardPay;

    private int llPaymentRow2Id;
    private LinearLayout llPaymentRow2;

    private int llPaymentBox2Id;
    private LinearLayout llPaymentBox2;

    private int llPaymentBox3Id;
    private LinearLayout llPaymentBox3;

    private int llPaymentBox4Id;
    private LinearLayout llPaymentBox4;

    private int llPaymentBox5Id;
    private LinearLayout llPaymentBox5;

    private int llPaymentBox6Id;
    private LinearLayout llPaymentBox6;

    private int btnPaymentReturnId;
    private Button btnPaymentReturn;

    private int btnPaymentRecordId;
    private Button btnPaymentRecord;

    private int btnPaymentAliPayId;
    private Button btnPaymentAliPay;

    private int btnPaymentAliPayWebId;
    private Button btnPaymentAliPayWeb;

    private int btnPaymentCardId;
    private Button btnPaymentCard;

    private int btnPaymentSubmitId;
    private Button btnPaymentSubmit;

    private int ibPaymentAlipayId;
    private ImageButton ibPaymentAlipay;

    private int ibPaymentMobileId;
    private ImageButton ibPaymentMobile;

    private int ibPaymentUnicomId;
    private ImageButton ibPaymentUnicom;

    private int ibPaymentTelecomId;
    private ImageButton ibPaymentTelecom;

    private int ibPaymentJcardId;
    private ImageButton ibPaymentJcard;

    private int tvPaymentGameId;
    private TextView tvPaymentGame;

    private int tvPaymentUidId;
    private TextView tvPaymentUid;

    private int tvPaymentAmountId;
    private TextView tvPaymentAmount;

    /**
     * Global static variable.
     */
    static Activity me = null;
    /**
     * Static, so one registration exists at a time. initData replaces it on every creation, and
     * onDestroy unregisters it and sets it back to null.
     */
    private static PaymentReceiver paymentReceiver = null;

    /**
     * The Global loading dialog.
     */
    static LoadingDialog agpProgress = null;

    /**
     * The extra information by CP SDK.
     */
    String amount;
    /**
     * Defaults to "" when the extra is absent. When AmountOptions.enabled is set, every submit
     * path rejects an empty value with showWarningToast.
     */
    String cpOrderInfo;
    String productId;
    String productName;
    /**
     * Sent as "extraData" to the card activity and, for Mycard, required to be non-empty before
     * the native order call.
     */
    private String otherParam;

    /**
     * Game and uid.
     */
    private String game;
    /**
     * Set only in initViews when NativeManager reports a login; otherwise it stays null and the
     * card intents carry a null "eglsUid".
     */
    private String eglsUid;

    /**
     * Whether sandbox mode, turn on when necessary.
     */
    boolean isSandboxMode = false;

    /**
     * The product mode for payment.
     */
    private boolean isProductMode = false;

    /**
     * The receiver register flag.
     */
    private boolean isReceiverRegistered = false;

    /**
     * The client pay channel.
     */
    private int payChannel = -1;

    /**
     * Google Play SDK pay request code.
     */
    int googlePlayRequestCode = -1;

    /**
     * The params of AppsFlyer.
     */
    Map appsFlyerParams = null;

    /**
     * Close self.
     */
    private void closeSelf() {
        // Used by onActivityResult once a card or store flow has ended.
        this.finish();
    }

    /**
     * Create a random request code from 101 to 999.
     *
     * @return code The request code.
     */
    static int getRequestCode() {
        // Starting at -1 makes the loop draw at least once.
        int code = -1;
        while (true) {
            if (code <= 100) {
                // Math.random() is in [0,1), so the expression lies in [1,1000) and the cast gives
                // 1..999; any value of 100 or less is drawn again. Example: 0.05 gives 50.95,
                // which becomes 50 and is redrawn; 0.5 gives 500.5, which becomes 500 and is
                // returned, so the result is always 101..999.
                code = (int) (Math.random() * 999 + 1);
            } else {
                break;
            }
        }
        // The caller stores this in googlePlayRequestCode, and onActivityResult matches the
        // billing result against it.
        return code;
    }

    /**
     * Init data.
     */
    private void initData() {

        // Set first because the AGS callback, the AliPay worker thread and the receiver all reach
        // this activity through the static me.
        me = this;

        // Get extras string from intent.
        final Bundle bundle = getIntent().getExtras();

        // The caller must supply extras: getExtras() returns null when there are none, and this
        // first getString would then throw.
        amount = bundle.getString("amount");
        productId = bundle.getString("productId");
        productName = bundle.getString("productName");
        cpOrderInfo = bundle.getString("cpOrderInfo", "");
        // getInt returns 0 when the key is absent, which selects whichever ChannelType has ordinal
        // 0.
        payChannel = bundle.getInt("payChannel");
        payUnit = bundle.getString("payUnit");
        // Forwarded as is to the Mycard and OneStore pay calls, and as a string to
        // NativeManager.myCardPay.
        isSandboxMode = bundle.getBoolean("isSandboxMode", false);
        // In product mode initViews hides row 2 and boxes 2 to 6 of the chooser.
        isProductMode = bundle.getBoolean("isProductMode", false);
        otherParam = bundle.getString("otherParam");
        serverId = bundle.getString("serverId", null);
        roleId = bundle.getString("roleId", null);
        roleLevel = bundle.getInt("roleLevel", 0);
        // The two defaults differ: roleLevel 0 is not forwarded (only > 0 is), while vipLevel
        // defaults to -1 so that a real VIP level 0 still reaches NativeManager.
        vipLevel = bundle.getInt("vipLevel", -1);

        // Only non-empty or positive values are pushed to NativeManager, so a missing extra leaves
        // whatever value the native layer already holds.
        if (!TextUtils.isEmpty(serverId)) {
            // Set sub-game.
            NativeManager.setSubgame(serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            // Set role.
            NativeManager.setRoleId(roleId);
        }
        if (roleLevel > 0) {
            // Set level.
            NativeManager.setLevel(String.valueOf(roleLevel));
        }
        if (vipLevel >= 0) {
            // 设置VIP等级.
            NativeManager.setVipLevel(String.valueOf(vipLevel));
        }

        // Set up receiver
        paymentReceiver = new PaymentReceiver();
        // Only broadcasts with the action below reach PaymentReceiver.onReceive; the native-order
        // replies for every channel arrive this way.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(paymentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(paymentReceiver, intentFilter);
        }
        // Read by initViews before auto-submitting, by the submit branch of onClick, and by
        // onDestroy before unregistering.
        isReceiverRegistered = true;

        // Set up pay setting.
        initPaySetting(payChannel);

        // Created here, before initViews, because initViews may call performClick on submit, and
        // every submit branch shows this dialog. It is not cancelable, so only code paths can
        // dismiss it.
        agpProgress = new LoadingDialog(AGPPaymentActivity.this);
        agpProgress.setCancelable(false);
        agpProgress.setProgressMode();
        agpProgress.hideProgressText();

        // Channels not listed here leave operationCode at -1.
        if (payChannel == ChannelType.EGLS.ordinal()) {
            operationCode = AccountEvent.Pay.ordinal();
        } else if (payChannel == ChannelType.GooglePlay.ordinal()) {
            operationCode = AccountEvent.GooglePlayPay.ordinal();
        } else if (payChannel == ChannelType.Mycard.ordinal()) {
            operationCode = AccountEvent.MycardPay.ordinal();
        } else if (payChannel == ChannelType.OneStore.ordinal()) {
            operationCode = AccountEvent.OneStorePay.ordinal();
        } else if (payChannel == ChannelType.Gash.ordinal()) {
            operationCode = AccountEvent.GashPay.ordinal();
        }
    }

    /**
     * Init third party payment setting.
     *
     * @param channel The pay channel.
     */
    private void initPaySetting(int channel) {

        // Each store channel turns on its own PlatformConfig flag. onClick and onActivityResult
        // test that same flag before they act, so the flag and the channel must stay paired:
        // each channel with the flag named after it.
        if (channel == ChannelType.GooglePlay.ordinal()) {

            // Set up Google Billing.
            PlatformConfig.getInstance().setGooglePlayEnabled(true);
            // Each service is initialised only when AGSManager does not hold one yet, so a second
            // purchase reuses the existing instance. Google Play is initialised with the game
            // activity; the other services use this activity or no context.
            if (null == AGSManager.getInstance().getBillingService()) {
                PlatformConfig.initGooglePlay(
                        AGPManager.getGameActivity());
            }
        } else if (channel == ChannelType.Mycard.ordinal()) {

            // Set up Mycard.
            PlatformConfig.getInstance().setMycardEnabled(true);
            if (null == AGSManager.getInstance().getMyCardService()) {
                // Same pattern as Google Play: enable the flag, then create the service once.
                PlatformConfig.initMycard(this);
            }
        } else if (channel == ChannelType.OneStore.ordinal()) {

            // Set up OneStore.
            PlatformConfig.getInstance().setOneStoreEnabled(true);
            if (null == AGSManager.getInstance().getOneStoreService()) {
                // Same once-only setup for OneStore, bound to this activity.
                PlatformConfig.initOneStore(this);
            }
        } else if (channel == ChannelType.Gash.ordinal()) {

            // Set up Gash.
            PlatformConfig.getInstance().setGashEnabled(true);
            if (null == AGSManager.getInstance().getGashService()) {
                // Gash setup needs no context here.
                PlatformConfig.initGash();
            }
        }

        // Common setup.
        PlatformConfig.getInstance().getAccountStore().setPayChannel(channel);
        // Stored as the decimal string of the ordinal under "pay_channel", in addition to the
        // in-memory account store.
        LocalStorageUtil.saveConfig(this, "pay_channel", String.valueOf(channel));

        // Set up AGS data submit callback.
        AGSHelper.getInstance().setOnAGSDataSubmitCallback(new OnAGSDataSubmitCallback() {
            @Override
            public void onDataSubmit(final int code, final ContentValues data) {
                // The callback is replaced each time a payment screen opens. Start and Again only
                // change the wait message. Success, Failed and Cancel each dismiss the dialog,
                // call the matching agpPayListener method at most once, and finish this activity.
                if (code == AGSGlobal.AGSOperationCode.SubmitStart.ordinal()) {

                    // Text changes on the dialog are posted to the UI thread through me, since
                    // this method can be called from the service that submits the data.
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            agpProgress.setMessage(getString(ResourceIds.getStringId(me, "egls_agp_please_wait_submit")));
                        }
                    });

                } else if (code == AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal()) {

                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the static me as context, so it shows on whichever payment
                            // activity was created last.
                            Toast.makeText(me, me.getString(ResourceIds.getStringId(me, "egls_ags_payment_finish")),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    // Only one analytics event is sent: the tracker takes precedence over Igaw.
                    // appsFlyerParams is filled by PaymentReceiver only when the tracker is
                    // enabled, and Igaw parses amount as a double, so amount must be numeric
                    // there.
                    if (PlatformConfig.getInstance().isTrackerEnabled()) {
                        PlatformConfig.getAppsFlyer().trackEvent(me, "af_purchase", appsFlyerParams);
                    } else if (PlatformConfig.getInstance().isIgawEnabled()) {
                        PlatformConfig.eventIgawPurchase(me, cpOrderInfo, productId,
                                productName, Double.parseDouble(amount), IgawAdbrix.Currency.KR_KRW);
                    }

                    // Dismiss first, then notify the listener, then finish, so the game is told of
                    // the result before this screen goes away.
                    agpProgress.dismiss();

                    // The listener is a static field that may be unset; each branch checks for
                    // null before calling it.
                    if (null != AGPManager.agpPayListener) {
                        AGPManager.agpPayListener.onClientPayFinish();
                    }

                    AGPPaymentActivity.this.finish();

                } else if (code == AGSGlobal.AGSOperationCode.SubmitAgain.ordinal()) {

                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            agpProgress.setMessage(me.getString(ResourceIds.getStringId(me, "egls_ags_payment_resend")));
                        }
                    });

                } else if (code == AGSGlobal.AGSOperationCode.SubmitFailed.ordinal()) {

                    // Failed ends the activity without a toast; the listener's onClientPayError is
                    // the only report.
                    agpProgress.dismiss();

                    if (null != AGPManager.agpPayListener) {
                        AGPManager.agpPayListener.onClientPayError();
                    }

                    AGPPaymentActivity.this.finish();

                } else if (code == AGSGlobal.AGSOperationCode.SubmitCancel.ordinal()) {

                    // Cancel is also what onActivityResult sends, with null data, when a store
                    // flow returns a non-success result code.
                    agpProgress.dismiss();

                    if (null != AGPManager.agpPayListener) {
                        AGPManager.agpPayListener.onClientPayCancel();
                    }

                    AGPPaymentActivity.this.finish();
                }
            }
        });
    }

    /**
     * Initiate views.
     */
    private void initViews() {

        // Each view id is looked up by name, then the view is found and cast. The order below
        // matters only where initViews calls performClick at the end.
        llPaymentMainId = ResourceIds.getIdId(this, "ll_payment_main");
        llPaymentMain = (LinearLayout) findViewById(llPaymentMainId);
        // For the four store channels the chooser is made INVISIBLE (it keeps its space) because
        // submit is auto-clicked at the end of initViews; every other channel shows it.
        if (payChannel == ChannelType.GooglePlay.ordinal() ||
                payChannel == ChannelType.Mycard.ordinal() ||
                payChannel == ChannelType.OneStore.ordinal() ||
                payChannel == ChannelType.Gash.ordinal()) {
            llPaymentMain.setVisibility(View.INVISIBLE);
        } else {
            llPaymentMain.setVisibility(View.VISIBLE);
        }

        llPaymentMainlandId = ResourceIds.getIdId(this, "ll_payment_mainland");
        llPaymentMainland = (LinearLayout) findViewById(llPaymentMainlandId);
        // The mainland panel always starts GONE; the return button or back key shows it again when
        // they close the card sub-menu.
        llPaymentMainland.setVisibility(View.GONE);

        llPaymentRow2Id = ResourceIds.getIdId(this, "ll_payment_row2");
        llPaymentRow2 = (LinearLayout) findViewById(llPaymentRow2Id);
        // Product mode hides row 2 and boxes 2 to 6 together; each box below repeats the same
        // test.
        if (isProductMode) {
            llPaymentRow2.setVisibility(View.GONE);
        } else {
            llPaymentRow2.setVisibility(View.VISIBLE);
        }

        llPaymentBox2Id = ResourceIds.getIdId(this, "ll_payment_box2");
        llPaymentBox2 = (LinearLayout) findViewById(llPaymentBox2Id);
        if (isProductMode) {
            llPaymentBox2.setVisibility(View.GONE);
        } else {
            llPaymentBox2.setVisibility(View.VISIBLE);
        }

        llPaymentBox3Id = ResourceIds.getIdId(this, "ll_payment_box3");
        llPaymentBox3 = (LinearLayout) findViewById(llPaymentBox3Id);
        if (isProductMode) {
            llPaymentBox3.setVisibility(View.GONE);
        } else {
            llPaymentBox3.setVisibility(View.VISIBLE);
        }

        llPaymentBox4Id = ResourceIds.getIdId(this, "ll_payment_box4");
        llPaymentBox4 = (LinearLayout) findViewById(llPaymentBox4Id);
        if (isProductMode) {
            llPaymentBox4.setVisibility(View.GONE);
        } else {
            llPaymentBox4.setVisibility(View.VISIBLE);
        }

        llPaymentBox5Id = ResourceIds.getIdId(this, "ll_payment_box5");
        llPaymentBox5 = (LinearLayout) findViewById(llPaymentBox5Id);
        if (isProductMode) {
            llPaymentBox5.setVisibility(View.GONE);
        } else {
            llPaymentBox5.setVisibility(View.VISIBLE);
        }

        llPaymentBox6Id = ResourceIds.getIdId(this, "ll_payment_box6");
        llPaymentBox6 = (LinearLayout) findViewById(llPaymentBox6Id);
        if (isProductMode) {
            llPaymentBox6.setVisibility(View.GONE);
        } else {
            llPaymentBox6.setVisibility(View.VISIBLE);
        }

        llPaymentOverseasId = ResourceIds.getIdId(this, "ll_payment_overseas");
        llPaymentOverseas = (LinearLayout) findViewById(llPaymentOverseasId);
        // The overseas panel is hidden only for the EGLS channel (operationCode Pay); all other
        // values, including -1, show it.
        if (operationCode != AccountEvent.Pay.ordinal()) {
            llPaymentOverseas.setVisibility(View.VISIBLE);
        } else {
            llPaymentOverseas.setVisibility(View.GONE);
        }

        llPaymentCardPayId = ResourceIds.getIdId(this, "ll_payment_cardpay");
        llPaymentCardPay = (LinearLayout) findViewById(llPaymentCardPayId);
        // The card-pay panel starts visible even though isOpenCardPayMenu is false.
        llPaymentCardPay.setVisibility(View.VISIBLE);

        btnPaymentAliPayId = ResourceIds.getIdId(this, "btn_payment_alipay");
        btnPaymentAliPay = (Button) findViewById(btnPaymentAliPayId);
        btnPaymentAliPay.setOnClickListener(this);

        btnPaymentAliPayWebId = ResourceIds.getIdId(this, "btn_payment_alipayweb");
        btnPaymentAliPayWeb = (Button) findViewById(btnPaymentAliPayWebId);
        btnPaymentAliPayWeb.setOnClickListener(this);

        btnPaymentCardId = ResourceIds.getIdId(this, "btn_payment_card");
        btnPaymentCard = (Button) findViewById(btnPaymentCardId);
        btnPaymentCard.setOnClickListener(this);

        ibPaymentMobileId = ResourceIds.getIdId(this, "ib_payment_mobile");
        ibPaymentMobile = (ImageButton) findViewById(ibPaymentMobileId);
        ibPaymentMobile.setOnClickListener(this);
        // Each card button is tied to one AmountOptions list, and onClick uses the same pairing to
        // decide whether it may proceed. The first drawable marks an amount that is in the list
        // and the second one that is not; for example, amount "30" picks ts_09 only if
        // smallAmounts contains 30.
        if (isHaveProduct(amount, AmountOptions.smallAmounts)) {
            ibPaymentMobile.setImageResource(ResourceIds.getDrawableId(this, "ts_09"));
        } else {
            ibPaymentMobile.setImageResource(ResourceIds.getDrawableId(this, "ts_14"));
        }

        ibPaymentUnicomId = ResourceIds.getIdId(this, "ib_payment_unicom");
        ibPaymentUnicom = (ImageButton) findViewById(ibPaymentUnicomId);
        ibPaymentUnicom.setOnClickListener(this);
        if (isHaveProduct(amount, AmountOptions.standardAmounts)) {
            ibPaymentUnicom.setImageResource(ResourceIds.getDrawableId(this, "ts_10"));
        } else {
            ibPaymentUnicom.setImageResource(ResourceIds.getDrawableId(this, "ts_15"));
        }

        ibPaymentTelecomId = ResourceIds.getIdId(this, "ib_payment_telecom");
        ibPaymentTelecom = (ImageButton) findViewById(ibPaymentTelecomId);
        ibPaymentTelecom.setOnClickListener(this);
        if (isHaveProduct(amount, AmountOptions.mediumAmounts)) {
            ibPaymentTelecom.setImageResource(ResourceIds.getDrawableId(this, "ts_07"));
        } else {
            ibPaymentTelecom.setImageResource(ResourceIds.getDrawableId(this, "ts_12"));
        }

        ibPaymentJcardId = ResourceIds.getIdId(this, "ib_payment_jcard");
        ibPaymentJcard = (ImageButton) findViewById(ibPaymentJcardId);
        ibPaymentJcard.setOnClickListener(this);
        if (isHaveProduct(amount, AmountOptions.largeAmounts)) {
            ibPaymentJcard.setImageResource(ResourceIds.getDrawableId(this, "ts_06"));
        } else {
            ibPaymentJcard.setImageResource(ResourceIds.getDrawableId(this, "ts_11"));
        }

        ibPaymentAlipayId = ResourceIds.getIdId(this, "ib_payment_alipay");
        ibPaymentAlipay = (ImageButton) findViewById(ibPaymentAlipayId);
        ibPaymentAlipay.setOnClickListener(this);

        btnPaymentSubmitId = ResourceIds.getIdId(this, "btn_payment_submit");
        btnPaymentSubmit = (Button) findViewById(btnPaymentSubmitId);
        btnPaymentSubmit.setOnClickListener(this);
        // Only GooglePlay and Mycard relabel submit, using the enum constant's name; OneStore and
        // Gash keep the layout text.
        if (payChannel == ChannelType.GooglePlay.ordinal()) {
            btnPaymentSubmit.setText(ChannelType.GooglePlay.toString());
        } else if (payChannel == ChannelType.Mycard.ordinal()) {
            btnPaymentSubmit.setText(ChannelType.Mycard.toString());
        }

        btnPaymentReturnId = ResourceIds.getIdId(this, "btn_payment_return");
        btnPaymentReturn = (Button) findViewById(btnPaymentReturnId);
        btnPaymentReturn.setOnClickListener(this);

        // Resolved through the application context, which looks up ids in the same package as this
        // activity.
        btnPaymentRecordId = ResourceIds.getIdId(this.getApplicationContext(), "btn_payment_record");
        btnPaymentRecord = (Button) findViewById(btnPaymentRecordId);
        btnPaymentRecord.setOnClickListener(this);

        tvPaymentGameId = ResourceIds.getIdId(this, "tv_payment_game");
        tvPaymentGame = (TextView) findViewById(tvPaymentGameId);

        tvPaymentUidId = ResourceIds.getIdId(this, "tv_payment_uid");
        tvPaymentUid = (TextView) findViewById(tvPaymentUidId);

        tvPaymentAmountId = ResourceIds.getIdId(this, "tv_payment_amount");
        tvPaymentAmount = (TextView) findViewById(tvPaymentAmountId);

        // Plain concatenation with a space: payUnit "USD" and amount "4.99" display as "USD 4.99",
        // and a missing value shows as "null".
        tvPaymentAmount.setText(payUnit + " " + amount);

        // Judging the login status, get the EGLSUID from native layer.
        if (NativeManager.isLogin()) {

            // The passport account id doubles as the uid shown on screen and is pushed back to the
            // native layer.
            eglsUid = NativeManager.getLoginPassportAccountId();
            NativeManager.setUid(eglsUid);

            game = NativeManager.getLoginGameName();
            tvPaymentUid.setText(eglsUid);
            // With no game name from the native layer, the app's own label from PackageManager is
            // shown; if the package lookup fails the field keeps its layout text.
            if (TextUtils.isEmpty(game)) {
                PackageManager packageManager = null;
                ApplicationInfo applicationInfo = null;
                try {
                    packageManager = getApplicationContext().getPackageManager();
                    applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
                    tvPaymentGame.setText(packageManager.getApplicationLabel(applicationInfo).toString());
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                tvPaymentGame.setText(game);
            }

            // Store channels skip the chooser: performClick runs the submit branch of onClick
            // right away. This only happens when logged in; without a receiver nothing could
            // deliver the reply, so the screen finishes instead.
            if (payChannel == ChannelType.GooglePlay.ordinal() ||
                    payChannel == ChannelType.Mycard.ordinal() ||
                    payChannel == ChannelType.OneStore.ordinal() ||
                    payChannel == ChannelType.Gash.ordinal()) {
                if (isReceiverRegistered) btnPaymentSubmit.performClick();
                else finish();
            }
        }
    }

    /**
     * Whether has product.
     */
    private boolean isHaveProduct(String amount, int[] amountOptions) {
        // Matches by value: each int in the list is compared with the float parsed from amount, so
        // "30" and "30.0" both match 30 while "30.5" matches nothing. An empty list returns false.
        boolean isHave = false;
        for (int value : amountOptions) {
            // amount is parsed again for each element, and it must be a valid number:
            // Float.parseFloat throws for null or non-numeric text.
            if (value == Float.parseFloat(amount)) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    /**
     * Lock all the buttons.
     */
    private void lockButton() {
        // Disables the six pay buttons while an order is in progress; submit, return, record, card
        // menu and ibPaymentAlipay stay clickable. unlockButton reverses exactly the same six.
        btnPaymentAliPay.setClickable(false);
        btnPaymentAliPayWeb.setClickable(false);
        ibPaymentMobile.setClickable(false);
        ibPaymentUnicom.setClickable(false);
        ibPaymentTelecom.setClickable(false);
        ibPaymentJcard.setClickable(false);
    }

    /**
     * Open AliPay SDK.
     */
    final void openAliPaySDK(final String orderString) {
        // PayTask runs on a new thread because pay() blocks until the AliPay flow ends.
        // Looper.prepare gives that thread a message queue, and Looper.loop at the end keeps it
        // processing messages.
        new Thread() {
            @Override
            public void run() {

                Looper.prepare();

                PayTask payTask = new PayTask(me);
                // When no AliPay account is found nothing more is done on this thread, and the
                // progress dialog stays shown.
                boolean flag = payTask.checkAccountIfExist();
                if (flag) {
                    final String payResult = payTask.pay(orderString);
                    // The result is split on ";" and the first part containing "memo" is used. Its
                    // text between the first "{" and the first "}" becomes the dialog message:
                    // "memo={Paid}" gives "Paid", and "memo={}" falls back to
                    // egls_agp_operation_finish. A part without both braces makes substring throw.
                    final String[] strings = payResult.split(";");
                    for (int i = 0; i < strings.length; i++) {
                        if (strings[i].contains("memo")) {
                            final String title = getString(ResourceIds.getStringId(me, "egls_agp_tip"));
                            final String positive = getString(ResourceIds.getStringId(me, "egls_agp_confirm"));
                            String message = strings[i].substring(strings[i].indexOf("{") + 1,
                                    strings[i].indexOf("}"));
                            if (TextUtils.isEmpty(message)) {
                                message = me.getString(ResourceIds.getStringId(me, "egls_agp_operation_finish"));
                            }
                            final String memo = message;
                            // The dialog and its callback touch this screen's views: on the UI thread.
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            DialogHelper.showConfirmDialog(me, title, memo, positive,
                                    new DialogCallback() {
                                        @Override
                                        public void dialogCallBack(DialogInterface dialog, final int which) {
                                            // Confirming ends the flow here: close the dialog and
                                            // the progress, unlock, and finish. This path does not
                                            // call agpPayListener.
                                            dialog.dismiss();
                                            agpProgress.dismiss();
                                            unlockButton();
                                            AGPPaymentActivity.this.finish();
                                        }
                                    }
                            );
                                }
                            });
                            // Only the first memo part is shown.
                            break;
                        }
                    }
                }

                Looper.loop();
            }
        }.start();
    }

    /**
     * Show warning toast.
     */
    final void showWarningToast() {
        // Must run on the UI thread, because it touches a toast, the dialog and the buttons;
        // callers on worker threads post it through runOnUiThread.
        Toast.makeText(me, me.getString(ResourceIds.getStringId(me, "egls_agp_payment_warning_data")), Toast.LENGTH_SHORT).show();

        // agpProgress is static and is created in initData, so it can be null only before that.
        if (null != agpProgress) {
            agpProgress.dismiss();
        }

        unlockButton();

        // Non-EGLS channels have no chooser to retry from, so any data warning closes the screen;
        // EGLS stays open with the buttons unlocked.
        if (payChannel != ChannelType.EGLS.ordinal()) {
            finish();
        }
    }

    /**
     * Unlock all the buttons.
     */
    final void unlockButton() {
        btnPaymentAliPay.setClickable(true);
        btnPaymentAliPayWeb.setClickable(true);
        ibPaymentMobile.setClickable(true);
        ibPaymentUnicom.setClickable(true);
        ibPaymentTelecom.setClickable(true);
        ibPaymentJcard.setClickable(true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Each card activity uses its own AccountEvent ordinal as the request code. Store flows
        // use googlePlayRequestCode, 9999 or 1. Branches are tested in this order.
        super.onActivityResult(requestCode, resultCode, intent);

        AGPLogger.verbose("[AGPPaymentActivity][onActivityResult():requestCode = " + requestCode + "]");
        AGPLogger.verbose("[AGPPaymentActivity][onActivityResult():resultCode = " + resultCode + "]");

        // For each card method, the progress is dismissed and the buttons unlocked whatever the
        // result; the screen closes only on that method's *Finish result, so the user can try
        // again otherwise.
        if (requestCode == AccountEvent.MobilePay.ordinal()) {

            agpProgress.dismiss();
            unlockButton();
            if (resultCode == AccountEvent.MobilePayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == AccountEvent.UnicomPay.ordinal()) {

            agpProgress.dismiss();
            unlockButton();
            if (resultCode == AccountEvent.UnicomPayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == AccountEvent.TelecomPay.ordinal()) {

            agpProgress.dismiss();
            unlockButton();
            if (resultCode == AccountEvent.TelecomPayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == AccountEvent.JCardPay.ordinal()) {

            agpProgress.dismiss();
            unlockButton();
            if (resultCode == AccountEvent.JCardPayFinish.ordinal()) {
                closeSelf();
            }
        } else if (requestCode == googlePlayRequestCode) {

            // googlePlayRequestCode stays -1 until PaymentReceiver draws a code in 101..999 before
            // launching billing. Result code 0 is forwarded to the billing service, which goes on
            // to report through the data-submit callback; any other code is reported as
            // SubmitCancel and the screen closes.
            if (PlatformConfig.getInstance().isGooglePlayEnabled()) {
                if (resultCode == 0) {
                    agpProgress.setMessage(getString(
                            ResourceIds.getStringId(this, "egls_agp_please_wait_submit")));

                    // Google pay finish.
                    AGSManager.getInstance().getBillingService().
                            onActivityResult(requestCode, resultCode, intent);
                } else {
                    agpProgress.dismiss();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                            AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == 9999) {

            if (PlatformConfig.getInstance().isMycardEnabled()) {
                // Here success is -1, the value of Activity.RESULT_OK; Mycard's service receives
                // the result with me as its context.
                if (-1 == resultCode) {
                    agpProgress.setMessage(getString(
                            ResourceIds.getStringId(this, "egls_agp_please_wait_submit")));

                    // Mycard pay finish.
                    AGSManager.getInstance().getMyCardService().onActivityResult(
                            me, requestCode, resultCode, intent);
                } else {
                    agpProgress.dismiss();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                            AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == 1) {

            if (PlatformConfig.getInstance().isGashEnabled()) {
                // Gash treats only result code 1 as success and passes this activity to its
                // service; any other code ends as a cancel.
                if (1 == resultCode) {
                    agpProgress.setMessage(getString(
                            ResourceIds.getStringId(this, "egls_agp_please_wait_submit")));

                    // Gash pay finish.
                    AGSManager.getInstance().getGashService().
                            onActivityResult(this, requestCode, resultCode, intent);
                } else {
                    agpProgress.dismiss();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                            AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                    closeSelf();
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {

        final int viewId = view.getId();

        // Mirrors the back-key handling in onKeyDown: first close the card sub-menu, otherwise
        // finish.
        if (viewId == btnPaymentReturnId) {
            if (isOpenCardPayMenu) {
                llPaymentCardPay.setVisibility(View.GONE);
                llPaymentMainland.setVisibility(View.VISIBLE);
                isOpenCardPayMenu = false;
            } else {
                finish();
            }
        } else if (viewId == btnPaymentRecordId) {
            Intent intent = new Intent(this, AGPRechargeRecordActivity.class);
            startActivity(intent);
        } else if (viewId == btnPaymentAliPayId || viewId == ibPaymentAlipayId) {

            // The progress is shown and the buttons locked before the worker thread starts; they
            // are released either by showWarningToast or by PaymentReceiver once the native order
            // reply arrives.
            agpProgress.setCancelable(false);
            agpProgress.show();

            lockButton();

            new Thread() {
                @Override
                public void run() {
                    final String passportAccount = NativeManager.getLoginPassportAccount();
                    // The warning touches the dialog, the buttons and a toast: on the UI thread.
                    final Runnable warning = new Runnable() {
                        @Override
                        public void run() {
                            showWarningToast();
                        }
                    };
                    // Checks run in a fixed order: when AmountOptions.enabled is set, cpOrderInfo
                    // is required; then the passport account, productId and amount must all be
                    // non-empty. Any failure ends in showWarningToast.
                    if (AmountOptions.enabled && TextUtils.isEmpty(cpOrderInfo)) {
                        me.runOnUiThread(warning);
                    } else if (TextUtils.isEmpty(passportAccount)
                            || TextUtils.isEmpty(productId)
                            || TextUtils.isEmpty(amount)) {
                        me.runOnUiThread(warning);
                    } else {
                        // If an AliPay account exists on the device the native layer is asked for
                        // an app order, otherwise for a web order; the reply arrives as
                        // ApiRequest.aliPay or aliPayWeb.
                        final PayTask payTask = new PayTask(me);
                        final boolean flag = payTask.checkAccountIfExist();
                        if (flag) {
                            NativeManager.aliPay(passportAccount, productId, amount, cpOrderInfo);
                        } else {
                            NativeManager.aliPayWeb(passportAccount, productId, amount, cpOrderInfo);
                        }
                    }
                }
            }.start();
        } else if (viewId == btnPaymentAliPayWebId) {

            // Same checks as the AliPay branch, but run directly on the UI thread, so
            // showWarningToast needs no posting here.
            agpProgress.setCancelable(false);
            agpProgress.show();

            lockButton();

            final String passportAccount = NativeManager.getLoginPassportAccount();
            if (AmountOptions.enabled && TextUtils.isEmpty(cpOrderInfo)) {
                showWarningToast();
            } else if (TextUtils.isEmpty(passportAccount)
                    || TextUtils.isEmpty(productId)
                    || TextUtils.isEmpty(amount)) {
                showWarningToast();
            } else {
                NativeManager.aliPayWeb(passportAccount, productId, amount, cpOrderInfo);
            }
        } else if (viewId == btnPaymentCardId) {
            // Opening the card sub-menu swaps the two panels and sets the flag that return and
            // back check.
            llPaymentMainland.setVisibility(View.GONE);
            llPaymentCardPay.setVisibility(View.VISIBLE);
            isOpenCardPayMenu = true;
        } else if (viewId == ibPaymentMobileId) {

            // The amount must be one of smallAmounts; otherwise only a toast is shown and nothing
            // is locked. That Toast.makeText overload takes a string resource id.
            if (isHaveProduct(amount, AmountOptions.smallAmounts)) {

                lockButton();
                final Intent intent = new Intent(this, AGPPaymentCardActivity.class);
                intent.putExtra("game", game);
                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                // The "operationCode" extra and the request code are the same ordinal, so the card
                // activity's result lands in the MobilePay branch of onActivityResult.
                intent.putExtra("operationCode", AccountEvent.MobilePay.ordinal());
                intent.putExtra("extraData", otherParam);

                // Start activity for result.
                startActivityForResult(intent, AccountEvent.MobilePay.ordinal());
            } else {
                Toast.makeText(this,
                        ResourceIds.getStringId(this, "egls_agp_payment_warning_denomination"), Toast.LENGTH_LONG).show();
            }
        } else if (viewId == ibPaymentUnicomId) {

            // Unicom uses standardAmounts, the same list initViews used to pick its image.
            if (isHaveProduct(amount, AmountOptions.standardAmounts)) {

                lockButton();
                final Intent intent = new Intent(this, AGPPaymentCardActivity.class);
                intent.putExtra("game", game);
                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", AccountEvent.UnicomPay.ordinal());
                intent.putExtra("extraData", otherParam);
                startActivityForResult(intent, AccountEvent.UnicomPay.ordinal());
            } else {
                Toast.makeText(this,
                        ResourceIds.getStringId(this, "egls_agp_payment_warning_denomination"), Toast.LENGTH_LONG).show();
            }
        } else if (viewId == ibPaymentTelecomId) {

            // Telecom uses mediumAmounts.
            if (isHaveProduct(amount, AmountOptions.mediumAmounts)) {
                lockButton();
                final Intent intent = new Intent(this, AGPPaymentCardActivity.class);
                intent.putExtra("game", game);
                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", AccountEvent.TelecomPay.ordinal());
                intent.putExtra("extraData", otherParam);
                startActivityForResult(intent, AccountEvent.TelecomPay.ordinal());
            } else {
                Toast.makeText(this,
                        ResourceIds.getStringId(this, "egls_agp_payment_warning_denomination"), Toast.LENGTH_LONG).show();
            }
        } else if (viewId == ibPaymentJcardId) {

            // JCard uses largeAmounts.
            if (isHaveProduct(amount, AmountOptions.largeAmounts)) {
                lockButton();
                Intent intent = new Intent(this, AGPPaymentCardActivity.class);
                intent.putExtra("game", game);
                intent.putExtra("eglsUid", eglsUid);
                intent.putExtra("productId", productId);
                intent.putExtra("amount", amount);
                intent.putExtra("cpOrderInfo", cpOrderInfo);
                intent.putExtra("operationCode", AccountEvent.JCardPay.ordinal());
                intent.putExtra("extraData", otherParam);
                startActivityForResult(intent, AccountEvent.JCardPay.ordinal());
            } else {
                Toast.makeText(this,
                        ResourceIds.getStringId(this, "egls_agp_payment_warning_denomination"), Toast.LENGTH_LONG).show();
            }
        } else if (viewId == btnPaymentSubmitId) {

            // finish() only schedules the close, so the channel branches below still run in the
            // same call.
            if (!isReceiverRegistered) finish();

            // Each store branch runs only if initPaySetting set the matching PlatformConfig flag.
            // It then shows the progress, checks the order data and asks NativeManager for an
            // order; the reply comes to PaymentReceiver under the matching ApiRequest.
            if (payChannel == ChannelType.GooglePlay.ordinal()) {

                if (PlatformConfig.getInstance().isGooglePlayEnabled()) {

                    // Show loading dialog.
                    agpProgress.setCancelable(false);
                    agpProgress.show();

                    // Get Passport account.
                    String passportAccount = NativeManager.getLoginPassportAccount();
                    if (AmountOptions.enabled && TextUtils.isEmpty(cpOrderInfo)) {
                        showWarningToast();
                    } else if (TextUtils.isEmpty(passportAccount)
                            || TextUtils.isEmpty(productId)
                            || TextUtils.isEmpty(amount)) {
                        showWarningToast();
                    } else {
                        NativeManager.googlePay(passportAccount, productId, amount, cpOrderInfo);
                    }
                }
            } else if (payChannel == ChannelType.Mycard.ordinal()) {

                if (PlatformConfig.getInstance().isMycardEnabled()) {

                    // Show loading dialog.
                    agpProgress.setCancelable(false);
                    agpProgress.show();

                    // Get Passport account.
                    String passportAccount = NativeManager.getLoginPassportAccount();
                    // Mycard additionally needs productName and otherParam before the native call.
                    if (AmountOptions.enabled && TextUtils.isEmpty(cpOrderInfo)) {
                        showWarningToast();
                    } else if (TextUtils.isEmpty(passportAccount)
                            || TextUtils.isEmpty(productId)
                            || TextUtils.isEmpty(amount)
                            || TextUtils.isEmpty(productName)
                            || TextUtils.isEmpty(otherParam)
                            || TextUtils.isEmpty(String.valueOf(isSandboxMode))) {
                        showWarningToast();
                    } else {
                        // The sandbox flag crosses to the native layer as the string "true" or
                        // "false".
                        NativeManager.myCardPay(NativeManager.getLoginPassportAccount(),
                                productId, amount, cpOrderInfo, productName,
                                otherParam, String.valueOf(isSandboxMode));
                    }
                }
            } else if (payChannel == ChannelType.OneStore.ordinal()) {

                if (PlatformConfig.getInstance().isOneStoreEnabled()) {

                    // Show loading dialog.
                    agpProgress.setCancelable(false);
                    agpProgress.show();

                    // Get Passport account.
                    String passportAccount = NativeManager.getLoginPassportAccount();
                    if (AmountOptions.enabled && TextUtils.isEmpty(cpOrderInfo)) {
                        showWarningToast();
                    } else if (TextUtils.isEmpty(passportAccount)
                            || TextUtils.isEmpty(productId)
                            || TextUtils.isEmpty(amount)) {
                        showWarningToast();
                    } else {
                        NativeManager.oneStorePay(passportAccount, productId, amount, cpOrderInfo);
                    }
                }
            } else if (payChannel == ChannelType.Gash.ordinal()) {

                if (PlatformConfig.getInstance().isGashEnabled()) {

                    // Show loading dialog.
                    agpProgress.setCancelable(false);
                    agpProgress.show();

                    // Get Passport account.
                    String passportAccount = NativeManager.getLoginPassportAccount();
                    if (AmountOptions.enabled && TextUtils.isEmpty(cpOrderInfo)) {
                        showWarningToast();
                    } else if (TextUtils.isEmpty(passportAccount)
                            || TextUtils.isEmpty(productId)
                            || TextUtils.isEmpty(amount)) {
                        showWarningToast();
                    } else {
                        // Gash orders are sent with the fixed currency code "TWD" and the device
                        // IP from DeviceInfo.
                        NativeManager.gashPay(passportAccount, productId,
                                amount, cpOrderInfo, "TWD", DeviceInfo.getIpAddress());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AGPLogger.debug("[AGPPaymentActivity][onCreate():START]");

        // initData must come first: it sets payChannel, operationCode and the receiver flag, and
        // creates agpProgress, all of which initViews reads. setContentView must come before
        // initViews so its findViewById calls find the layout.
        initData();

        setContentView(ResourceIds.getLayoutId(this, "egls_agp_payment_layout"));

        initViews();

        AGPLogger.debug("[AGPPaymentActivity][onCreate():END]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only a receiver this instance registered. The flag and the static field are
        // reset only when unregisterReceiver does not throw; an exception is swallowed and the
        // static reference is kept.
        if (paymentReceiver != null && isReceiverRegistered) {
            try {
                unregisterReceiver(paymentReceiver);
                isReceiverRegistered = false;
                paymentReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result;

        // Only the first press counts (no repeats), and it is always consumed by returning true,
        // so the default back handling never runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isOpenCardPayMenu) {
                llPaymentCardPay.setVisibility(View.GONE);
                llPaymentMainland.setVisibility(View.VISIBLE);
                isOpenCardPayMenu = false;
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when this screen pauses.
        overridePendingTransition(0, 0);
    }

    /**
     * The private payment receiver.
     */
    private class PaymentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            AGPLogger.debug("[PaymentReceiver][onReceive():START]");

            // A missing stateCode reads as 0. Both 0 and 2 show the egls_agp_lost_connection toast
            // on the game activity and close this screen without calling agpPayListener.
            final int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            if (stateCode == 2 || stateCode == 0) {

                agpProgress.dismiss();
                Toast.makeText(AGPManager.getGameActivity(), me.getString(
                        ResourceIds.getStringId(me, "egls_agp_lost_connection")), Toast.LENGTH_LONG).show();
                AGPPaymentActivity.this.finish();
            } else {

                // Any other stateCode means a native reply is ready. The request type, response
                // code and pay result are then read from NativeManager and compared with the
                // ApiRequest ordinals.
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                if (requestCode == ApiRequest.aliPay.ordinal()) {

                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    // On success the pay result is the AliPay order string handed to
                    // openAliPaySDK; an empty one gives the data warning instead.
                    if (resultCode == ResultCode.SUCCESS.ordinal()) {

                        final String result = NativeManager.getPayResult();
                        if (TextUtils.isEmpty(result)) {
                            showWarningToast();
                        } else {
                            openAliPaySDK(result);
                        }
                    } else {

                        // On failure, the server message is shown, the progress is dismissed and
                        // the buttons are unlocked.
                        agpProgress.dismiss();
                        unlockButton();
                        Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == ApiRequest.aliPayWeb.ordinal()) {

                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == ResultCode.SUCCESS.ordinal()) {

                        final String result = NativeManager.getPayResult();
                        if (TextUtils.isEmpty(result)) {
                            showWarningToast();
                        } else {
                            // Here the pay result is a URL opened in the webview activity. This
                            // screen finishes right after, so the rest of the flow belongs to that
                            // activity.
                            Intent webviewIntent = new Intent(me, AGPPaymentAlipayWebviewAcitivity.class);
                            webviewIntent.putExtra("url", result);
                            startActivity(webviewIntent);
                            unlockButton();
                            AGPPaymentActivity.this.finish();
                        }
                    } else {
                        // On failure, as for the app order, the progress goes and the buttons
                        // unlock.
                        agpProgress.dismiss();
                        unlockButton();
                        Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == ApiRequest.googlePay.ordinal()) {

                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    // For the store channels success is a response of 0, and the pay result
                    // carries the data each store needs: a developer payload, an auth code, an
                    // order id, or "COID|TOKEN" for Gash.
                    if (resultCode == 0) {

                        String developPayload = NativeManager.getPayResult();
                        AGPLogger.verbose("developPayload = " + developPayload);

                        // When no billing service exists nothing further happens here, and the
                        // progress dialog stays shown.
                        if (AGSManager.getInstance().getBillingService() != null) {
                            // Drawn before the checks so onActivityResult can match the billing
                            // result later; getRequestCode only yields 101..999.
                            googlePlayRequestCode = getRequestCode();
                            if (productId == null || productId.length() == 0) {
                                showWarningToast();
                                return;
                            }
                            if (developPayload == null || developPayload.length() == 0) {
                                showWarningToast();
                                return;
                            }
                            if (googlePlayRequestCode <= 0) {
                                showWarningToast();
                                return;
                            }
                            // The parameters are stored on the activity and sent only later, when
                            // the data-submit callback reports SubmitSuccess.
                            if (PlatformConfig.getInstance().isTrackerEnabled()) {
                                appsFlyerParams = new HashMap();
                                appsFlyerParams.put("af_revenue", amount);
                                appsFlyerParams.put("af_currency",
                                        PermissionUtils.getCurrencyCode(
                                                PlatformConfig.getInstance().getAccountStore().getCurrencyType()));
                                appsFlyerParams.put("google_play_purchase", "success");
                                appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                appsFlyerParams.put("productId", productId);
                                appsFlyerParams.put("productName", productName);
                                appsFlyerParams.put("extraData", developPayload);
                            }

                            // Starts the billing flow from this activity; its result returns to
                            // onActivityResult under googlePlayRequestCode.
                            AGSManager.getInstance().getBillingService().egGooglePlay(
                                    me, productId, developPayload, googlePlayRequestCode);
                        }
                    } else {
                        // A failed order ends the screen without calling agpPayListener.
                        agpProgress.dismiss();
                        finish();
                    }
                } else if (requestCode == ApiRequest.myCardPay.ordinal()) {

                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == 0) {

                        final String result = NativeManager.getPayResult();
                        AGPLogger.verbose("authCode = " + result);

                        if (AGSManager.getInstance().getMyCardService() != null) {
                            if (result == null || result.length() == 0) {
                                showWarningToast();
                                return;
                            }
                            if (PlatformConfig.getInstance().isTrackerEnabled()) {
                                appsFlyerParams = new HashMap();
                                appsFlyerParams.put("af_revenue", amount);
                                appsFlyerParams.put("af_currency",
                                        PermissionUtils.getCurrencyCode(
                                                PlatformConfig.getInstance().getAccountStore().getCurrencyType()));
                                appsFlyerParams.put("mycard_purchase", "success");
                                appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                appsFlyerParams.put("productId", productId);
                                appsFlyerParams.put("productName", productName);
                                appsFlyerParams.put("extraData", result);
                            }
                            // The auth code from the native order is passed to the Mycard service
                            // with the sandbox flag; the result comes back under request code
                            // 9999.
                            AGSManager.getInstance().getMyCardService().pay(me, result, isSandboxMode);
                        }
                    } else {
                        agpProgress.dismiss();
                        finish();
                    }
                } else if (requestCode == ApiRequest.oneStorePay.ordinal()) {

                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == 0) {

                        final String result = NativeManager.getPayResult();
                        AGPLogger.verbose("orderId = " + result);

                        if (AGSManager.getInstance().getOneStoreService() != null) {
                            if (result == null || result.length() == 0) {
                                showWarningToast();
                                return;
                            }
                            if (PlatformConfig.getInstance().isTrackerEnabled()) {
                                appsFlyerParams = new HashMap();
                                appsFlyerParams.put("af_revenue", amount);
                                appsFlyerParams.put("af_currency",
                                        PermissionUtils.getCurrencyCode(
                                                PlatformConfig.getInstance().getAccountStore().getCurrencyType()));
                                appsFlyerParams.put("onestore_purchase", "success");
                                appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                appsFlyerParams.put("productId", productId);
                                appsFlyerParams.put("productName", productName);
                                appsFlyerParams.put("extraData", result);
                            }
                            // The native order id and productId go to the OneStore service.
                            AGSManager.getInstance().getOneStoreService().pay(
                                    me, result, productId, isSandboxMode);
                        }
                    } else {
                        agpProgress.dismiss();
                        finish();
                    }
                } else if (requestCode == ApiRequest.gashPay.ordinal()) {

                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == 0) {

                        String result = NativeManager.getPayResult();
                        System.out.println("result = " + result);

                        if (!TextUtils.isEmpty(result)) {
                            // The result is split on a literal "|" (escaped because split takes a
                            // regex) and needs at least two parts: "A1|B2" gives coid "A1" and
                            // token "B2", and any parts after the second are ignored.
                            final String[] temp = NativeManager.getPayResult().split("\\|");
                            if (temp.length > 1) {
                                final String coid = temp[0];
                                final String token = temp[1];
                                AGPLogger.verbose("COID = " + coid);
                                AGPLogger.verbose("TOKEN = " + token);

                                if (PlatformConfig.getInstance().isTrackerEnabled()) {
                                    appsFlyerParams = new HashMap();
                                    appsFlyerParams.put("af_revenue", amount);
                                    appsFlyerParams.put("af_currency",
                                            PermissionUtils.getCurrencyCode(
                                                    PlatformConfig.getInstance().getAccountStore().getCurrencyType()));
                                    appsFlyerParams.put("gash_purchase", "success");
                                    appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
                                    appsFlyerParams.put("productId", productId);
                                    appsFlyerParams.put("productName", productName);
                                    // Gash records the COID as extraData, where the other channels
                                    // record their whole pay result.
                                    appsFlyerParams.put("extraData", coid);
                                }

                                AGSManager.getInstance().getGashService().pay(me, coid, token);
                                // Returns so the warning below runs only when the result was empty
                                // or had no "|".
                                return;
                            }
                        }

                        showWarningToast();
                    } else {
                        agpProgress.dismiss();
                        finish();
                    }
                }
            }

            AGPLogger.debug("[PaymentReceiver][onReceive():END]");
        }
    }
}
