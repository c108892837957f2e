/*
 * Lets the user change the password of the account whose name arrives in the "userAccount" extra.
 * On create it registers a ModifyReceiver for the "com.norlavex.platform.RECEIVER" action, loads
 * that account's stored row from the local database into modifyAGPPlayer, and then inflates the
 * layout and binds the buttons and the three password fields. Submitting validates the fields,
 * checks the old password against the decrypted stored one, and hands the change to NativeManager.
 * The reply comes back by broadcast to ModifyReceiver, which rewrites the local record and calls
 * callbackReLogin to report success and close the screen. The receiver is unregistered and the
 * static me is cleared in onDestroy.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.ResourceIds;

/**
 * <h1>用户修改密码界面实现类</h1>
 * <p>提供用户需要修改账户密码的操作流程</p>
 *
 */
public class AGPModifyActivity extends Activity implements View.OnClickListener {
    /**
     * Each view is paired with the id that initViews looks up by resource name. onClick compares
     * the clicked view's id against these int fields, not against the view objects.
     */
    private Button btnModifyReturn;
    private int btnModifyReturnId;
    private Button btnModifySubmit;
    private int btnModifySubmitId;
    private EditText etModifyConfirmPassword;
    private int etModifyConfirmPasswordId;
    private EditText etModifyNewPassword;
    private int etModifyNewPasswordId;
    private EditText etModifyOldPassword;
    private int etModifyOldPasswordId;
    // 定义本地对象变量
    static Activity me = null;
    /**
     * Filled from the local database by setModifyAGPPlayer. ModifyReceiver reads its account id
     * and email address and writes it back after a successful change.
     */
    AccountInfo modifyAGPPlayer = null;
    /**
     * Set from the new-password field on every submit, before validation runs, so it can hold an
     * empty or unconfirmed value when a check fails.
     */
    private String newPassword = null;
    //定义接收器
    private ModifyReceiver modifyReceiver;

    // 提示重新登录并关闭界面
    final void callbackReLogin(int loginType) {
        // Every login type compared below selects the same prompt string. An ordinal that matches
        // none of them leaves the toast text empty.
        String str = "";
        if (loginType == LoginType.Quick.ordinal()) {
            str = getString(ResourceIds.getStringId(me,
                "egls_agp_please_relogin_modify_password"));
        } else if (loginType == LoginType.EGLS.ordinal()) {
            str = getString(ResourceIds.getStringId(me,
                "egls_agp_please_relogin_modify_password"));
        } else if (loginType == LoginType.GooglePlus.ordinal()) {
            str = getString(ResourceIds.getStringId(me,
                "egls_agp_please_relogin_modify_password"));
        } else if (loginType == LoginType.Facebook.ordinal()) {
            str = getString(ResourceIds.getStringId(me,
                "egls_agp_please_relogin_modify_password"));
        }
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        // Returns ModifyPasswordSuccess's ordinal as the result code.
        // AGPSecurityActivity.onActivityResult matches that code and closes itself as well.
        setResult(AccountEvent.ModifyPasswordSuccess.ordinal());
        finish();
    }

    // 关闭自身
    private void closeSelf() {
        finish();
    }

    // 初始化数据
    private void initData() {
        // Set before the receiver is registered, so the static reference is in place for
        // ModifyReceiver and for the resource lookups that use me.
        me = AGPModifyActivity.this;
        //注册接收器
        modifyReceiver = new ModifyReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // On API 33 (TIRAMISU) and above, the overload with a flag is used with
        // RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach the receiver. Older
        // versions have no flag argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(modifyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(modifyReceiver, intentFilter);
        }

