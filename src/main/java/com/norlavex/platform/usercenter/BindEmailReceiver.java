/*
 * Handles the results of email-binding requests, which arrive as broadcasts carrying a stateCode
 * extra. The request type, response code and message are not in the intent; they are read from
 * NativeManager. A successful code send starts the resend countdown, and a failed send returns the
 * screen to the address stage. A successful bind moves the screen to its finished stage and saves
 * the email to the most recent local account row.
 */
package com.norlavex.platform.usercenter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

class BindEmailReceiver extends BroadcastReceiver {
	final AGPBindEmailActivity activity;
	
	BindEmailReceiver(AGPBindEmailActivity bindEmailActivity) {
		activity = bindEmailActivity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		AGPLogger.debug("[BindEmailReceiver][onReceive():START]");
		// A missing extra defaults to 0, which the next check treats the same as 2 and reports as
		// a lost connection.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		//网络是否连通
		if (stateCode != 2 && stateCode != 0) {
			// This branch assumes NativeManager still holds the request that produced this
			// broadcast. Only sendMailAuthCode and bindMail are handled, and other request types
			// are ignored.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			//发送邮箱验证码
			if (requestCode == ApiRequest.sendMailAuthCode.ordinal()) {
				
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				
				// ResultCode is compared by ordinal against the integer returned by NativeManager.
				if(resultCode == ResultCode.SUCCESS.ordinal()){
					activity.isSendSuccess = true;
					activity.time.start();	
					AGPDebugUtil.printInfo(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_get_success_email_verification_code")));
					
				} else {
					activity.isSendSuccess = false;
					
					// backStep only acts in the code stage, so a failed send made from there
					// returns the user to editing the address.
					activity.backStep();
					
					Toast.makeText(AGPBindEmailActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			//绑定邮箱	
			}else if (requestCode == ApiRequest.bindMail.ordinal()) {
				
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				
				if(resultCode == ResultCode.SUCCESS.ordinal()){
					AGPDebugUtil.printInfo(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_bind_success")));
					
					activity.ivBindEmailProgress2.setBackgroundColor(Color.parseColor("#E3820E"));
					activity.ivBindEmailFinish.setBackgroundResource(ResourceIds.getDrawableId(
			                AGPBindEmailActivity.me,"kr_12"));
					activity.tvBindEmailFinish.setTextColor(Color.rgb(227, 126, 12));
					activity.tvBindEmailTip.setVisibility(View.VISIBLE);
					
					activity.etBindEmailInput.setVisibility(View.INVISIBLE);
					activity.etBindEmailInput.setClickable(false);
					
					activity.btnBindEmailBack.setVisibility(View.INVISIBLE);
					activity.btnBindEmailBack.setClickable(false);
					activity.btnBindEmailSend.setVisibility(View.INVISIBLE);
					
					activity.btnBindEmailNext.setText(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_finish")));
					
					activity.ivBindEmailFinishDot.setBackgroundResource(ResourceIds.getDrawableId(
							AGPBindEmailActivity.me,"kr_16"));
					
					activity.llBindEmailInput.setVisibility(View.INVISIBLE);
					
					// Reads the egls_account value from the row returned by queryPlayerWithLast.
					// If there is no row, or the value is null, nothing is written. The cursor and
					// the manager are closed in either case.
					AgpDatabaseManager m = new AgpDatabaseManager(AGPBindEmailActivity.me);
					
					Cursor cursor = m.queryPlayerWithLast();
					String accountName = null;
					if (cursor != null && cursor.moveToFirst()) {
						accountName  = cursor.getString(cursor.getColumnIndex("egls_account"));
					}
					if(accountName != null){
						AccountInfo  account = new AccountInfo();
						account.setAccountMail(activity.bindEmail);
						
						ContentValues values = new ContentValues();
						values.put("extra_2", account.getAccountMail());
			        	// Writes the bound address into the extra_2 column of the row whose
			        	// egls_account matches the name read above.
			        	m.tableUpdate( values, "egls_account", new String[]{accountName});
					}
					if(cursor != null){
			        	cursor.close();
			        }
		        	m.close();
					
					// With isComplete set, the Next button (now labelled finish), the return
					// button and the back key all close the screen with BindEmailSuccess.
					activity.isInputVerification = false;
					activity.isComplete = true;
				} else {
					Toast.makeText(AGPBindEmailActivity.me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			Toast.makeText(AGPBindEmailActivity.me, AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_lost_connection")), Toast.LENGTH_LONG)
					.show();
		}
		AGPLogger.debug("[BindEmailReceiver][onReceive():END]");
	}
}
