/*
 * Handles the native passport broadcasts for the login screen and moves each login through two
 * requests: a login (password, Google or Facebook) and then queryAccount. A first-step success
 * marks the screen's isLoginSuccess and isNeedRefreshLastData and starts queryAccount. The
 * second-step success copies token, uid and account details into the screen's player, saves them
 * and reports success. Result LOGIN_FAIL leads to callbackReLogin, and any other non-zero result
 * leads to callbackFail.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * Holds the screen that registered it and writes its package-visible fields straight from the
 * broadcast thread.
 */
class AccountLoginReceiver extends BroadcastReceiver {
	final AGPAccountLoginActivity activity;

	AccountLoginReceiver(AGPAccountLoginActivity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		AGPLogger.debug("[AccountLoginReceiver][onReceive():START]");
		// A missing extra reads as 0; codes 0 and 2 both go to the lost-connection branch at the
		// end.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		if (stateCode != 2 && stateCode != 0) {
			// Which request finished and its result are read from NativeManager, not from the
			// intent, so the broadcast carries only stateCode.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			if (requestCode == ApiRequest.login.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// A result of 0 does not report success yet; it sets the account id and flags,
				// then waits for queryAccount's broadcast to finish.
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_login_success")));
					// The LoginType ordinal is stored as a decimal string, like the "accountType"
					// the screen reads from its intent.
					activity.accountLoginAgpPlayer.setAccountId(LoginType.EGLS.ordinal() + "");
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					NativeManager.queryAccount();
				} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_token_failure")));
					activity.callbackReLogin(LoginType.EGLS.ordinal());
	 			} else {
					activity.callbackFail(resultCode, NativeManager.getPassportMessage());
				}
			} else if (requestCode == ApiRequest.loginThirdGoogle.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_login_success")));
					activity.accountLoginAgpPlayer.setAccountId(LoginType.GooglePlus.ordinal() + "");
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					NativeManager.queryAccount();
				} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_token_failure")));
					activity.callbackReLogin(LoginType.GooglePlus.ordinal());
	 			} else {
					activity.callbackFail(resultCode, NativeManager.getPassportMessage());
				}
			} else if (requestCode == ApiRequest.loginThirdFacebook.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_login_success")));
					activity.accountLoginAgpPlayer.setAccountId(LoginType.Facebook.ordinal() + "");
					activity.isLoginSuccess = true;
					activity.isNeedRefreshLastData = true;
					NativeManager.queryAccount();
				} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_token_failure")));
					activity.callbackReLogin(LoginType.Facebook.ordinal());
	 			} else {
					activity.callbackFail(resultCode, NativeManager.getPassportMessage());
				}
			} else if (requestCode == ApiRequest.queryAccount.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_query_account_success")));
					// Requires a prior login success; a queryAccount answer with no successful
					// login in front of it is reported as a failure with result 0.
					if (activity.isLoginSuccess) {
						String token = NativeManager.getLoginToken();
						activity.accountLoginAgpPlayer.setEglsToken(token);
						String uid = NativeManager.getLoginPassportAccountId();
						activity.accountLoginAgpPlayer.setEglsUid(uid);
						String account = NativeManager.getLoginPassportAccount();
						// The returned passport account replaces the email address, and
						// currentUserAccount replaces the phone number; for third-party logins
						// that field was cleared before the request.
						activity.accountLoginAgpPlayer.setEmailAddress(account, true);
						activity.accountLoginAgpPlayer.setPhoneNumber(activity.currentUserAccount, true);
						activity.accountLoginAgpPlayer.setAccountMobile(NativeManager.getAccountMobile());
						activity.accountLoginAgpPlayer.setAccountMail(NativeManager.getAccountMail());
						String Msg = NativeManager.getPassportMessage();

						AgpDatabaseManager db = new AgpDatabaseManager(AGPAccountLoginActivity.me);
						// Clears the last-login record and rewrites it with this account before
						// saving the player, so the return button later finds it.
						if (activity.isNeedRefreshLastData) {
							db.lastClear();
							db.lastReplace(activity.accountLoginAgpPlayer.getEmailAddress());
						}
						db.playerReplace(activity.accountLoginAgpPlayer);
						db.close();

						activity.callbackSuccess(resultCode, token, uid, activity.accountLoginAgpPlayer.getEmailAddress(), Msg);
						// Success is reported before the overlay permission request; that
						// request's callbacks then close the screen.
						activity.checkRunTimePermission(PermissionType.SYSTEM_ALERT_WINDOW.ordinal());
					} else {
						activity.callbackFail(resultCode, NativeManager.getPassportMessage());
					}
	 			} else {
					activity.callbackFail(resultCode, NativeManager.getPassportMessage());
				}
			}
 		} else {
			// Uses the screen's static dialog and Context, so a broadcast arriving before initData
			// has run would find them null.
			AGPAccountLoginActivity.agpProgress.dismiss();
			Toast.makeText(AGPAccountLoginActivity.me, AGPAccountLoginActivity.me.getString(ResourceIds.getStringId(AGPAccountLoginActivity.me, "egls_agp_lost_connection")), Toast.LENGTH_LONG).show();
		}
		AGPLogger.debug("[AccountLoginReceiver][onReceive():END]");
	}
}
