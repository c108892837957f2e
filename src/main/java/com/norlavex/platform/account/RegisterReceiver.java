/*
 * Handles the broadcasts that answer the register screen's native requests and moves a three-step
 * chain forward. A successful registerMail starts a login with the stored credentials, a
 * successful login starts queryAccount, and a successful query saves the player locally and
 * reports to the login listener. NativeManager.getPassportRequestType tells which step a broadcast
 * answers, and getPassportResponse gives its code, where 0 means success. State passes between
 * steps through the activity's isRegisterSuccess, isLoginSuccess and registerAGPPlayer fields. The
 * static progress dialog is dismissed on each failure and at the end of a successful query.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * For receive API Server response
 */
class RegisterReceiver extends BroadcastReceiver {

    /**
     * The screen whose flags and player object the chain updates; toasts and string lookups go
     * through the static AGPRegisterActivity.me instead.
     */
    final AGPRegisterActivity activity;

    /**
     * RegisterReceiver constructor
     * @param activity
     */
    RegisterReceiver(AGPRegisterActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogger.debug("[RegisterReceiver][onReceive():START]");
        // A broadcast without the stateCode extra reads as 0, so it takes the same lost-connection
        // branch as status 2.
        int statusCode = intent.getIntExtra("stateCode",0);
        AGPDebugUtil.printInfo("stateCode = " + statusCode);

        //network status error
        if(statusCode == 2 || statusCode == 0)
           Toast.makeText(AGPRegisterActivity.me, AGPRegisterActivity.me.getString(ResourceIds.getStringId(AGPRegisterActivity.me, "egls_agp_lost_connection")), Toast.LENGTH_SHORT).show();
        //network status correct
        else{
            //get API request code
            int requestCode = NativeManager.getPassportRequestType();
            AGPDebugUtil.printInfo("requestCode = " + requestCode);
            //register
            if(requestCode == ApiRequest.registerMail.ordinal()){
                //get API Server response code
                int responseCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + responseCode);
                
                if(responseCode == 0){
                    AGPDebugUtil.printInfo(AGPRegisterActivity.me.getString(ResourceIds.getStringId(AGPRegisterActivity.me, "egls_agp_register_success")));
                    // Setting this flag disables the screen's return paths. The stored credentials
                    // are then decrypted with the account store key and passed to
                    // NativeManager.login, whose answer arrives as a login broadcast while the
                    // dialog stays up.
                    this.activity.isRegisterSuccess = true;
                    //user login
                    NativeManager.login(PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(),this.activity.registerAGPPlayer.getPhoneNumber()), PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(),this.activity.registerAGPPlayer.getUserPassword()));
                //register failure
                }else{
                    //close loading progress dialog
                    AGPRegisterActivity.agpProgress.dismiss();
                    // The passport message from the native layer is shown as it is.
                    Toast.makeText(AGPRegisterActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                }
                //pass the message back to the user
                if(AGPManager.agpRegisterListener != null){
                    // The register listener is called on success and on failure, with the response
                    // code and the current passport message.
                    AGPManager.agpRegisterListener.onRegisterProcess(responseCode, NativeManager.getPassportMessage());
                }
            //login
            }else if(requestCode == ApiRequest.login.ordinal()){
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if(resultCode == 0){
                    AGPDebugUtil.printInfo(AGPRegisterActivity.me.getString(ResourceIds.getStringId(AGPRegisterActivity.me, "egls_agp_login_success")));
                    // Must be set before queryAccount, because the query step checks it to choose
                    // between saving the player and reporting a failure.
                    this.activity.isLoginSuccess = true;
                    NativeManager.queryAccount();
                //login failure
                }else{
                    // A failed login only dismisses the dialog and shows a toast; no listener is
                    // called at this step.
                    AGPRegisterActivity.agpProgress.dismiss();
                    Toast.makeText(AGPRegisterActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                }
            //queryAccount
            }else if(requestCode == ApiRequest.queryAccount.ordinal()){
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);
                
                if(resultCode == 0){
                    AGPDebugUtil.printInfo(AGPRegisterActivity.me.getString(ResourceIds.getStringId(AGPRegisterActivity.me, "egls_agp_query_account_success")));
                    //User login success
                    if(this.activity.isLoginSuccess){
                        //get player's info
                        String loginToken = NativeManager.getLoginToken();
                        // The token, uid and account name read back from NativeManager complete
                        // registerAGPPlayer; the stored email is this returned account, not the
                        // typed text.
                        this.activity.registerAGPPlayer.setEglsToken(loginToken);
                        String registerPassportAccountId = NativeManager.getLoginPassportAccountId();
                        this.activity.registerAGPPlayer.setEglsUid(registerPassportAccountId);
                        String registerPassportAccount = NativeManager.getLoginPassportAccount();
                        this.activity.registerAGPPlayer.setEmailAddress(registerPassportAccount,true);
                        // The login type is stored as its ordinal turned into a decimal string.
                        this.activity.registerAGPPlayer.setAccountId(LoginType.EGLS.ordinal()+"");//Login by AGP
                        String loginMessage = NativeManager.getPassportMessage();

                        //save player's info to local database
                        AgpDatabaseManager databaseManager = new AgpDatabaseManager(AGPRegisterActivity.me);
                        // lastClear runs before lastReplace and playerReplace, and the connection
                        // is closed after the three writes.
                        databaseManager.lastClear();
                        databaseManager.lastReplace(this.activity.registerAGPPlayer.getEmailAddress());
                        databaseManager.playerReplace(this.activity.registerAGPPlayer);
                        databaseManager.close();

                        //pass the message back to the user
                        if(AGPManager.agpLoginListener != null){
                            AGPManager.agpLoginListener.onLoginProcess(resultCode, loginToken, registerPassportAccountId, loginMessage);
                            // The overlay permission request starts only when a login listener is
                            // set; its callbacks then decide whether the register screen finishes.
                            this.activity.checkRunTimePermission(PermissionType.SYSTEM_ALERT_WINDOW.ordinal());
                        }
                        //close loading progress dialog
                        AGPRegisterActivity.agpProgress.dismiss();
                    //User login failure
                    }else{
                        //pass the message back to the user
                        if(AGPManager.agpLoginListener != null){
                            // The failure is reported with a null token and uid, then shown as a
                            // toast before the dialog is dismissed.
                            AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null, NativeManager.getPassportMessage());
                        }
                        Toast.makeText(AGPRegisterActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                        AGPRegisterActivity.agpProgress.dismiss();
                    }
                    
                //queryAccount failure
                }else{
                    //pass the message back to the user
                    if(AGPManager.agpLoginListener != null){
                        // Same reporting as the failed-login branch above, using the query's
                        // result code.
                        AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null, NativeManager.getPassportMessage());
                    }
                    Toast.makeText(AGPRegisterActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    AGPRegisterActivity.agpProgress.dismiss();
                }
            }
        }
        AGPLogger.debug("[RegisterReceiver][onReceive():END]");        
    }
}
