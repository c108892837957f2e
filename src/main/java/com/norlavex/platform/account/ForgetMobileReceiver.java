/*
 * Handles the result broadcasts for AGPForgetMobileActivity's requests. It reads the last request
 * type and response code from NativeManager and updates the activity's views and step flags to
 * match. After a successful reset, it finds the account in the local database and blanks the
 * stored password there.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

class ForgetMobileReceiver extends BroadcastReceiver {
	final AGPForgetMobileActivity activity;

	/**
	 * Holds the activity whose fields and backStep it changes; Context-dependent calls go through
	 * the activity's static me field instead.
	 */
	ForgetMobileReceiver(AGPForgetMobileActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		AGPLogger.debug("[ForgetMobileReceiver][onReceive():START]");
		// An intent with no stateCode extra reads as 0, which is handled the same way as 2: a
		// lost-connection toast, with the step left unchanged.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		if (stateCode == 2 || stateCode == 0) {
			Toast.makeText(
					AGPForgetMobileActivity.me,
					AGPForgetMobileActivity.me.getString(ResourceIds.getStringId(
							AGPForgetMobileActivity.me, "egls_agp_lost_connection")),
					1).show();
		} else {
			// The request type is compared with ApiRequest ordinals to tell whether this broadcast
			// answers a code request or a reset request; any other type is ignored.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			if (requestCode == ApiRequest.sendPasswordResetAuthCode
					.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// A response of 0 is handled as success: the countdown starts and later Next
				// presses no longer request a code automatically.
				if (resultCode == 0) {
					this.activity.time.start();
					this.activity.isSendSuccess = true;
					AGPDebugUtil.printInfo(AGPForgetMobileActivity.me.getString(ResourceIds.getStringId(AGPForgetMobileActivity.me,"egls_agp_get_success_email_verification_code")));
				} else {
					this.activity.isSendSuccess = false;
					// On failure the activity goes back to the account step and shows the message
					// from the native layer.
					this.activity.backStep();
					Toast.makeText(AGPForgetMobileActivity.me,
							NativeManager.getPassportMessage(), 0).show();
				}

			} else if (requestCode == ApiRequest.resetPasswordMail
					.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// On success the screen switches to the finish step: the step-3 indicators are
				// highlighted, the input area is hidden and Next becomes the finish button.
				if (resultCode == 0) {
					this.activity.ivForgetMobileProgress2
							.setBackgroundColor(Color.parseColor("#E3820E"));
					this.activity.ivForgetMobileStep3
							.setBackgroundResource(ResourceIds.getDrawableId(
									AGPForgetMobileActivity.me,
									"kr_12"));
					this.activity.tvForgetMobileStep3
							.setTextColor(Color.rgb(227, 126, 12));
					this.activity.tvForgetMobileFinish.setVisibility(0);
					this.activity.etForgetMobileInput.setVisibility(4);
					this.activity.etForgetMobileInput.setClickable(false);
					this.activity.btnForgetMobileBack.setVisibility(4);
					this.activity.btnForgetMobileBack.setClickable(false);
					this.activity.btnForgetmobileNext
							.setText(this.activity.me.getString(ResourceIds
									.getStringId(AGPForgetMobileActivity.me,
											"egls_agp_finish")));
					this.activity.ivForgetMobileDot3
							.setBackgroundResource(ResourceIds.getDrawableId(
									AGPForgetMobileActivity.me,
									"kr_16"));
					this.activity.llForgetMobileInput
							.setVisibility(4);
					this.activity.btnForgetMobileSend.setVisibility(4);
					this.activity.isInputVerification = false;
					this.activity.isComplete = true;
					// The encrypted account is looked up with user_account, then extra_1, then
					// extra_2; the first query whose cursor has a row gives the name used for the
					// update.
					String table=null;
					AgpDatabaseManager agpDatabaseManager = new AgpDatabaseManager(AGPForgetMobileActivity.me);
					Cursor cur=agpDatabaseManager.playerQuery("user_account",PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.activity.userAccount));
					if (cur!=null&&cur.moveToFirst()) {
						table="user_account";
					}
					if (table==null) {
						  cur=agpDatabaseManager.playerQuery("extra_1",PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.activity.userAccount));
						if (cur!=null&&cur.moveToFirst()) {
							table="extra_1";
							
						}
					}if (table==null) {
						  cur=agpDatabaseManager.playerQuery("extra_2",PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.activity.userAccount));
						if (cur!=null&&cur.moveToFirst()) {
							table="extra_2";
							
						}
					}
					
					
					
					// Writes an empty string to user_password for the matching encrypted account,
					// so the old password is no longer kept locally.
					ContentValues contentValues = new ContentValues();
					contentValues.put(
							"user_password",
							"");
					agpDatabaseManager.tableUpdate(contentValues, table,
							new String[]{PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.activity.userAccount)});
					agpDatabaseManager.close();
				} else {
					Toast.makeText(AGPForgetMobileActivity.me,
							NativeManager.getPassportMessage(), 0).show();
				}
			}
		}
		AGPLogger.debug("[ForgetMobileReceiver][onReceive():END]");
	}
}
