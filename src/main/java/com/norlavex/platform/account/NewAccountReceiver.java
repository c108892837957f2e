/*
 * Handles each passport reply broadcast for the register/bind screen. It checks stateCode from the
 * intent, then asks NativeManager which request the reply belongs to and its result, and updates
 * the activity's fields, the loading dialog and the local player database to match. A successful
 * registration chains into NativeManager.login, and a successful login chains into queryAccount,
 * whose reply saves the account, notifies the login listener and starts the overlay permission
 * check. isLoginSuccess carries the state between those two replies, and toasts use the static
 * AGPNewAccountActivity.me.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

import java.util.HashMap;
import java.util.Map;

class NewAccountReceiver extends BroadcastReceiver {
	/**
	 * The instance that registered this receiver; isSend, isLoginSuccess and newAccountAGPPlayer
	 * are read and written on it.
	 */
	final AGPNewAccountActivity activity;

	NewAccountReceiver(AGPNewAccountActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AGPLogger.debug("[NewAccountReceiver][onReceive():START]");

		// A missing extra defaults to 0, which falls into the lost-connection branch below
		// together with 2.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		// 连接异常
		if (stateCode == 2 || stateCode == 0) {
			// The dialog is dismissed so the screen is not left blocked after a lost connection.
			AGPNewAccountActivity.agpProgress.dismiss();
			Toast.makeText(AGPNewAccountActivity.me, AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_lost_connection")), Toast.LENGTH_SHORT).show();
		} else {
			// The intent carries only the state; the request type, result code and message are
			// read from NativeManager.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);

			if (requestCode ==ApiRequest.sendMobileRegisterAuthCode.ordinal()|| requestCode == ApiRequest.sendMobileAuthCode.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);

				// On success isSend blocks further sends until the countdown ends; the countdown
				// keeps running.
				if (resultCode == 0) {
					activity.isSend = true;

					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_get_success_email_verification_code")));
				} else {
					// On failure the button is restored at once, the remaining ticks are stopped
					// and the server message is shown.
					activity.newAccountCDT.onFinish();
					activity.newAccountCDT.cancel();
					activity.isSend = false;
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode ==ApiRequest.sendMailRegisterAuthCode.ordinal()|| requestCode == ApiRequest.sendMailAuthCode.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);

				if (resultCode == 0) {
					activity.isSend = true;

					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_get_success_email_verification_code")));
				} else {
					activity.newAccountCDT.onFinish();
					activity.newAccountCDT.cancel();
					activity.isSend = false;
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == ApiRequest.registerMobile.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_register_success")));
					// After a successful registration the dialog stays up and a login starts at
					// once, using the account and password stored on confirm after decrypting them
					// with the account store key.
					activity.newAccountAGPPlayer.setAccountMobile(activity.account);
					NativeManager
							.login(PermissionUtils.decrypt(
											PlatformConfig.getInstance().getAccountStore().getEncryptKey(),
											activity.newAccountAGPPlayer.getPhoneNumber()),
									PermissionUtils.decrypt(
											PlatformConfig.getInstance().getAccountStore().getEncryptKey(),
											activity.newAccountAGPPlayer.getUserPassword()));
				} else {
					AGPNewAccountActivity.agpProgress.dismiss();
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
				// The register listener hears about both success and failure, along with the
				// server message.
				if (AGPManager.agpRegisterListener != null) {
					AGPManager.agpRegisterListener.onRegisterProcess(resultCode, NativeManager.getPassportMessage());
				}
			} else if (requestCode == ApiRequest.registerMail.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_register_success")));
					activity.newAccountAGPPlayer.setAccountMail(activity.account);
					NativeManager.login(PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), activity.newAccountAGPPlayer.getPhoneNumber()),PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), activity.newAccountAGPPlayer.getUserPassword()));
				} else {
					AGPNewAccountActivity.agpProgress.dismiss();
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
				if (AGPManager.agpRegisterListener != null) {
					AGPManager.agpRegisterListener.onRegisterProcess(resultCode, NativeManager.getPassportMessage());
				}
			} else if (requestCode == ApiRequest.bindMobile.ordinal()|| requestCode == ApiRequest.bindMail.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// Bind results are checked against ResultCode ordinals, while the other
				// requests check for 0.
				if (resultCode == ResultCode.SUCCESS.ordinal()) {
					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_bind_success")));
					// After a successful bind, the most recent local player row is rebuilt: the
					// account id becomes the EGLS login type ordinal as a string, the login type,
					// account, uid and token are copied from the row, and the new mobile or email
					// is attached. If the cursor is empty nothing is saved, but the toast and
					// finish still happen.
					AgpDatabaseManager databaseManager = new AgpDatabaseManager(AGPNewAccountActivity.me);
					Cursor cur = databaseManager.queryPlayerWithLast();
					if (cur.moveToFirst()) {
						String loginAccountId =  new StringBuilder(String.valueOf(LoginType.EGLS.ordinal())).toString();
						activity.newAccountAGPPlayer.setAccountId(loginAccountId);

						String nickName = cur.getString(cur.getColumnIndex("login_type"));
						activity.newAccountAGPPlayer.setLoginType(nickName);

						String eglsAccount = cur.getString(cur.getColumnIndex("egls_account"));
						activity.newAccountAGPPlayer.setEmailAddress(eglsAccount, false);

						String eglsUid = cur.getString(cur.getColumnIndex("egls_uid"));
						activity.newAccountAGPPlayer.setEglsUid(eglsUid);

						String eglsToken = cur.getString(cur.getColumnIndex("egls_token"));
						activity.newAccountAGPPlayer.setEglsToken(eglsToken);

						if (requestCode == ApiRequest.bindMobile.ordinal()) {
							activity.newAccountAGPPlayer.setAccountMobile(activity.account);
						} else if (requestCode == ApiRequest.bindMail.ordinal()) {
							activity.newAccountAGPPlayer.setAccountMail(activity.account);
						}
						// Order: the last-login record is cleared and set to the row's account,
						// the old player row with that account is deleted, and then the updated
						// player is saved.
						databaseManager.lastClear();
						databaseManager.lastReplace(eglsAccount);
						databaseManager.playerDelete("egls_account",activity.newAccountAGPPlayer.getEmailAddress());
						databaseManager.playerReplace(activity.newAccountAGPPlayer);
					}
					if (cur != null) {
						cur.close();
					}
					databaseManager.close();

					AGPNewAccountActivity.agpProgress.dismiss();
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();

					// The screen closes only after a successful bind; other bind results leave it
					// open for another try.
					activity.finish();
				} else if (resultCode ==ResultCode.ACCOUNT_REPEAT.ordinal()) {
					AGPNewAccountActivity.agpProgress.dismiss();
					Toast.makeText(
									AGPNewAccountActivity.me,
									activity.getString(ResourceIds.getStringId(AGPNewAccountActivity.me,"egls_agp_bind_egls_already_warning")),Toast.LENGTH_LONG).show();
				} else {
					AGPNewAccountActivity.agpProgress.dismiss();
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == ApiRequest.login.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(
											AGPNewAccountActivity.me,"egls_agp_login_success")));
					// The flag is set before queryAccount so that the query reply knows it follows
					// a login from this screen.
					activity.isLoginSuccess = true;
					NativeManager.queryAccount();
				} else {
					AGPNewAccountActivity.agpProgress.dismiss();
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == ApiRequest.queryAccount.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == 0) {
					AGPDebugUtil.printInfo(AGPNewAccountActivity.me.getString(ResourceIds
											.getStringId(AGPNewAccountActivity.me,"egls_agp_query_account_success")));
					// When no login came first, the query is reported to the listener as a failure
					// with null token and uid.
					if (activity.isLoginSuccess) {
						// The player record is filled from the login state NativeManager holds
						// after the login.
						String token = NativeManager.getLoginToken();
						activity.newAccountAGPPlayer.setEglsToken(token);

						String uid = NativeManager.getLoginPassportAccountId();
						activity.newAccountAGPPlayer.setEglsUid(uid);

						String account = NativeManager.getLoginPassportAccount();
						activity.newAccountAGPPlayer.setEmailAddress(account,true);

		        		String accountId =  new StringBuilder(String.valueOf(LoginType.EGLS.ordinal())).toString();
		        		activity.newAccountAGPPlayer.setAccountId(accountId);

						String msg = NativeManager.getPassportMessage();
						AgpDatabaseManager databaseManager = new AgpDatabaseManager(AGPNewAccountActivity.me);
						// The account becomes the last-login record and the player row is replaced
						// with the new details.
						databaseManager.lastClear();
						databaseManager.lastReplace(activity.newAccountAGPPlayer.getEmailAddress());
						databaseManager.playerReplace(activity.newAccountAGPPlayer);
						databaseManager.close();
						// Tracking and the permission check run only when a login listener is set;
						// the dialog is dismissed either way.
						if (AGPManager.agpLoginListener != null) {
							AGPManager.agpLoginListener.onLoginProcess(resultCode, token, uid, msg);

							// 上报登录事件
							{
								Map<String, Object> eventValueMap = new HashMap<String, Object>();

								eventValueMap.put(
										"resultCode", resultCode);
								eventValueMap.put(
										"eglsUid", activity.newAccountAGPPlayer.getEglsUid());
								eventValueMap.put(
										"eglsAccount", activity.newAccountAGPPlayer.getEmailAddress());
								eventValueMap.put(
										"msg", msg);
								if (PlatformConfig.getInstance().isTrackerEnabled()) {
									PlatformConfig.getInstance().getAppsFlyer().trackEvent(AGPNewAccountActivity.me,
											"login", eventValueMap);
								}
								
							}
							
							// The permission callbacks on the activity finish it once the request
							// is active or closed.
							activity.checkRunTimePermission(PermissionType.SYSTEM_ALERT_WINDOW.ordinal());
						}

						AGPNewAccountActivity.agpProgress.dismiss();
					} else {
						if (AGPManager.agpLoginListener != null) {
							AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null, NativeManager.getPassportMessage());
						}
						Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
						AGPNewAccountActivity.agpProgress.dismiss();
					}
				} else {
					// A failed query also reaches the login listener with null token and uid, and
					// the server message is shown.
					if (AGPManager.agpLoginListener != null) {
						AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null, NativeManager.getPassportMessage());
					}
					Toast.makeText(AGPNewAccountActivity.me,NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					AGPNewAccountActivity.agpProgress.dismiss();
				}
			}
		}
	}
}
