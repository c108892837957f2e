/*
 * Shows the signed-in player's account center. On create it reads the most recent player row from
 * the local database and uses that row's account type to pick the account icon and decide whether
 * the security and phone-binding rows are shown. It then asks the native layer for the account
 * details. The reply comes back as a broadcast to the inner receiver, which fills the text views,
 * records whether a phone and a mail are bound, and hides the matching bind buttons. The security,
 * bind-mobile and bind-email screens are started for a result, and their success codes send a new
 * account query that returns through the same receiver.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.LifecycleManager;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.platform.utils.AGPDebugUtil;

/**
 * The activity is its own click listener, so onClick tells views apart by comparing their ids with
 * the *Id fields that initViews fills in.
 */
public class AGPUserCenterActivity extends Activity implements View.OnClickListener
{

    /**
     * Static so that the inner receiver and callbackReLogin can reach it. initData creates it, and
     * it stays on screen while an account query is pending until the receiver or callbackReLogin
     * dismisses it.
     */
    static LoadingDialog agpProgress = null;

    /**
     * Set in initData. The receiver uses it as the Context for toasts and string lookups.
     */
    public static Activity me;

    private LinearLayout llUserCenterMain;

    /**
     * Like the other *Id fields, this is resolved by resource name at runtime through ResourceIds,
     * and onClick compares the clicked view's id against it.
     */
    private int llUserCenterMainId;

    private Button btnUserCenterReturn;

    private int btnUserCenterReturnId;

    private LinearLayout llUserCenterSecurity;

    private int llUserCenterSecurityId;

    private LinearLayout llUserCenterRecord;

    private int llUserCenterRecordId;

    private Button btnUserCenterCoupon;

    private int btnUserCenterCouponId;

    private LinearLayout llUserCenterBindMobile;

    private int llUserCenterBindMobileId;

    Button btnUserCenterBindMobile;

    private int btnUserCenterBindMobileId;

    private LinearLayout llUserCenterBindEmail;

    private int llUserCenterBindEmailId;

    Button btnUserCenterBindEmail;

    private int btnUserCenterBindEmailId;

    TextView tvUserCenterAccount;

    private int tvUserCenterAccountId;

    TextView tvUserCenterRegisterTime;

    private int tvUserCenterRegisterTimeId;

    TextView tvUserCenterDeviceNumber;

    private int tvUserCenterDeviceNumberId;

    TextView tvUserCenterBindMobile;

    private int tvUserCenterBindMobileId;

    TextView tvUserCenterBindEmail;

    private int tvUserCenterBindEmailId;

    TextView tvUserCenterUid;

    private int tvUserCenterUidId;

    private ImageView ivUserCenterAccount;

    private int ivUserCenterAccountId;

    /**
     * Stays -1 until initData reads it from the account store. initViews compares it with
     * Region.cn.ordinal() to decide whether the phone-binding row is shown.
     */
    private int passportPolicy = -1;

    /**
     * Only the receiver sets this, and only to true, when a query reports a bound mobile. onClick
     * passes it to the security screen as an extra.
     */
    boolean isBindPhone = false;

    /**
     * Only the receiver sets this, and only to true, when a query reports a bound mail. onClick
     * passes it to the security screen as an extra.
     */
    boolean isBindMail = false;

    private View vSpace;

    private int vSpaceId;

    /**
     * Holds a LoginType ordinal as decimal text, as read from the database. Every check compares
     * it with String.valueOf(ordinal), and the receiver turns it back into an int with
     * Integer.parseInt.
     */
    String accountType = "-1";

    private UserCenterReceiver userCenterReceiver;

    /**
     * Volatile because the receiver writes it on the main thread while the timer thread in
     * onCreate reads it. Setting it to false ends the timer's wait early.
     */
    volatile boolean isRunning = false;

    /**
     * Read from the last player row, or left null when there is none. onClick sends it to the
     * security screen as the "account" extra.
     */
    private String userAccount = null;

