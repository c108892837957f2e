/*
 * Handles the platform broadcast for AGPModifyActivity. For a change-password reply it either
 * saves the cleared password to the local database and triggers re-login, or toasts the server's
 * message. State codes 0 and 2 are shown as a lost connection.
 */
package com.norlavex.platform.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

class ModifyReceiver extends BroadcastReceiver {
    /**
     * The activity whose account record is rewritten and whose callbackReLogin closes the screen.
     */
    final AGPModifyActivity activity;
    ModifyReceiver(AGPModifyActivity ref){
        this.activity = ref;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogger.debug("[" + ModifyReceiver.class.getSimpleName() + "][onReceive():START]");

        int stateCode;
        int requestCode;
        int resultCode;
        // A missing extra defaults to 0, which falls into the lost-connection branch.
        stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("stateCode = " + stateCode);

        if((stateCode != 2) && (stateCode != 0)){
            // 获取请求类型
            requestCode = NativeManager.getPassportRequestType();
            AGPDebugUtil.printInfo("requestCode = " + requestCode);
            // Replies to other request types are skipped, because AGPRechargeRecordActivity
            // registers for the same action.
            if(requestCode == ApiRequest.changePassword.ordinal()){
                // 获取返回响应
                resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if(resultCode == ResultCode.SUCCESS.ordinal()){
                    AGPDebugUtil.printInfo(AGPModifyActivity.me
                        .getString(ResourceIds.getStringId(AGPModifyActivity.me,
                            "egls_agp_modify_success_password")));
                    // 清除保存的密码后更新本地账户记录
                    activity.modifyAGPPlayer.setUserPassword("", false);
                    // The last-login record is cleared and set back to the account's email
                    // address, and then the player row is rewritten with the emptied password.
                    AgpDatabaseManager dbHelper = new AgpDatabaseManager(AGPModifyActivity.me);
                    dbHelper.lastClear();
                    dbHelper.lastReplace(activity.modifyAGPPlayer.getEmailAddress());
                    dbHelper.playerReplace(activity.modifyAGPPlayer);
                    // After the helper is closed, the account id, which setModifyAGPPlayer filled
                    // from account_type, is parsed as the login type. A non-numeric value throws
                    // NumberFormatException.
                    dbHelper.close();
                    // 重新登录
                    activity.callbackReLogin(Integer.parseInt(activity.modifyAGPPlayer
                        .getAccountId()));
                }else{
                    Toast.makeText(AGPModifyActivity.me,
                        NativeManager.getPassportMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            Toast.makeText(AGPModifyActivity.me,
                activity.getString(ResourceIds.getStringId(AGPModifyActivity.me,
                    "egls_agp_lost_connection")), Toast.LENGTH_SHORT).show();
        }
        AGPLogger.debug("[" + ModifyReceiver.class.getSimpleName() + "][onReceive():END]");
    }
}