        // 存储获取数据
        Intent intent = AGPModifyActivity.this.getIntent();
        // AGPSecurityActivity fills this extra from its own "account" extra when it starts this
        // screen.
        String account = intent.getStringExtra("userAccount");
        // A fresh AccountInfo is created first so setModifyAGPPlayer can fill it. If no row
        // matches, it keeps the values it was created with.
        modifyAGPPlayer = new AccountInfo();
        setModifyAGPPlayer(account);
    }

    // 初始化布局设置数据
    private void initViews() {
        // Views are looked up only after onCreate has called setContentView, because findViewById
        // needs the inflated layout.
        btnModifyReturnId = ResourceIds.getViewId(this, "btn_modify_return");
        btnModifyReturn = (Button) findViewById(btnModifyReturnId);
        btnModifyReturn.setOnClickListener(this);

        btnModifySubmitId = ResourceIds.getViewId(this, "btn_modify_submit");
        btnModifySubmit = (Button) findViewById(btnModifySubmitId);
        btnModifySubmit.setOnClickListener(this);

        etModifyOldPasswordId = ResourceIds.getViewId(this,
            "et_modify_old_password");
        etModifyOldPassword = (EditText) findViewById(etModifyOldPasswordId);

        etModifyNewPasswordId = ResourceIds.getViewId(this,
            "et_modify_new_password");
        etModifyNewPassword = (EditText) findViewById(etModifyNewPasswordId);

        etModifyConfirmPasswordId = ResourceIds.getViewId(this,
            "et_modify_confirm_password");
        etModifyConfirmPassword = (EditText) findViewById(etModifyConfirmPasswordId);
    }

    // 给全局对象赋值
    private void setModifyAGPPlayer(String userAccount) {
        // Queries rows whose user_account column equals the given name and copies the first one
        // into modifyAGPPlayer.
        AgpDatabaseManager dbHelper = new AgpDatabaseManager(this);
        Cursor cursor = dbHelper.playerQuery("user_account",
            userAccount);
        // When no row matches, nothing is copied.
        if (cursor.moveToFirst()) {
            // 账户类型
            String accountType = cursor.getString(cursor
                .getColumnIndex("account_type"));
            // The account_type column is stored as the account id. ModifyReceiver later parses it
            // with Integer.parseInt as the login type for callbackReLogin, so it has to be a
            // decimal integer for that parse to succeed.
            modifyAGPPlayer.setAccountId(accountType);
            // 账户登录类型
            String loginType = cursor.getString(cursor
                .getColumnIndex("login_type"));
            modifyAGPPlayer.setLoginType(loginType);
            // 账户名
            modifyAGPPlayer.setPhoneNumber(userAccount, false);
            // EGLS账户
            String EGLSAccount = cursor.getString(cursor
                .getColumnIndex("egls_account"));
            // The egls_account column becomes the email address, which ModifyReceiver passes to
            // lastReplace after a successful change.
            modifyAGPPlayer.setEmailAddress(EGLSAccount, false);
            // 密码
            String userPassword = cursor.getString(cursor
                .getColumnIndex("user_password"));
            // Kept in its stored form. onClick decrypts it with the account store's key before
            // comparing.
            modifyAGPPlayer.setUserPassword(userPassword, false);
            // EGLS UID
            String EGLSUID = cursor.getString(cursor
                .getColumnIndex("egls_uid"));
            modifyAGPPlayer.setEglsUid(EGLSUID);
            // CHANNEL UID
            String ChannelUID = cursor.getString(cursor
                .getColumnIndex("channel_uid"));
            modifyAGPPlayer.setCustomerEmail(ChannelUID);
            // EGLS TOKEN
            String EGLSToken = cursor.getString(cursor
                .getColumnIndex("egls_token"));
            modifyAGPPlayer.setEglsToken(EGLSToken);
            // CHANNEL TOKEN
            String ChannelToken = cursor.getString(cursor
                .getColumnIndex("channel_token"));
            modifyAGPPlayer.setCustomerText(ChannelToken);
        }
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();
    }

    // 处理控件点击事件
    @Override
    public void onClick(View v) {
        // Dispatches by comparing the view id with the ids cached in initViews.
        int viewId = v.getId();

        // 点击修改帐号密码界面中的返回按钮
        if (viewId == btnModifyReturnId) {
            // Reports ModifyPasswordCancel. AGPSecurityActivity acts only on the success code, so
            // this just returns to it.
            setResult(AccountEvent.ModifyPasswordCancel.ordinal());
            finish();
        }
        // 点击修改帐号密码界面中的提交按钮
        else if (viewId == btnModifySubmitId) {
            // The checks run in the order old, new, confirm, then match, and only the first
            // failure is toasted. For example, old "a", new "b" and confirm "c" reaches the
            // mismatch warning.
            String strOldPass= etModifyOldPassword.getText().toString();
            newPassword = etModifyNewPassword.getText().toString();
            String strConfirmPass = etModifyConfirmPassword.getText().toString();
            String realPassword;
            if (strOldPass == null || strOldPass.equals("")) {
                Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_password_old")), Toast.LENGTH_SHORT).show();
            } else if (newPassword == null || newPassword.equals("")) {
                Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_password_new")), Toast.LENGTH_SHORT).show();
            } else if (strConfirmPass == null || strConfirmPass.equals("")) {
                Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_confirm_password_new")), Toast.LENGTH_SHORT).show();
            } else if (!strConfirmPass.equals(newPassword)) {
                Toast.makeText(this, getString(ResourceIds.getStringId(me, "egls_agp_confirm_warning_password_new")), Toast.LENGTH_SHORT).show();
            } else {
                // Only when the decrypted stored password equals the typed old one is the request
                // sent. Its outcome arrives later through ModifyReceiver, so this branch leaves
                // the screen open.
                String passKey = PlatformConfig.getInstance().getAccountStore().getEncryptKey();
                realPassword = PermissionUtils.decrypt(passKey, modifyAGPPlayer.getUserPassword());
                if (realPassword.equals(strOldPass)) {
                    NativeManager.changePassword(strOldPass, newPassword);
                } else {
                    Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_password_warning_wrong_old")), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 重写onCreate()事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before setContentView, so the receiver and the account record are ready
        // before any view exists. initViews must come after setContentView.
        super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPModifyActivity][onCreate():START]");
        initData();
        setContentView(ResourceIds.getLayoutId(this, "egls_agp_modify_layout"));
        initViews();
        AGPLogger.debug("[AGPModifyActivity][onCreate():END]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //删除接收器
        if (modifyReceiver != null) {
            unregisterReceiver(modifyReceiver);
        }
        // Clears the static reference only if it still points at this instance, so a newer
        // instance that has already replaced it keeps its value.
        if (me == this) {
            me = null;
        }
    }

    // 重写onPause()事件
    @Override
    protected void onPause() {
        super.onPause();
        // Zero for both animation resources suppresses the transition animation as the screen is
        // paused or closed.
        overridePendingTransition(0, 0);
    }

}