    /**
     * Builds the toast from three string resources: a prefix, the account kind and a suffix. Quick
     * and EGLS accounts get the re-login suffix, while Google and Facebook get the log-out suffix.
     * It then dismisses the dialog, stops the host activity that PlatformConfig holds and reports
     * onTokenFailure to the login listener. This screen itself is not finished here.
     */
    final void callbackReLogin(int loginType)
    {
        String messageStr = "";
        if (loginType == LoginType.Quick.ordinal())
            messageStr = new StringBuilder(String.valueOf(getString(ResourceIds.getStringId(this, "egls_agp_now_your"))))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_account_free")))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_token_failure_relog_in"))).toString();
        else if (loginType == LoginType.EGLS.ordinal())
            messageStr = new StringBuilder(String.valueOf(getString(ResourceIds.getStringId(this, "egls_agp_now_your"))))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_account_egls")))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_token_failure_relog_in"))).toString();
        else if (loginType == LoginType.GooglePlus.ordinal())
            messageStr = new StringBuilder(String.valueOf(getString(ResourceIds.getStringId(this, "egls_agp_now_your"))))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_account_google_plus")))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_token_failure_log_out"))).toString();
        else if (loginType == LoginType.Facebook.ordinal())
            messageStr = new StringBuilder(String.valueOf(getString(ResourceIds.getStringId(this, "egls_agp_now_your"))))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_account_facebook")))
                    .append(getString(ResourceIds.getStringId(this, "egls_agp_token_failure_log_out"))).toString();
        Toast.makeText(this, messageStr, Toast.LENGTH_SHORT).show();
        agpProgress.dismiss();
        // The host activity is stopped before the listener is told, so the listener runs after the
        // session is torn down.
        LifecycleManager.getInstance().onStop(
                PlatformConfig.getInstance().getActivity());
        AGPManager.agpLoginListener.onTokenFailure();
    }

    private void closeSelf()
    {
        this.finish();
    }

    /**
     * Must run before setContentView and initViews: it sets accountType, which initViews
     * compares, and creates the dialog that onCreate shows.
     */
    private void initData()
    {
        // Set first, because the receiver registered just below uses it.
        me = this;
        this.passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
        userCenterReceiver = new UserCenterReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 the export flag can be passed when registering. RECEIVER_NOT_EXPORTED stops
        // other apps from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(userCenterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(userCenterReceiver, filter);

        // The dialog cannot be cancelled with Back, and it shows only the progress indicator, with
        // no text.
        agpProgress = new LoadingDialog(this);
        agpProgress.setCancelable(false);
        agpProgress.setProgressMode();
        agpProgress.hideProgressText();
        AgpDatabaseManager databaseManager = new AgpDatabaseManager(this);
        Cursor cursor = databaseManager.queryPlayerWithLast();
        // If no player row exists, accountType keeps "-1", which matches no LoginType.
        if (cursor != null && cursor.moveToFirst())
        {
            // Columns are looked up by name, so only the first row of the query result is used.
            accountType = cursor.getString(cursor
                    .getColumnIndex("account_type"));
            userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null)
            cursor.close();
        databaseManager.close();
    }

    /**
     * Needs setContentView to have run first, otherwise findViewById finds nothing. It also relies
     * on accountType and passportPolicy having been set by initData.
     */
    private void initViews()
    {
        ivUserCenterAccountId = ResourceIds.getViewId(this, "iv_usercenter_account");
        ivUserCenterAccount = (ImageView) findViewById(ivUserCenterAccountId);
        // Picks the icon by login type. If the type matches none of them, for example "-1" when no
        // player row exists, the icon's background is left as the layout has it.
        if (accountType.equals(new StringBuilder(String.valueOf(LoginType.Quick
                .ordinal())).toString()))
            ivUserCenterAccount.setBackgroundResource(ResourceIds.getDrawableId(this, "kr_76"));
        else if (accountType.equals(new StringBuilder(String
                .valueOf(LoginType.EGLS.ordinal())).toString()))
            ivUserCenterAccount
                    .setBackgroundResource(ResourceIds.getDrawableId(this, "kr_75"));
        else if (accountType.equals(new StringBuilder(String
                .valueOf(LoginType.GooglePlus.ordinal())).toString()))
            ivUserCenterAccount
                    .setBackgroundResource(ResourceIds.getDrawableId(this, "kr_70"));
        else if (accountType.equals(new StringBuilder(String
                .valueOf(LoginType.Facebook.ordinal())).toString()))
            ivUserCenterAccount
                    .setBackgroundResource(ResourceIds.getDrawableId(this, "kr_69"));

        llUserCenterMainId = ResourceIds.getViewId(this, "ll_usercenter_main");
        llUserCenterMain = (LinearLayout) findViewById(llUserCenterMainId);
        btnUserCenterReturnId = ResourceIds.getViewId(this, "btn_usercenter_return");
        btnUserCenterReturn = (Button) findViewById(btnUserCenterReturnId);
        btnUserCenterReturn.setOnClickListener(this);

        vSpaceId = ResourceIds.getViewId(this, "v_space");
        vSpace = findViewById(vSpaceId);
        llUserCenterSecurityId = ResourceIds.getViewId(this, "ll_usercenter_security");
        llUserCenterSecurity = (LinearLayout) findViewById(llUserCenterSecurityId);
        llUserCenterSecurity.setOnClickListener(this);
        // The security row and the spacer above it are shown only for EGLS accounts.
        if (accountType.equals(new StringBuilder(String.valueOf(LoginType.EGLS
                .ordinal())).toString()))
        {
            vSpace.setVisibility(View.VISIBLE);
            llUserCenterSecurity.setVisibility(View.VISIBLE);
        }
        else
        {
            vSpace.setVisibility(View.GONE);
            llUserCenterSecurity.setVisibility(View.GONE);
        }

        llUserCenterRecordId = ResourceIds.getViewId(this, "ll_usercenter_record");
        llUserCenterRecord = (LinearLayout) findViewById(llUserCenterRecordId);
        llUserCenterRecord.setOnClickListener(this);
        btnUserCenterCouponId = ResourceIds.getViewId(this, "btn_usercenter_coupon");
        btnUserCenterCoupon = (Button) findViewById(btnUserCenterCouponId);
        btnUserCenterCoupon.setOnClickListener(this);
        btnUserCenterBindMobileId = ResourceIds.getViewId(this, "btn_usercenter_bindmobile");
        btnUserCenterBindMobile = (Button) findViewById(btnUserCenterBindMobileId);
        btnUserCenterBindMobile.setOnClickListener(this);
        btnUserCenterBindEmailId = ResourceIds.getViewId(this, "btn_usercenter_bindemail");
        btnUserCenterBindEmail = (Button) findViewById(btnUserCenterBindEmailId);
        btnUserCenterBindEmail.setOnClickListener(this);

        tvUserCenterAccountId = ResourceIds.getViewId(this, "tv_usercenter_account");
        tvUserCenterAccount = (TextView) findViewById(tvUserCenterAccountId);
        tvUserCenterRegisterTimeId = ResourceIds.getViewId(this, "tv_usercenter_registertime");
        tvUserCenterRegisterTime = (TextView) findViewById(tvUserCenterRegisterTimeId);
        tvUserCenterDeviceNumberId = ResourceIds.getViewId(this, "tv_usercenter_devicenumber");
        tvUserCenterDeviceNumber = (TextView) findViewById(tvUserCenterDeviceNumberId);
        tvUserCenterBindMobileId = ResourceIds.getViewId(this, "tv_usercenter_bindmobile");
        tvUserCenterBindMobile = (TextView) findViewById(tvUserCenterBindMobileId);
        tvUserCenterBindEmailId = ResourceIds.getViewId(this, "tv_usercenter_bindemail");
        tvUserCenterBindEmail = (TextView) findViewById(tvUserCenterBindEmailId);
        tvUserCenterUidId = ResourceIds.getViewId(this, "tv_usercenter_uid");
        tvUserCenterUid = (TextView) findViewById(tvUserCenterUidId);

        llUserCenterBindMobileId = ResourceIds.getViewId(this, "ll_usercenter_bindmobile");
        llUserCenterBindMobile = (LinearLayout) findViewById(llUserCenterBindMobileId);
        // Both conditions must hold for the phone row to show. For example, a Google account under
        // the cn policy still has the row hidden. The email row, by contrast, is always visible.
        if (this.passportPolicy == Region.cn.ordinal() && accountType.equals(new StringBuilder(String.valueOf(LoginType.EGLS.ordinal())).toString()))
            llUserCenterBindMobile.setVisibility(View.VISIBLE);
        else
            llUserCenterBindMobile.setVisibility(View.GONE);
        llUserCenterBindEmailId = ResourceIds.getViewId(this, "ll_usercenter_bindemail");
        llUserCenterBindEmail = (LinearLayout) findViewById(llUserCenterBindEmailId);
        llUserCenterBindEmail.setVisibility(View.VISIBLE);
    }

    /**
     * Each branch shows the main layout again, which onClick hid before starting the child screen.
     * A successful bind shows the dialog and sends a new query, and the receiver dismisses the
     * dialog when the reply arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AGPLogger
                .verbose("[AGPUserCenterActivity][onActivityResult():requestCode = "
                        + requestCode + "]");
        AGPLogger
                .verbose("[AGPUserCenterActivity][onActivityResult():resultCode = "
                        + resultCode + "]");
        if (requestCode == AccountEvent.Security.ordinal())
        {
            this.llUserCenterMain.setVisibility(View.VISIBLE);
            // A password change ends the session, so the host activity is stopped, the token
            // failure is reported and this screen closes.
            if (resultCode == AccountEvent.ModifyPasswordSuccess.ordinal())
            {
                LifecycleManager.getInstance().onStop(
                        PlatformConfig.getInstance().getActivity());
                AGPManager.agpLoginListener.onTokenFailure();
                closeSelf();
            }
            else if (resultCode == AccountEvent.BindEmailSuccess.ordinal())
            {
                // The security screen can report either kind of bind success, so both refresh the
                // account the same way.
                agpProgress.show();
                if (NativeManager.isLogin())
                    NativeManager.queryAccount();
            }
            else if (resultCode == AccountEvent.BindMobileSuccess.ordinal())
            {
                agpProgress.show();
                if (NativeManager.isLogin())
                    NativeManager.queryAccount();
            }
        }
        else if (requestCode == AccountEvent.BindEmail.ordinal())
        {
            this.llUserCenterMain.setVisibility(View.VISIBLE);
            if (resultCode == AccountEvent.BindEmailSuccess.ordinal())
            {
                agpProgress.show();
                if (NativeManager.isLogin())
                    NativeManager.queryAccount();
            }
        }
        else if (requestCode == AccountEvent.BindMobile.ordinal())
        {
            this.llUserCenterMain.setVisibility(View.VISIBLE);
            if (resultCode == AccountEvent.BindMobileSuccess.ordinal())
            {
                agpProgress.show();
                if (NativeManager.isLogin())
                    NativeManager.queryAccount();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Ids are compared one by one, so a view whose id matches none of them does nothing.
        int id = v.getId();
        if (id == btnUserCenterReturnId)
        {
            finish();
        }
        else if (id == llUserCenterSecurityId)
        {
            // The bind flags carry the answer from the last query reply, so they are false if no
            // reply has arrived yet.
            Intent intent = new Intent(this, AGPSecurityActivity.class);
            intent.putExtra("account", userAccount);
            intent.putExtra("isBindPhone", isBindPhone);
            intent.putExtra("isBindMail", isBindMail);
            startActivityForResult(intent, AccountEvent.Security.ordinal());
            // The main layout is hidden while the child screen is open, and onActivityResult makes
            // it visible again.
            this.llUserCenterMain.setVisibility(View.GONE);
        }
        else if (id == llUserCenterRecordId)
        {
    		// Started without a request code, so onActivityResult is not involved and the main
    		// layout stays visible.
    		startActivity(new Intent(this, AGPRechargeRecordActivity.class));
        }
        else
        {
            if (id == btnUserCenterCouponId)
            {
                // The coupon button has no action.
            }
            else if (id == btnUserCenterBindMobileId)
            {
                startActivityForResult(new Intent(this, AGPBindMobileActivity.class), AccountEvent.BindMobile.ordinal());
                this.llUserCenterMain.setVisibility(View.GONE);
            }
            else if (id == btnUserCenterBindEmailId)
            {
                startActivityForResult(new Intent(this, AGPBindEmailActivity.class), AccountEvent.BindEmail.ordinal());
                this.llUserCenterMain.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The order matters. initData sets the account type and creates the dialog, setContentView
     * builds the views, and only then can initViews look them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPUserCenterActivity][onCreate():START]");
        initData();

        setContentView(ResourceIds.getLayoutId(this,
                "egls_agp_usercenter_layout"));
        initViews();

        // When the native layer reports no login, no query is sent and the fields keep their
        // layout defaults.
        if (NativeManager.isLogin())
        {
            // Touches outside cannot cancel the dialog until the timer thread below allows it.
            agpProgress.setCanceledOnTouchOutside(false);
            agpProgress.show();
            NativeManager.queryAccount();

            // Waits up to 10 seconds for a reply, then lets the dialog be cancelled by touch.
            new Thread()
            {
                @Override
                public void run()
                {
                    // The counter counts seconds: ten one-second sleeps, about 10 seconds in all.
                    // isRunning is checked only between sleeps, so an early reply ends the wait
                    // after up to one more second.
                    int i = 10;
                    isRunning = true;
                    while (isRunning && i > 0)
                    {

                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt is only logged, and the count still goes down, so the
                            // wait stays bounded.
                            e.printStackTrace();
                        }
                        i--;
                    }
                    // The dialog is changed on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            agpProgress.setCanceledOnTouchOutside(true);
                        }
                    });
                }
            }.start();
        }
        AGPLogger.debug("[AGPUserCenterActivity][onCreate():END]");
    }

    /**
     * Unregisters the receiver registered in initData, so broadcasts no longer reach this finished
     * screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (userCenterReceiver != null)
        {
            unregisterReceiver(userCenterReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Only the first Back press closes the screen, so held-key repeats are passed to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            finish();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Passing 0 for both animations turns off the transition when this screen is left.
        overridePendingTransition(0, 0);
    }

    /**
     * Only the stateCode is read from the broadcast itself. Every other result is read back from
     * NativeManager's static getters, which hold the outcome of the latest passport request.
     */
    class UserCenterReceiver extends BroadcastReceiver
    {
        private final AGPUserCenterActivity activity;

        UserCenterReceiver(AGPUserCenterActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            AGPLogger.debug("[UserCenterReceiver][onReceive():START]");
            // Ends the timer thread's wait, so the dialog becomes cancellable by touch within
            // about a second.
            activity.isRunning = false;
            // A missing extra defaults to 0, which is handled like state 2 as a lost connection.
            final int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            // States 0 and 2 both mean the reply was lost. Any other state goes on to inspect the
            // request that finished.
            if ((stateCode == 2) || (stateCode == 0))
            {
                agpProgress.dismiss();
                Toast.makeText(
                        me,
                        me.getString(ResourceIds.getStringId(me,
                                "egls_agp_lost_connection")),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                final int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                // Only replies to queryAccount are handled here. Other request types leave the
                // dialog and views as they are.
                if (requestCode == ApiRequest.queryAccount.ordinal())
                {
                    final int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    if (resultCode == ResultCode.SUCCESS.ordinal())
                    {
                        String accountId = NativeManager
                                .getLoginPassportAccountId();
                        // The account view gets the id with a fixed label in front, while the uid
                        // view shows the bare id.
                        tvUserCenterAccount.setText("DEMOPLAY " + accountId);
                        tvUserCenterUid.setText(accountId);
                        tvUserCenterRegisterTime
                                .setText(NativeManager.getAccountRegisterTime());
                        tvUserCenterDeviceNumber
                                .setText(NativeManager.getAccountDeviceId());

                        String accountMobile = NativeManager.getAccountMobile();
                        // The native layer may return a null or the literal text "null" for an
                        // unbound phone, and both count as unbound.
                        if ((accountMobile != null)
                                && (!accountMobile.equals("null")))
                        {
                            tvUserCenterBindMobile.setText(accountMobile);
                            isBindPhone = true;
                            // Once a phone is bound, its bind button is both hidden and made
                            // unclickable.
                            btnUserCenterBindMobile
                                    .setVisibility(View.GONE);
                            btnUserCenterBindMobile
                                    .setClickable(false);
                        }
                        else
                        {
                            btnUserCenterBindMobile
                                    .setVisibility(View.VISIBLE);
                            tvUserCenterBindMobile
                                    .setText(me
                                            .getString(ResourceIds.getStringId(me,
                                                    "egls_agp_tip_security_unbind")));
                        }
                        String accountMail = NativeManager.getAccountMail();
                        if ((accountMail != null)
                                && (!accountMail.equals("null")))
                        {
                            tvUserCenterBindEmail.setText(accountMail);
                            isBindMail = true;
                            btnUserCenterBindEmail
                                    .setVisibility(View.GONE);
                            btnUserCenterBindEmail
                                    .setClickable(false);
                        }
                        else
                        {
                            // For an unbound mail, Google and Facebook accounts show a text saying
                            // they are already bound to that provider and get no bind button.
                            // Every other type is offered the bind button.
                            if (accountType
                                    .equals(new StringBuilder(
                                            String.valueOf(LoginType.GooglePlus
                                                    .ordinal())).toString()))
                            {
                                tvUserCenterBindEmail
                                        .setText(me
                                                .getString(ResourceIds
                                                        .getStringId(me,
                                                                "egls_agp_bind_google_already")));
                            }
                            else
                            {
                                if (accountType
                                        .equals(new StringBuilder(
                                                String.valueOf(LoginType.Facebook
                                                        .ordinal())).toString()))
                                {
                                    tvUserCenterBindEmail
                                            .setText(me
                                                    .getString(ResourceIds
                                                            .getStringId(me,
                                                                    "egls_agp_bind_facebook_already")));
                                }
                                else
                                {
                                    btnUserCenterBindEmail
                                            .setVisibility(View.VISIBLE);
                                    tvUserCenterBindEmail
                                            .setText(me
                                                    .getString(ResourceIds
                                                            .getStringId(me,
                                                                    "egls_agp_tip_security_unbind")));
                                }
                            }
                        }
                        agpProgress.dismiss();
                    }
                    else
                    {
                        if (resultCode == ResultCode.LOGIN_FAIL.ordinal())
                        {
                            AGPDebugUtil.printInfo(me.getString(ResourceIds.getStringId(me,"egls_agp_token_failure")));
                            // accountType holds decimal ordinal text, so parsing it gives back the
                            // LoginType ordinal that callbackReLogin compares. That method also
                            // dismisses the dialog.
                            activity.callbackReLogin(Integer.parseInt(activity.accountType));
                        }
                        else
                        {
                            // For any other failure the dialog is closed and the native layer's
                            // own message is shown.
                            agpProgress.dismiss();
                            Toast.makeText(me,
                                    NativeManager.getPassportMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            AGPLogger.debug("[UserCenterReceiver][onReceive():END]");
        }
    }
}
