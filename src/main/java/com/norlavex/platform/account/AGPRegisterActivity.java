/*
 * Runs the sign-up screen for an email account. It checks the account, password and confirmation
 * fields, stores the credentials in an AccountInfo, shows a progress dialog the user cannot
 * cancel, and calls NativeManager.registerMail. Answers come back as broadcasts to the
 * RegisterReceiver set up in initData. That receiver drives the follow-up login and account query
 * and updates the flags and player object held here. After a successful query it asks for the
 * overlay permission: two permission callbacks write the user's choice to the player properties
 * file and finish the screen, while the third asks again.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * AGP Register UI
 */
public class AGPRegisterActivity extends Activity implements View.OnClickListener {
    //Player Account
    AccountInfo registerAGPPlayer = null;
    /**
     * Set by RegisterReceiver when registerMail returns code 0. While false, the return button and
     * the back key go to a previous screen; once true, both do nothing.
     */
    boolean isRegisterSuccess = false;
    /**
     * Set by RegisterReceiver after a successful login. The account query step saves the player
     * and reports a token only when this is true.
     */
    boolean isLoginSuccess = false;

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private RegisterReceiver registerReceiver;
    /**
     * Static so RegisterReceiver can show toasts and read strings through it; initData points it
     * at the register screen most recently created.
     */
    static Activity me;
    /**
     * Static so the receiver can dismiss it; each failure path in the receiver and the final
     * success path call dismiss.
     */
    static LoadingDialog agpProgress = null;

    private EditText etRegisterAccount;
    private EditText etRegisterPassword;
    private EditText etRegisterConfirm;
    private Button btnRegisterReturn;
    private Button btnRegisterAgreement;
    private Button btnRegisterSubmit;
    private CheckBox cbRegisterAgreement;
    
    
    /**
     * View ids are resolved from resource names at runtime through ResourceIds. onClick compares
     * the clicked view's id against these stored values.
     */
    private int etRegisterAccountId;
    private int etRegisterPasswordId;
    private int etRegisterConfirmId;
    private int btnRegisterReturnId;
    private int btnRegisterAgreementId;
    private int btnRegisterSubmitId;
    private int cbRegisterAgreementId;

