/*
 * Handles the broadcast sent after a native passport request finishes and updates
 * AGPForgetEmailActivity to match. A lost-connection state only shows a toast. Otherwise
 * NativeManager reports which request finished and its response code. A failed code send returns
 * the screen to step 1, and a successful one starts the resend countdown. A successful reset moves
 * the screen to its finish state and clears the saved password for that account in the local
 * database.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

class ForgetEmailReceiver extends BroadcastReceiver
{
	final AGPForgetEmailActivity activity;
	
	ForgetEmailReceiver(AGPForgetEmailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AGPLogger.debug("[ForgetEmailReceiver][onReceive():START]");
		// A missing extra defaults to 0, so it is treated like the lost-connection states below.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		// states 2 and 0 are reported as a lost connection
		if (stateCode == 2 || stateCode == 0)
		{
			Toast.makeText(AGPForgetEmailActivity.me, AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_lost_connection")), Toast.LENGTH_LONG).show();
		}else
		{
			// Request types are compared by enum ordinal, so the ApiRequest order must
			// match the value the native side reports.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			if (requestCode == ApiRequest.sendPasswordResetAuthCode.ordinal())
			{
				
				// In both request branches a response of 0 means success, and any other value
				// shows the native message.
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode != 0)
				{
					// Clearing the flag makes the next step-1 Next request a code again.
					activity.isSendSuccess = false;
					activity.backStep();
					Toast.makeText(AGPForgetEmailActivity.me, NativeManager.getPassportMessage(),Toast.LENGTH_SHORT).show();					
				}else
				{
					// Starting the timer locks the send button for the 60-second countdown.
					activity.time.start();
					activity.isSendSuccess = true;
					AGPDebugUtil.printInfo(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_get_success_email_verification_code")));
				}
			}else if (requestCode == ApiRequest.resetPasswordMail.ordinal())
			{
				int errorCode = NativeManager.getPassportResponse();
				if (errorCode != 0)
				{
					Toast.makeText(AGPForgetEmailActivity.me,  NativeManager.getPassportMessage(),Toast.LENGTH_SHORT).show();					
				}else
				{
					AGPDebugUtil.printInfo(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_reset_success_password")));
					activity.ivForgetEmailProgress2.setBackgroundColor(Color.parseColor("#E3820E"));
					activity.ivForgetEmailStep3.setBackgroundResource(ResourceIds.getDrawableId(AGPForgetEmailActivity.me, "kr_12"));
					activity.tvForgetEmailStep3.setTextColor(Color.rgb(227, 126, 12));
					activity.tvForgetEmailFinish.setVisibility(View.VISIBLE);
					activity.btnForgetemailSend.setVisibility(View.INVISIBLE);
					activity.etForgetEmailInput.setVisibility(View.INVISIBLE);
					activity.etForgetEmailInput.setClickable(false);
					activity.btnForgetemailBack.setVisibility(View.INVISIBLE);
					activity.btnForgetemailBack.setClickable(false);
					activity.btnForgetemailNext.setText(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_finish")));
					activity.ivForgetEmailDot3.setBackgroundResource(ResourceIds.getDrawableId(AGPForgetEmailActivity.me, "kr_16"));
					activity.llForgetEmailInput.setVisibility(View.INVISIBLE);
					// isInputEmail is already false by now, so only isComplete remains set and the
					// next Next press closes the screen.
					activity.isInputVerification = false;
					activity.isComplete = true;
					
					// The encrypted account is looked up in user_account, then extra_1, then
					// extra_2. The first column with a matching row is chosen, and the same
					// encrypted value is reused as the update argument.
					String encrName = null;
					AgpDatabaseManager adm = new AgpDatabaseManager(AGPForgetEmailActivity.me);
					Cursor cursor = adm.playerQuery("user_account", PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), activity.userAccount));
					if (cursor != null && cursor.moveToFirst()) {
				    	encrName = "user_account";
				    }
				    if (encrName == null)
				    {
				    	cursor = adm.playerQuery("extra_1", PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), activity.userAccount));
						if (cursor != null && cursor.moveToFirst()) {
					    	encrName = "extra_1";
					    }
				    }
				    if (encrName == null)
				    {
				    	cursor = adm.playerQuery("extra_2", PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), activity.userAccount));
						if (cursor != null && cursor.moveToFirst()) {
					    	encrName = "extra_2";
					    }
				    }
				    // The stored password for the matching row is replaced with an empty string.
				    ContentValues values = new ContentValues();
				    values.put("user_password", "");
					adm.tableUpdate(values, encrName,new String[]{PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), activity.userAccount)});
					adm.close();
				}
			}
		}
		AGPLogger.debug("[ForgetEmailReceiver][onReceive():END]");
	}
}
