/*
 * Hub screen for account security. It reads the account name, the phone and email binding flags
 * and the passport policy, then shows entries for changing the password, binding an email and,
 * when the policy is the cn region, binding a mobile number. Each entry starts a child activity
 * for a result keyed by an AccountEvent ordinal. onActivityResult updates the binding flags or
 * closes the hub after a password change. The result set here goes back to whoever started this
 * screen.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.utils.ResourceIds;

/**
 * <h1>安全中心界面类</h1>
 * <p>用户进行个人账号相关安全设置的中心界面</p>
 *
 *
 */
public class AGPSecurityActivity extends Activity implements View.OnClickListener {

    private Button btnSecurityReturn;
    private int btnSecurityReturnId;

    private LinearLayout llSecurityModify;
    private int llSecurityModifyId;

    private LinearLayout llSecurityBindEmail;
    private int llSecurityBindEmailId;
    private LinearLayout llSecurityBindMobile;
    private int llSecurityBindMobileId;

    /**
     * Set to the current instance in initData.
     */
    public static Activity me = null;
    private String account; // 用户的账户
    /**
     * Stays -1 until initData reads it. It is compared with Region.cn's ordinal to decide whether
     * the mobile entry is shown.
     */
    private int passportPolicy = -1;
    /**
     * Local copies of the caller's binding flags. They stop a second bind attempt and become true
     * when a bind child reports success.
     */
    private boolean isBindPhone = false;
    private boolean isBindMail = false;

    // 关闭自身
    private void closeSelf() {
        finish();
    }

    // 初始化数据
    private void initData() {
        me = this;
        Intent intent = getIntent();
        // 用户的账户名
        account = intent.getStringExtra("account");
        // 判断是否绑定了手机
        isBindPhone = intent.getBooleanExtra("isBindPhone", false);
        isBindMail = intent.getBooleanExtra("isBindMail", false);
        passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
    }

    // 初始化布局设置数据
    private void initViews() {

        btnSecurityReturnId = ResourceIds.getViewId(this, "btn_security_return");
        btnSecurityReturn = (Button) findViewById(btnSecurityReturnId);
        btnSecurityReturn.setOnClickListener(this);

        llSecurityModifyId = ResourceIds.getViewId(this, "ll_security_modify");
        llSecurityModify = (LinearLayout) findViewById(llSecurityModifyId);
        llSecurityModify.setOnClickListener(this);

        llSecurityBindEmailId = ResourceIds.getViewId(this, "ll_security_bindemail");
        llSecurityBindEmail = (LinearLayout) findViewById(llSecurityBindEmailId);
        llSecurityBindEmail.setOnClickListener(this);

        llSecurityBindMobileId = ResourceIds.getViewId(this, "ll_security_bindmobile");
        llSecurityBindMobile = (LinearLayout) findViewById(llSecurityBindMobileId);
        llSecurityBindMobile.setOnClickListener(this);
        // Outside the cn policy the entry is made INVISIBLE rather than GONE, so it is hidden but
        // keeps its space in the layout.
        if (passportPolicy == Region.cn.ordinal()) {
            llSecurityBindMobile.setVisibility(View.VISIBLE);
        } else {
            llSecurityBindMobile.setVisibility(View.INVISIBLE);
        }
    }

    // 当子Activity用finish结束自身以后，该函数将被调用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AGPLogger.verbose("[" + AGPSecurityActivity.class.getSimpleName() + "][onActivityResult():requestCode = " + requestCode + "]");
        AGPLogger.verbose("[" + AGPSecurityActivity.class.getSimpleName() + "][onActivityResult():resultCode = " + resultCode + "]");

        // Request codes are the ordinals used in onClick. A password change forwards the success
        // code and closes this hub too. A bind success only sets the result and the flag, so the
        // hub stays open. Any other result, including a cancel, changes nothing.
        if (requestCode == AccountEvent.ModifyPassword.ordinal()) {
            if (resultCode == AccountEvent.ModifyPasswordSuccess.ordinal()) {
                setResult(AccountEvent.ModifyPasswordSuccess.ordinal());
                closeSelf();
            }
        } else if (requestCode == AccountEvent.BindEmail.ordinal()) {
            if (resultCode == AccountEvent.BindEmailSuccess.ordinal()) {
                setResult(AccountEvent.BindEmailSuccess.ordinal());
                // Marked as bound so a second tap shows the already-bound toast instead of opening
                // the bind screen again.
                isBindMail = true;
            }
        } else if (requestCode == AccountEvent.BindMobile.ordinal()) {
            if (resultCode == AccountEvent.BindMobileSuccess.ordinal()) {
                setResult(AccountEvent.BindMobileSuccess.ordinal());
                isBindPhone = true;
            }
        }
    }

    // 处理控件点击事件
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // 点击安全中心界面中的返回按钮
        if (viewId == btnSecurityReturnId) {
            finish();
        }

        // 无效的控件ID不处理
        else if (viewId == View.NO_ID) {
        }
        // 点击账号密码修改按钮
        else if (viewId == llSecurityModifyId) {
            // Passes the account name under the "userAccount" key that AGPModifyActivity reads in
            // initData.
            Intent it = new Intent(AGPSecurityActivity.this, AGPModifyActivity.class);
            it.putExtra("userAccount", account);
            startActivityForResult(it, AccountEvent.ModifyPassword.ordinal());
        } else if (viewId == llSecurityBindEmailId) {
            if (isBindMail) {
                Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_bind_warning_done_email")), Toast.LENGTH_SHORT).show();
            } else {
                // The bind screens receive no extras from here.
                Intent it = new Intent(AGPSecurityActivity.this, AGPBindEmailActivity.class);
                startActivityForResult(it, AccountEvent.BindEmail.ordinal());
            }
        } else if (viewId == llSecurityBindMobileId) {
            if (isBindPhone) {
                Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_bind_warning_done_mobile")), Toast.LENGTH_SHORT).show();
            } else {
                Intent it = new Intent(AGPSecurityActivity.this, AGPBindMobileActivity.class);
                startActivityForResult(it, AccountEvent.BindMobile.ordinal());
            }
        }
    }

    // 重写onCreate()事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(ResourceIds.getLayoutId(getApplicationContext(), "egls_agp_security_layout"));
        initViews();
    }

    /**
     * A first Back press finishes the screen without setting a new result, so the caller gets
     * whatever result onActivityResult set last, if any. Repeated key events and other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // 点击后退按钮，关闭界面
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // 重写onPause()事件
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

}