    /*
     * Reset the isRefusedDrawOverlays property to "false" and save it.
     */
    private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback(){

        // Only SYSTEM_ALERT_WINDOW is handled. The whole player property map is written back to
        // the player prop file, and then the register screen finishes, which ends the sign-up
        // flow.
        public void onActive(int permissionType) {
            if(permissionType == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()){
                PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "false");
                LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
                closeSelf();
            }
        }

    };

    /*
     * Continue showing RunTime Permission Dialog
     */
    private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback(){

        // Goes back into checkRunTimePermission with the same type, so the request is shown again
        // and the activity stays open.
        public void onContinue(int permissionType) {
            if(permissionType == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()){
                checkRunTimePermission(permissionType);
            }
        }

    };

    /*
     * When window is closed, change isRefusedDrawOverlays property value.
     */
    private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback(){

        // Records the refusal ("true"), so the window is not asked for again.
        public void onClosed(int permissionType) {
            // As in onActive, the activity finishes after the write; other permission types leave
            // it open.
            if(permissionType == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()){
                PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "true");
                LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
                closeSelf();
            }
        }
        
    };


    /*
     * Initial RegisterReceiver, AGPPlayer, and LoadingDialog.
     */
    private void initData() {
        // Assigned before the receiver is registered, so a broadcast that arrives right after
        // registration already finds me set.
        this.me = this;
        this.registerReceiver = new RegisterReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 a receiver registration can carry an export flag; RECEIVER_NOT_EXPORTED
        // keeps out broadcasts from other apps. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(registerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(registerReceiver, intentFilter);
        }

        // A new AccountInfo for each screen. Submit fills in the credentials, and the receiver
        // later adds the token, uid and email.
        this.registerAGPPlayer = new AccountInfo();
        this.agpProgress = new LoadingDialog(this);
        agpProgress.setCancelable(false);
        agpProgress.setProgressMode();
        agpProgress.hideProgressText();
    }

    /**
     * Must run after setContentView, because findViewById searches the current layout. Each view's
     * id is looked up by resource name first and kept for onClick.
     */
    private void initViews() {

        etRegisterAccountId = ResourceIds.getIdId(this, "et_register_account");
        etRegisterAccount = (EditText)findViewById(etRegisterAccountId);

        etRegisterPasswordId = ResourceIds.getIdId(this, "et_register_password");
        etRegisterPassword= (EditText)findViewById(etRegisterPasswordId);

        etRegisterConfirmId = ResourceIds.getIdId(this, "et_register_confirm");
        etRegisterConfirm = (EditText)findViewById(etRegisterConfirmId);
        
        
        btnRegisterReturnId = ResourceIds.getIdId(this, "btn_register_return");
        btnRegisterReturn = (Button)findViewById(btnRegisterReturnId);
        btnRegisterReturn.setOnClickListener(this);
        
        btnRegisterAgreementId = ResourceIds.getIdId(this, "btn_register_agreement");
        btnRegisterAgreement = (Button)findViewById(btnRegisterAgreementId);
        btnRegisterAgreement.setOnClickListener(this);
        
        btnRegisterSubmitId = ResourceIds.getIdId(this, "btn_register_submit");
        btnRegisterSubmit = (Button)findViewById(btnRegisterSubmitId);
        btnRegisterSubmit.setOnClickListener(this);
        
        cbRegisterAgreementId = ResourceIds.getIdId(this, "cb_register_agreement");
        cbRegisterAgreement = (CheckBox)findViewById(cbRegisterAgreementId);
        // The agreement box starts checked, so submit passes the agreement check unless the user
        // unticks it.
        cbRegisterAgreement.setChecked(true);
    }

    /*
     * Check Runtime permission
     */
    final void checkRunTimePermission(int permissionCode){
        // Hands all three callbacks to PermissionUtils; the one that fires decides whether the
        // screen finishes or asks again. RegisterReceiver calls this after the account query
        // succeeds.
        PermissionUtils.requestPermission(this, permissionCode, activeCallback, continueCallback, closedCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the requestCode of a returning activity to PermissionUtils so the outcome of an
        // overlay permission request can be checked there.
        PermissionUtils.checkOverlayPermission(this, requestCode);
    }
    
    @Override
    public void onClick(View v) {
        // One listener serves all three buttons; the branch is chosen by matching this id against
        // the ids stored in initViews.
        int btnId = v.getId();
        if (btnId == btnRegisterReturnId) {
            //Finish activity on click close button
            if(!isRegisterSuccess){
                AgpDatabaseManager localDb = new AgpDatabaseManager(this);
                Intent intent = null;
                // isLastHaveData picks the screen to go back to: AGPAlreadyLoginActivity when the
                // local database reports stored data, AGPIndexActivity otherwise.
                if(localDb.isLastHaveData()){
                    //jump the AGPAlreadyLoginActivity
                    intent = new Intent(this, AGPAlreadyLoginActivity.class);
                }else{
                    //jump the AGPIndexActivity
                    intent = new Intent(this, AGPIndexActivity.class);
                }

                // The database is closed once the choice is made; the next screen is started and
                // then this one finishes.
                localDb.close();
                startActivity(intent);
                closeSelf();
            }
        }else if (btnId == btnRegisterAgreementId) {
            /**
             * Show the agreement dialog for user
             */
            Intent intent = new Intent(this, AGPAgreementActivity.class);
            startActivity(intent);
        }else if (btnId == btnRegisterSubmitId) {
            //Check register agreement option
            if(cbRegisterAgreement.isChecked()){
                /**
                 * Prepare the user input data, and send to egls server
                 */
                String account = etRegisterAccount.getText().toString();
                String password = etRegisterPassword.getText().toString();
                String confirm = etRegisterConfirm.getText().toString();
                //Check player's account
                if(account != null && !account.equals("")){
                    //Check account is email format
                    if(EmailUtil.isValidEmail(account)){
                      //check email string
                        String[] splistString = EmailUtil.splitEmail(account);
                        
                        //Rejoin the split parts of the email string
                        if(splistString.length > 1){
                            // When splitEmail returns more than one piece, the pieces are joined
                            // with no separator and written to both the local variable and the
                            // input field, so the submitted account matches what is shown. For
                            // example, the pieces "ab" and "c" give "abc". A single piece leaves
                            // the input as typed.
                            String toCase = "";
                            for(int i = 0; i < splistString.length; i++){
                                toCase = toCase + splistString[i];
                            }
                            account  = toCase;
                            etRegisterAccount.setText(toCase);
                        }
                        
                        //Check player's password
                        if(password != null && !password.equals("")){
                            //Check password and confirm are equal
                            if(password.equals(confirm)){
                                // Both values are stored with true as the second argument;
                                // RegisterReceiver later passes them through
                                // PermissionUtils.decrypt with the account store key before
                                // logging in.
                                registerAGPPlayer.setPhoneNumber(account, true);//Customer Email
                                registerAGPPlayer.setUserPassword(password, true);//Customer Password
                                // The dialog stays up through registerMail, login and
                                // queryAccount. The receiver dismisses it on any failure or when
                                // the final step finishes.
                                agpProgress.show();
                                // The third argument is always empty here. The result arrives
                                // asynchronously through the "com.norlavex.platform.RECEIVER"
                                // broadcast.
                                NativeManager.registerMail(account, password, "");
                            //password and confirm are not equal
                            }else{
                                /**
                                 * Show warning message
                                 * - password and confirmation do not match
                                 */
                                String warningMsg = getString(ResourceIds.getStringId(this, "egls_agp_confirm_warning_password"));
                                Toast.makeText(this, warningMsg, Toast.LENGTH_SHORT).show();
                                //Clear the password and confirm input
                                etRegisterPassword.setText("");
                                etRegisterConfirm.setText("");
                            }
                        //Password (Null)
                        }else{
                            /**
                             * Show warning message
                             * - warning password is null
                             */
                            String warningMsg = getString(ResourceIds.getStringId(this, "egls_agp_please_input_password"));
                            Toast.makeText(this, warningMsg, Toast.LENGTH_SHORT).show();
                        }
                    //Email address does not correct
                    }else{
                        /**
                         * Show warning message
                         * - email wrong format
                         */
                        String warningMsg = getString(ResourceIds.getStringId(this, "egls_agp_email_warning_wrong_format"));
                        Toast.makeText(this, warningMsg, Toast.LENGTH_SHORT).show();
                    }
                //Account (Null)
                }else{
                    /**
                     * Show warning message
                     * - warning account is null
                     */
                    String warningMsg = getString(ResourceIds.getStringId(me, "egls_agp_please_input_account_which_register"));
                    Toast.makeText(this, warningMsg, Toast.LENGTH_SHORT).show();
                }
            //Check register agreement is not checked
            }else{
                String message;
                
                // Picks the Taiwan wording under the tw policy; otherwise the general agreement
                // warning is used.
                if(PlatformConfig.getInstance().getAccountStore().getPassportPolicy() == Region.tw.ordinal()){
                    message = getString(ResourceIds.getStringId(this, "egls_agp_agreement_warning_tw"));
                }else{
                    message = getString(ResourceIds.getStringId(this, "egls_agp_agreement_warning"));
                }
                
                //show warning message for player
                Toast.makeText(this, message , Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * Close current activity
     */
    private void closeSelf(){
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            AGPLogger.debug("[AGPRegisterActivity][onCreate():START]");

            // Receiver and models initial
            initData();

            //set register layout
            setContentView(ResourceIds.getLayoutId(this, "egls_agp_register_layout"));

            // initViews must follow setContentView because findViewById searches the current
            // content view. initData ran earlier, so the receiver and the dialog exist before any
            // click.
            initViews();

            AGPLogger.debug("[AGPRegisterActivity][onCreate():END]");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero enter and exit animations remove the transition when this screen leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(registerReceiver != null){
            // Stops broadcasts from reaching this destroyed activity; it pairs with the
            // registration in initData.
            unregisterReceiver(registerReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean closeActivity = false;
        // Only the first back press is handled; held-key repeats, with a repeat count above 0,
        // fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()== 0){
            // The press is reported as handled even after registration succeeded, so back is then
            // ignored instead of closing the screen.
            closeActivity = true;
            //Finish activity on click close button
            if(!isRegisterSuccess){
                // Same return path as the return button, but opened with the static me as the
                // context.
                AgpDatabaseManager localDb = new AgpDatabaseManager(me);
                Intent intent = null;
                if(localDb.isLastHaveData()){
                    //jump the AGPAlreadyLoginActivity
                    intent = new Intent(this, AGPAlreadyLoginActivity.class);
                }else{
                    //jump the AGPIndexActivity
                    intent = new Intent(this, AGPIndexActivity.class);
                }

                localDb.close();
                startActivity(intent);
                closeSelf();
            }
        }else{
        	// Other keys keep the default behavior and its return value.
        	closeActivity = super.onKeyDown(keyCode, event);
        }
        
        return closeActivity;
    }
}
