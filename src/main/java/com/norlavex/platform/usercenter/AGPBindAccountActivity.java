/*
 * Shows a screen that links the current account to another sign-in: one button opens the
 * account-creation screen in bind mode, and two others run a Google or Facebook login whose token
 * is passed to NativeManager.bindThird. The native outcome comes back as a broadcast on the
 * "com.norlavex.platform.RECEIVER" action. BindAccountReceiver then reads the details through
 * NativeManager's passport getters. On success it copies the last-used player row from the local
 * database into bindFreeAccountAGPPlayer, rewrites that row and the last-account record, and
 * finishes. The receiver is registered in initData during onCreate and unregistered in onDestroy.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.plus.GooglePlusHelperII;
import com.facebook.FacebookException;
import com.facebook.login.FacebookLoginActivity;

/**
 * 绑定账号窗
 */
public class AGPBindAccountActivity extends Activity implements
		View.OnClickListener {
	
	/** 关闭窗口 */
	private void closeSelf() {
		finish();
	}
	
	/**
	 * Holds the third-party token and uid from the latest login, then the fields copied from the
	 * last-used database row; each login replaces it with a fresh AccountInfo so values from an
	 * earlier attempt are not carried over.
	 */
	AccountInfo bindFreeAccountAGPPlayer = null;
	/**
	 * Non-cancelable spinner shown while a login or bind is in flight; it is built in initData, so
	 * it exists before any click handler can show it.
	 */
	LoadingDialog agpProgress = null;
	
	private Button btnBindAccountReturn;
	private int btnBindAccountReturnId;
	private ImageButton ibBindAccountEGLS;
	private int ibBindAccountEGLSId;
	private ImageButton ibBindAccountGooglePlus;
	private int ibBindAccountGooglePlusId;
	private ImageButton ibBindAccountFacebook;
	private int ibBindAccountFacebookId;
	/**
	 * Ordinal of the AccountEvent for the action last chosen; it starts at -1, is set to Bind in
	 * initData and is overwritten by each button, but only the EGLS branch passes it on, as the
	 * "operationCode" extra.
	 */
	private int operationCode = -1;
	private LinearLayout llBindAccountGooglePlus;
	private int llBindAccountGooglePlusId;
	private LinearLayout llBindAccountFacebook;
	private int llBindAccountFacebookId;

	private BindAccountReceiver bindAccountReceiver;
	/**
	 * Set by the receiver only for Google and Facebook bind results; a broadcast for any other
	 * request type leaves the previous value in place.
	 */
	boolean bindThirdSuccess = false;

	/**
	 * Region ordinal from the account store, read once in initData; initViews shows the Google and
	 * Facebook rows only when it equals Region.tw and security mode is off.
	 */
	private int passportPolicy = -1;

	/**
	 * Static reference to the latest instance, set in initData; the receiver uses it as the
	 * Context for toasts, strings and the database helper.
	 */
	static Activity me;

	// GooglePlus权限
	final void checkRunTimePermission(int permission) {
		// The permission code is a PermissionType ordinal, and PermissionUtils is handed all three
		// callbacks below.
		PermissionUtils.requestPermission(this, permission,
				activeCallback, continueCallback, closedCallback);
	}

	private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
		@Override
		public void onActive(int permissionCode) {
			
			// Only GET_ACCOUNTS leads on to the Google login, with the spinner shown first so it
			// covers the whole sign-in and bind round trip.
			if (permissionCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				// 进入正常流程
				agpProgress.show();
				loginGooglePlus();
			}
		}
	};

	private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
		@Override
		public void onContinue(int permissionCode) {
			
			// Continuing asks again by calling checkRunTimePermission with the same code.
			if (permissionCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				checkRunTimePermission(permissionCode);
			}
		}
	};

	private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
		@Override
		public void onClosed(int permissionCode) {
			
			if (permissionCode == PermissionType.GET_ACCOUNTS.ordinal()) {
			}
		}
	};

	private void initData() {
		me = this;

		// Defaults to a plain bind; onClick overwrites it for each button.
		operationCode = AccountEvent.Bind.ordinal();

		bindAccountReceiver = new BindAccountReceiver(this);

		IntentFilter intentFilter = new IntentFilter();
		// Bind results arrive on this action; the receiver takes only stateCode from the intent
		// and reads the rest from NativeManager.
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 the exported flag can be passed, and RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bindAccountReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bindAccountReceiver, intentFilter);
		}

		bindFreeAccountAGPPlayer		= new AccountInfo();
		agpProgress 		= new LoadingDialog(this);
		// Not cancelable, so back press cannot hide it while a bind is pending; it closes only
		// through the dismiss calls in the login callbacks and the receiver.
		agpProgress.setCancelable(false);
		agpProgress.setProgressMode();
		agpProgress.hideProgressText();

		// Read before setContentView and initViews, because initViews uses it to choose which rows
		// are visible.
		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}

	private void initViews() {
		// View ids are looked up by resource name at runtime, and each numeric id is kept in a
		// field so onClick can compare against it.
		btnBindAccountReturnId = ResourceIds.getIdId(this, "btn_bindaccount_return");
		btnBindAccountReturn = (Button) findViewById(btnBindAccountReturnId);
		btnBindAccountReturn.setOnClickListener(this);
		
		ibBindAccountEGLSId = ResourceIds.getIdId(this, "ib_bindaccount_egls");
		ibBindAccountEGLS = (ImageButton) findViewById(ibBindAccountEGLSId);
		ibBindAccountEGLS.setOnClickListener(this);
		
		ibBindAccountGooglePlusId = ResourceIds.getIdId(this, "ib_bindaccount_googleplus");
		ibBindAccountGooglePlus = (ImageButton) findViewById(ibBindAccountGooglePlusId);
		ibBindAccountGooglePlus.setOnClickListener(this);
		
		ibBindAccountFacebookId = ResourceIds.getIdId(this, "ib_bindaccount_facebook");
		ibBindAccountFacebook = (ImageButton) findViewById(ibBindAccountFacebookId);
		ibBindAccountFacebook.setOnClickListener(this);

		llBindAccountGooglePlusId = ResourceIds.getIdId(this, "ll_bindaccount_googleplus");
		llBindAccountGooglePlus = (LinearLayout) findViewById(llBindAccountGooglePlusId);

		llBindAccountFacebookId = ResourceIds.getIdId(this, "ll_bindaccount_facebook");
		llBindAccountFacebook = (LinearLayout) findViewById(llBindAccountFacebookId);

		// Example: with passportPolicy equal to Region.tw.ordinal() and security mode off, both
		// third-party rows are shown; any other region, or security mode on, hides both, leaving
		// the EGLS and return buttons.
		if(passportPolicy == Region.tw.ordinal()) {
			if(!AGPLogger.isSecurityMode()) {
				llBindAccountGooglePlus.setVisibility(View.VISIBLE);
				llBindAccountFacebook.setVisibility(View.VISIBLE);
			} else {
				llBindAccountGooglePlus.setVisibility(View.GONE);
				llBindAccountFacebook.setVisibility(View.GONE);
			}
		} else {
			llBindAccountGooglePlus.setVisibility(View.GONE);
			llBindAccountFacebook.setVisibility(View.GONE);
		}
		
	}

	/** Facebook账号登录 */
	private void loginFacebook() {
		// 日志
		AGPLogger.debug("AGPBindAccountActivity - loginFacebook():executed");
		
		// 设置注销模式
		AGSManager.getInstance().getAGSFacebookHelper()
				.setNeedLogout(true);

		// A login starts only when Facebook login is enabled in PlatformConfig, and a fresh
		// AccountInfo drops values from any earlier attempt.
		if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
			bindFreeAccountAGPPlayer = new AccountInfo();

			AGSManager.getInstance().getAGSFacebookHelper()
					.login(AGPBindAccountActivity.this, 1, 
							// 登录回调
							new FacebookLoginActivity.OnLoginCallback() {

								@Override
								public void onSuccess(String token, String uid) {
									// Keeps the token and uid for the row written after a
									// successful bind and clears the phone number; the request
									// type goes to bindThird as the decimal string of the
									// ApiRequest ordinal, which the receiver later matches through
									// getPassportRequestType.
									bindFreeAccountAGPPlayer.setCustomerText(token);
									bindFreeAccountAGPPlayer.setCustomerEmail(uid);
									bindFreeAccountAGPPlayer.setPhoneNumber("", false);
									
									// 请求
									NativeManager.bindThird(ApiRequest.bindThirdFacebook.ordinal() + "",
											token);
									
									// SDK记录
									AGPLogger.verbose("[FacebookHelperCallback][onSuccess():uid ="
											+ uid + "]");
									
									AGPLogger.verbose("[FacebookHelperCallback][onSuccess():token = <hidden>]");
								}

								@Override
								public void onError(FacebookException exception) {
									// On success the spinner stays up until the bind broadcast
									// arrives; only error and cancel close it here.
									agpProgress.dismiss();
									// SDK记录
									AGPLogger.verbose("[FacebookHelperCallback][onError():exception ="
											+ exception.getMessage()
											+ "]");
								}

								@Override
								public void onCancel() {
									agpProgress.dismiss();
									// SDK记录
									AGPLogger.verbose("[FacebookHelperCallback][onCancel():login cancel]");
								}
							});
		}
	}

	/** google+登录 */
	final void loginGooglePlus() {
		// 日志
		AGPLogger.debug("AGPBindAccountActivity - loginGooglePlus():executed");
		
		// 设置注销模式
		AGSManager.getInstance().getGooglePlusHelperII()
					.setNeedLogout(true);

		bindFreeAccountAGPPlayer = new AccountInfo();

		AGSManager.getInstance().getGooglePlusHelperII()
					.login(1, new GooglePlusHelperII.GooglePlusHelperIICallback() {

						@Override
						public void onSuccess(String token, String uid) {
							// Same steps as the Facebook path, but tagged with bindThirdGoogle,
							// which routes the reply to the Google branch of the receiver.
							bindFreeAccountAGPPlayer.setCustomerText(token);
							bindFreeAccountAGPPlayer.setCustomerEmail(uid);
							bindFreeAccountAGPPlayer.setPhoneNumber("", false);

							// 请求
							NativeManager.bindThird(ApiRequest.bindThirdGoogle.ordinal() + "", token);
							
							// SDK记录
							AGPLogger.verbose("[GooglePlusHelperIICallback][googleLoginCallback():uid ="
											+ uid + "]");
							AGPLogger.verbose("[GooglePlusHelperIICallback][googleLoginCallback():token = <hidden>]");
						}

						@Override
						public void onError() {
							agpProgress.dismiss();
							
							// SDK记录
							AGPLogger.verbose("[GooglePlusHelperIICallback][onCancel():login error]");
						}

						@Override
						public void onCancel() {
							agpProgress.dismiss();
							
							// SDK记录
							AGPLogger.verbose("[GooglePlusHelperIICallback][onCancel():login cancel]");
						}
					});
	}

	/** 绑定账号广播接收器 */
	class BindAccountReceiver extends BroadcastReceiver {

		/**
		 * The activity that registered this receiver; it supplies getString and finish, while
		 * toasts and the database use the static me.
		 */
		final AGPBindAccountActivity activity;

		BindAccountReceiver(AGPBindAccountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			AGPLogger.debug("[BindAccountReceiver][onReceive():START]");
			
			// A missing extra reads as 0 and is treated like state 2 as a connection failure; any
			// other value means a passport response is ready to read.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			
			if (stateCode == 2 || stateCode == 0) {

				agpProgress.dismiss();
				
				// 网络连接失败
				Toast.makeText(me, activity.getString(ResourceIds.getStringId(me, "egls_agp_lost_connection")),
								Toast.LENGTH_LONG).show();
				
			} else {
				String accountType = "";

				// The native layer reports which request produced this response; it selects the
				// Google or Facebook branch, and any other type runs neither.
				int requestCode = NativeManager.getPassportRequestType();
				AGPDebugUtil.printInfo("requestCode = "	+ requestCode);
				
				if (requestCode == ApiRequest.bindThirdGoogle.ordinal()) {
					int resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					accountType = LoginType.GooglePlus.ordinal() + "";
					// SUCCESS keeps the spinner up until the database work below ends;
					// ACCOUNT_REPEAT warns that this Google account is already bound; any other
					// code shows the server's message.
					if (resultCode == ResultCode.SUCCESS	.ordinal()) {
						// 绑定成功
						AGPDebugUtil.printInfo(me.getString(ResourceIds.getStringId(me, "egls_agp_bind_success")));
	
						bindThirdSuccess = true;
	
					} else if (resultCode == ResultCode.ACCOUNT_REPEAT
							.ordinal()) {
						// 绑定失败
						bindThirdSuccess = false;
	
						agpProgress.dismiss();
						Toast.makeText(
										me,
										activity.getString(ResourceIds.getStringId(me,"egls_agp_bind_google_already_warning")),
										Toast.LENGTH_LONG).show();
	
					} else {
						// 绑定失败
						bindThirdSuccess = false;
	
						agpProgress.dismiss();
						// 闪屏提示
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == ApiRequest.bindThirdFacebook.ordinal()) {
					int resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					accountType = LoginType.Facebook.ordinal() + "";
					// Same three outcomes as the Google branch, with the Facebook warning string
					// for ACCOUNT_REPEAT.
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						// 绑定成功
						AGPDebugUtil.printInfo(me.getString(ResourceIds.getStringId(me, "egls_agp_bind_success")));
	
						bindThirdSuccess = true;
	
					} else if (resultCode == ResultCode.ACCOUNT_REPEAT.ordinal()) {
						// 绑定失败
						bindThirdSuccess = false;
	
						agpProgress.dismiss();
						Toast.makeText(
										me,
										activity.getString(ResourceIds.getStringId(me,"egls_agp_bind_facebook_already_warning")),
										Toast.LENGTH_LONG).show();
	
					} else {
						bindThirdSuccess = false;
	
						agpProgress.dismiss();
						// 闪屏提示
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				}
	
				// The dialog, toast and finish below run only in this case; failure branches above
				// have already dismissed the spinner and keep the screen open.
				if (bindThirdSuccess) {
					AgpDatabaseManager databaseHelper = new AgpDatabaseManager(me);
	
					// 查询最后账号
					Cursor cursor = databaseHelper.queryPlayerWithLast();
					if (cursor != null && cursor.moveToFirst()) {
						// The account id receives accountType, the LoginType ordinal of the bound
						// provider as a string, while the login type keeps the value from the
						// existing row.
						bindFreeAccountAGPPlayer.setAccountId(accountType);

						String loginType = cursor.getString(cursor
								.getColumnIndex("login_type"));
						bindFreeAccountAGPPlayer.setLoginType(loginType);

						String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
						bindFreeAccountAGPPlayer.setEmailAddress(eglsAccount,false);

						String eglsUid = cursor.getString(cursor.getColumnIndex(
										"egls_uid"));
						bindFreeAccountAGPPlayer.setEglsUid(eglsUid);

						String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
						bindFreeAccountAGPPlayer.setEglsToken(eglsToken);
			
						// 3.最后账号删除
						databaseHelper.lastClear();
						// 4.把此账号存为最后账号
						databaseHelper.lastReplace(eglsAccount);
	
						// 5. 数据用符合的账号导入
						databaseHelper.playerDelete("egls_account",
								bindFreeAccountAGPPlayer.getEmailAddress());
						// Deleting rows with the same egls_account before the replace leaves one
						// row for that account, now carrying the third-party token and uid.
						databaseHelper.playerReplace(bindFreeAccountAGPPlayer);
					}
	
					// The cursor is closed whether or not a row was found, and the helper is
					// closed after it.
					if (cursor != null) {
						cursor.close();
					}
					databaseHelper.close();
	
					agpProgress.dismiss();
					
					// 闪屏提示
					Toast.makeText(me, NativeManager.getPassportMessage(),Toast.LENGTH_SHORT).show();
					
					// Finishing leads to onDestroy, which unregisters this receiver.
					activity.finish();
				}
			}
			
			AGPLogger.debug("[BindAccountReceiver][onReceive():END]");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is forwarded so PermissionUtils can check the overlay permission by request
		// code.
		PermissionUtils.checkOverlayPermission(this, requestCode);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == btnBindAccountReturnId) {
			finish();
			
		} else if (viewId == ibBindAccountEGLSId) {
			// Opens AGPNewAccountActivity in bind mode and closes this screen, so returning from
			// there does not come back here.
			operationCode  = AccountEvent.Bind.ordinal();
			
			// E码通行证-绑定账号
			Intent intent = new Intent(AGPBindAccountActivity.this, AGPNewAccountActivity.class);
			intent.putExtra("operationCode", operationCode);
			startActivity(intent);

			closeSelf();
		} else if (viewId == ibBindAccountGooglePlusId) {
			// Google login waits for GET_ACCOUNTS; the spinner is shown only once activeCallback
			// fires.
			operationCode = AccountEvent.BindGoogle.ordinal();
			
			// google权限
			checkRunTimePermission(PermissionType.GET_ACCOUNTS.ordinal());

		} else if (viewId == ibBindAccountFacebookId) {
			operationCode = AccountEvent.BindFacebook.ordinal();
			
			// The spinner goes up before login starts; the Facebook callbacks or the receiver
			// dismiss it.
			agpProgress.show();
			loginFacebook();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AGPLogger.debug("[AGPBindAccountActivity][onCreate():START]");

		// Must run before setContentView and initViews: it builds the dialog and reads
		// passportPolicy, which initViews uses.
		initData();
		setContentView(ResourceIds.getLayoutId(this, "egls_agp_bindaccount_layout"));

		initViews();
		AGPLogger.debug("[AGPBindAccountActivity][onCreate():END]");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set only in initData, so the null check covers a destroy before
		// registration.
		if (bindAccountReceiver != null) {
			unregisterReceiver(bindAccountReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero resources turn off the transition animation when this screen is left.
		overridePendingTransition(0, 0);
	}
	
	/** 授权后回调 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Grant results go to PermissionUtils, which was handed the permission callbacks above.
		PermissionUtils.onPermissionResult(this, requestCode, grantResults);
	}
}
