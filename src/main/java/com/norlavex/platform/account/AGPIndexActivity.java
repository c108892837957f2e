/*
 * Runs the login entry screen. It picks a layout and shows or hides controls by the passport
 * policy region, then starts quick, Google or Facebook login, or opens other account screens, from
 * clicks. Results come back as broadcasts handled by IndexReceiver, which reads the request type
 * and result from NativeManager. A successful login triggers queryAccount, whose success saves the
 * account, notifies AGPManager.agpLoginListener and requests the overlay permission. The
 * permission callbacks record the choice, may show an iGAW popup and finish the activity. The
 * static me and agpProgress are shared by the receiver and the result helpers.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.plus.GooglePlusHelperII;
import com.facebook.FacebookException;
import com.facebook.login.FacebookLoginActivity;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;

import java.util.HashMap;
import java.util.Map;

public class AGPIndexActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to the current instance in initData and used by the receiver and callbackFail for toasts
	 * and string lookups; as a static it points at whichever instance was created last.
	 */
	static Activity me = null;

	/**
	 * Modal loading dialog built in initData, shown when a login request starts and dismissed by
	 * whichever callback ends that request.
	 */
	static LoadingDialog agpProgress = null;

	/**
	 * Static, so the ticks outlive a single activity instance in the process; initViews reads both
	 * to decide whether the kr account login panel starts visible.
	 */
	private static boolean isCheckedAgreement = false;
	private static boolean isCheckedIntelligence = false;

	// for DynamicUI
	private LinearLayout llIndexBottomSquare; // 横幅广告框
	private LinearLayout llIndexAccountChannel; // 登录账号、社交帐号分界线
	private LinearLayout llIndexAccountLogin;
	private Button btnIndexAccountLogin;
	private LinearLayout llIndexChannelGooglePlus; // GP登录按钮框
	private LinearLayout llIndexChannelFacebook; // FB登陆按钮框
	private ImageButton ibIndexGooglePlus;
	private ImageButton ibIndexFacebook;
	/**
	 * Each id is resolved by resource name at runtime through ResourceIds and compared against
	 * v.getId() in onClick.
	 */
	private int llIndexBottomSquareId;
	private int llIndexAccountChannelId;
	private int llIndexAccountLoginId;
	private int btnIndexAccountLoginId;
	private int llIndexChannelGooglePlusId;
	private int llIndexChannelFacebookId;
	private int ibIndexGooglePlusId;
	private int ibIndexFacebookId;

	private Button btnIndexClose;
	private Button btnIndexRegister;
	private Button btnIndexQuickLogin;
	private ImageButton ibIndexEGLS;

	private int btnIndexCloseId;
	private int btnIndexRegisterId;
	private int btnIndexQuickLoginId;
	private int ibIndexEGLSId;

	// for agreement & intelligence
	private TextView tvIndexAgreementTip;
	private TextView tvIndexAgreementLink;
	private TextView tvIndexIntelligenceLink;
	private ImageButton ibIndexAgreementCheck;
	private ImageButton ibIndexIntelligenceCheck;
	private LinearLayout llIndexAgreement;
	private LinearLayout llIndexIntelligence;
	private int tvIndexAgreementTipId;
	private int tvIndexAgreementLinkId;
	private int tvIndexIntelligenceLinkId;
	private int ibIndexAgreementCheckId;
	private int ibIndexIntelligenceCheckId;
	private int llIndexAgreementId;
	private int llIndexIntelligenceId;

	/**
	 * Registered in initData and unregistered in onDestroy when non-null.
	 */
	private IndexReceiver indexReceiver;

	/**
	 * Set true only by a successful login response; the queryAccount branch saves and reports the
	 * account only while it is true.
	 */
	boolean isLoginSuccess = false;
	boolean isNeedRefreshLastData = false;

	/**
	 * Stays -1 until initData reads it from the account store; enum ordinals are never negative,
	 * so -1 matches no Region in the comparisons below.
	 */
	private int passportPolicy = -1;

	/**
	 * Filled in stages: provider token and uid on third-party success, the LoginType ordinal as
	 * account id on login success, then passport token, uid, account, mobile and mail after the
	 * account query, before being saved.
	 */
	AccountInfo indexAGPPlayer = null;

	/**
	 * Reports failure to the listener with null token and uid, then toasts msg through me; the
	 * toast is shown even when no listener is registered.
	 */
	final void callbackFail(int resultCode, String msg) {
		if (AGPManager.agpLoginListener != null) {
			AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null,
					msg);
		}

		Toast.makeText(me, msg, Toast.LENGTH_SHORT).show();

		agpProgress.dismiss();
	}

	/**
	 * Builds the toast from three strings: the "now your" prefix, the account-type name and a
	 * suffix. Quick and EGLS use the relog-in suffix, GooglePlus and Facebook the log-out suffix;
	 * for example Facebook gives egls_agp_now_your + egls_agp_account_facebook +
	 * egls_agp_token_failure_log_out. Any other type leaves the text empty and still shows the
	 * toast.
	 */
	final void callbackReLogin(int loginType) {
		String sLoginType = "";

		if (loginType == LoginType.Quick.ordinal()) {
			sLoginType = getString(ResourceIds.getStringId(this,
					"egls_agp_now_your"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_account_free"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_token_failure_relog_in"));
		} else if (loginType == LoginType.EGLS.ordinal()) {
			sLoginType = getString(ResourceIds.getStringId(this,
					"egls_agp_now_your"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_account_egls"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_token_failure_relog_in"));
		} else if (loginType == LoginType.GooglePlus.ordinal()) {
			sLoginType = getString(ResourceIds.getStringId(this,
					"egls_agp_now_your"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_account_google_plus"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_token_failure_log_out"));
		} else if (loginType == LoginType.Facebook.ordinal()) {
			sLoginType = getString(ResourceIds.getStringId(this,
					"egls_agp_now_your"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_account_facebook"))
					+ getString(ResourceIds.getStringId(this,
							"egls_agp_token_failure_log_out"));
		}
		Toast.makeText(this, sLoginType, Toast.LENGTH_SHORT).show();

		// Token failure goes to onTokenFailure rather than onLoginProcess, so the listener gets no
		// result code for this case.
		if (AGPManager.agpLoginListener != null) {
			AGPManager.agpLoginListener.onTokenFailure();
		}

		agpProgress.dismiss();
	}

	/**
	 * The tracker and iGAW events fire only when a listener is registered. The AppsFlyer "login"
	 * event also needs the tracker flag, and it carries the result code, uid, account and message.
	 * The dialog is dismissed in every case.
	 */
	final void callbackSuccess(int resultCode, String eglsToken,
			String eglsUid, String eglsAccount, String msg) {
		if (AGPManager.agpLoginListener != null) {
			AGPManager.agpLoginListener.onLoginProcess(resultCode, eglsToken,
					eglsUid, msg);

			// for Tracker
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("resultCode", resultCode);
			eventValue.put("eglsUid", eglsUid);
			eventValue.put("eglsAccount", eglsAccount);
			eventValue.put("msg", msg);

			if (PlatformConfig.getInstance().isTrackerEnabled()) {
				PlatformConfig.getAppsFlyer().trackEvent(this, "login", eventValue);
			}

			// for iGAW
			PlatformConfig.eventIgawSocialLogin();
		}

		agpProgress.dismiss();
	}

	/**
	 * Handles the platform result broadcast; only stateCode is read from the intent, and the
	 * request type, result and message come from the NativeManager state of the latest passport
	 * request.
	 */
	class IndexReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AGPLogger.debug("[IndexReceiver][onReceive():START]");

			// A missing extra defaults to 0, which falls into the lost-connection branch below.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);

			// Codes 0 and 2 are treated as a lost connection: the dialog closes and the
			// lost-connection text is toasted; any other code means a request finished.
			if (stateCode == 2 || stateCode == 0) {
				// 文本提示:"连接已断开"
				agpProgress.dismiss();
				Toast.makeText(
						me,
						me.getString(ResourceIds.getStringId(me,
								"egls_agp_lost_connection")), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only loginQuick, loginThirdGoogle, loginThirdFacebook and queryAccount are acted
				// on; other request types pass through this receiver with no effect.
				int requestCode = NativeManager.getPassportRequestType();
				int resultCode = 0;

				AGPDebugUtil.printInfo("requestCode = " + requestCode);

				if (requestCode == ApiRequest.loginQuick.ordinal()) {
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);

					// Result 0 does not report success yet: it records the login and calls
					// queryAccount, whose own broadcast completes the flow. LOGIN_FAIL goes to the
					// re-login path; any other code is a plain failure with the passport message.
					if (resultCode == 0) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me, "egls_agp_login_success")));

						isLoginSuccess = true;
						isNeedRefreshLastData = true;

						// The account id is the LoginType ordinal as a decimal string, so an
						// ordinal of 2 is stored as "2".
						indexAGPPlayer.setAccountId(""
								+ LoginType.Quick.ordinal());

						// 接口调用：账号查询
						NativeManager.queryAccount();
					} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me, "egls_agp_token_failure")));

						callbackReLogin(LoginType.Quick.ordinal());
					} else {
						callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				} else if (requestCode == ApiRequest.loginThirdGoogle.ordinal()) {
					// Same three-way handling as quick login; only the LoginType recorded and
					// passed to callbackReLogin differs.
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);

					if (resultCode == 0) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me, "egls_agp_login_success")));

						isLoginSuccess = true;
						isNeedRefreshLastData = true;

						indexAGPPlayer.setAccountId(""
								+ LoginType.GooglePlus.ordinal());

						// 接口调用：账号查询
						NativeManager.queryAccount();
					} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me, "egls_agp_token_failure")));

						callbackReLogin(LoginType.GooglePlus.ordinal());
					} else {
						callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				} else if (requestCode == ApiRequest.loginThirdFacebook.ordinal()) {
					// Facebook follows the same pattern, recording LoginType.Facebook.
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					if (resultCode == 0) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me, "egls_agp_login_success")));

						isLoginSuccess = true;
						isNeedRefreshLastData = true;

						indexAGPPlayer.setAccountId(""
								+ LoginType.Facebook.ordinal());

						// 接口调用：账号查询
						NativeManager.queryAccount();
					} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me, "egls_agp_token_failure")));

						callbackReLogin(LoginType.Facebook.ordinal());
					} else {
						callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				} else if (requestCode == ApiRequest.queryAccount.ordinal()) {
					// Final step of every login path: on success the queried account details are
					// copied onto indexAGPPlayer, saved and reported.
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);

					if (resultCode == 0) {
						AGPDebugUtil.printInfo(me.getString(ResourceIds
								.getStringId(me,
										"egls_agp_query_account_success")));

						// A query success with no prior login success in this instance saves and
						// reports nothing.
						if (isLoginSuccess) {
							String eglsToken = NativeManager.getLoginToken();
							indexAGPPlayer.setEglsToken(eglsToken);

							String eglsUid = NativeManager
									.getLoginPassportAccountId();
							indexAGPPlayer.setEglsUid(eglsUid);

							String eglsAccount = NativeManager
									.getLoginPassportAccount();
							indexAGPPlayer.setEmailAddress(eglsAccount, true);

							String accountMobile = NativeManager.getAccountMobile();
							indexAGPPlayer.setAccountMobile(accountMobile);

							String accountMail = NativeManager.getAccountMail();
							indexAGPPlayer.setAccountMail(accountMail);

							String msg = NativeManager.getPassportMessage();

							// Opened per save and closed right after playerReplace.
							AgpDatabaseManager playerDatabase = new AgpDatabaseManager(
									me);

							// The old "last login" entry is cleared before the new address is
							// written, so only this login remains as the last one.
							if (isNeedRefreshLastData) {
								// 清除上次的登录信息
								playerDatabase.lastClear();

								// 添加这次的登录信息
								playerDatabase.lastReplace(indexAGPPlayer
										.getEmailAddress());
							}

							playerDatabase.playerReplace(indexAGPPlayer);
							playerDatabase.close();

							// Reports the values just stored on indexAGPPlayer, so the listener
							// gets the same token, uid and account that were saved.
							callbackSuccess(resultCode,
									indexAGPPlayer.getEglsToken(),
									indexAGPPlayer.getEglsUid(),
									indexAGPPlayer.getEmailAddress(), msg);

							{
								// The overlay permission request comes after success is reported;
								// the activity is closed from the active or closed permission
								// callback, not here.
								checkRunTimePermission(PermissionType.SYSTEM_ALERT_WINDOW
										.ordinal());
							}
						}
					} else {
						// A failed query is reported whether or not a login preceded it.
						callbackFail(resultCode,
								NativeManager.getPassportMessage());
					}
				}
			}

			AGPLogger.debug("[IndexReceiver][onReceive():END]");
		}
	}

	/**
	 * Grant path. GET_ACCOUNTS starts Google login. SYSTEM_ALERT_WINDOW records the overlay as not
	 * refused, persists the player props, shows the iGAW login popup when enabled and closes the
	 * screen.
	 */
	private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {

		@Override
		public void onActive(int requestCode) {
			if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				loginGooglePlus();
			} else if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW
					.ordinal()) {
				// Stored as the string "false"; closedCallback writes "true" under the same key,
				// and the whole props map is then written to the player prop file.
				PlatformConfig.getInstance().getPlayerProps()
						.put("isRefusedDrawOverlays", "false");

				LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance()
						.getPlayerPropFile(), PlatformConfig.getInstance()
						.getPlayerProps());

				// for igaw
				{
					if (PlatformConfig.getInstance().isIgawEnabled()) {
						// The popup is anchored on PlatformConfig.getActivity(), not this
						// activity, which finishes right after; deep link data is only logged.
						PlatformConfig.getIgawHelper().showIgawPopUp(
								PlatformConfig.getActivity(),
								AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
								new LiveOpsDeepLinkEventListener() {
									@Override
									public void onReceiveDeeplinkData(
											String result) {
										AGPLogger
												.debug("onReceiveDeeplinkData():msg = "
														+ result);
									}
								});
					}
				}

				// release && close this develop pop-up view.
				finish();
			}
		}
	};

	/**
	 * For either permission type the same request is issued again, so the user is asked once more.
	 */
	private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {

		@Override
		public void onContinue(final int requestCode) {
			if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				checkRunTimePermission(requestCode);
			} else if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW
					.ordinal()) {
				checkRunTimePermission(requestCode);
			}
		}
	};

	/**
	 * Refusal path. A refused GET_ACCOUNTS leaves the screen open without starting Google login. A
	 * refused overlay is recorded as "true" and then follows the same popup-and-finish steps as
	 * the grant path.
	 */
	private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {

		@Override
		public void onClosed(final int requestCode) {
			if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				// Nothing to do when account access is refused.
			} else if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW
					.ordinal()) {
				PlatformConfig.getInstance().getPlayerProps()
						.put("isRefusedDrawOverlays", "true");

				LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance()
						.getPlayerPropFile(), PlatformConfig.getInstance()
						.getPlayerProps());

				// for igaw
				{
					if (PlatformConfig.getInstance().isIgawEnabled()) {
						PlatformConfig.getIgawHelper().showIgawPopUp(
								PlatformConfig.getActivity(),
								AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
								new LiveOpsDeepLinkEventListener() {
									@Override
									public void onReceiveDeeplinkData(
											String msg) {
										AGPLogger
												.debug("onReceiveDeeplinkData():msg = "
														+ msg);
									}
								});
					}
				}

				// release && close this develop pop-up view.
				finish();
			}
		}
	};

	/**
	 * The outcome arrives only through the three callbacks passed to PermissionUtils, with results
	 * forwarded from onRequestPermissionsResult and onActivityResult.
	 */
	final void checkRunTimePermission(final int requestCode) {
		PermissionUtils.requestPermission(this, requestCode,
				activeCallback, continueCallback, closedCallback);
	}

	/**
	 * Used after launching another account screen so this one leaves the back stack.
	 */
	private void closeSelf() {
		finish();
	}

	/**
	 * Must run before setContentView and initViews, because passportPolicy chooses the layout and
	 * the visibility rules there.
	 */
	private void initData() {
		me = this;

		indexReceiver = new IndexReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 a flag is required here; RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(indexReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(indexReceiver, filter);
		}

		indexAGPPlayer = new AccountInfo();

		// Not cancelable, so the user cannot dismiss it while a request is pending; it shows a
		// spinner without text.
		agpProgress = new LoadingDialog(this);
		agpProgress.setCancelable(false);
		agpProgress.setProgressMode();
		agpProgress.hideProgressText();

		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}

	/**
	 * Every view is dereferenced straight after lookup, so both the kr and the default layout must
	 * contain each id resolved here.
	 */
	private void initViews() {
		// { 关闭按钮
		btnIndexCloseId = ResourceIds.getIdId(this, "btn_index_close");
		btnIndexClose = ((Button) findViewById(btnIndexCloseId));
		btnIndexClose.setOnClickListener(this);
		// } 关闭按钮

		// { 快速登陆按钮
		btnIndexQuickLoginId = ResourceIds.getIdId(this, "btn_index_quick_login");
		btnIndexQuickLogin = ((Button) findViewById(btnIndexQuickLoginId));
		btnIndexQuickLogin.setOnClickListener(this);

		// Quick login is hidden for kr and shown for every other policy.
		if (passportPolicy == Region.kr.ordinal()) {
			btnIndexQuickLogin.setVisibility(View.GONE);
		} else {
			btnIndexQuickLogin.setVisibility(View.VISIBLE);
		}
		// } 快速登陆按钮

		// { 账号登陆按钮
		btnIndexAccountLoginId = ResourceIds.getIdId(this,
				"btn_index_account_login");
		btnIndexAccountLogin = ((Button) findViewById(btnIndexAccountLoginId));
		btnIndexAccountLogin.setOnClickListener(this);
		// } 账号登陆按钮

		// { 注册按钮
		btnIndexRegisterId = ResourceIds.getIdId(this, "btn_index_register");
		btnIndexRegister = ((Button) findViewById(btnIndexRegisterId));
		btnIndexRegister.setOnClickListener(this);
		// } 注册按钮

		// { 填写账号、密码的部门
		llIndexAccountLoginId = ResourceIds.getIdId(this,
				"ll_index_account_login");
		llIndexAccountLogin = ((LinearLayout) findViewById(llIndexAccountLoginId));

		// For kr the panel opens at once only if both boxes were ticked by an earlier instance;
		// other policies keep the layout's own visibility.
		if (passportPolicy == Region.kr.ordinal()) {
			// 韩国版：初始情况下不显示该框
			if (isCheckedAgreement && isCheckedIntelligence) {
				llIndexAccountLogin.setVisibility(View.VISIBLE);
			} else {
				llIndexAccountLogin.setVisibility(View.GONE);
			}
		}
		// } 填写账号、密码的部门

		// { FB\GP\EL等登录方式将要出现的部门
		llIndexAccountChannelId = ResourceIds.getIdId(this,
				"ll_index_account_channel");
		llIndexAccountChannel = ((LinearLayout) findViewById(llIndexAccountChannelId));

		// Outside cn the channel row shows; cn uses INVISIBLE, which keeps its space. kr then
		// overrides to GONE, so kr ends hidden even though it first passed the cn check.
		if (passportPolicy != Region.cn.ordinal()) {
			llIndexAccountChannel.setVisibility(View.VISIBLE);
		} else {
			llIndexAccountChannel.setVisibility(View.INVISIBLE);
		}

		if (passportPolicy == Region.kr.ordinal()) {
			llIndexAccountChannel.setVisibility(View.GONE);
		}
		// } FB\GP\EL等登录方式将要出现的部门

		// { （庫）登录FacebookのＵＩ
		llIndexChannelFacebookId = ResourceIds.getIdId(this,
				"ll_index_channel_facebook");
		llIndexChannelFacebook = ((LinearLayout) findViewById(llIndexChannelFacebookId));
		llIndexChannelFacebook.setOnClickListener(this);

		// Facebook entry points depend on isFacebookLoginEnabled. Google entry points depend on
		// isGoogleLoginEnabled. The same checks are repeated in onClick.
		if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
			llIndexChannelFacebook.setVisibility(View.VISIBLE);
		} else {
			llIndexChannelFacebook.setVisibility(View.GONE);
		}
		// } （庫）登录FacebookのＵＩ

		// { （庫）登录GooglePlusのＵＩ
		llIndexChannelGooglePlusId = ResourceIds.getIdId(this,
				"ll_index_channel_googleplus");
		llIndexChannelGooglePlus = ((LinearLayout) findViewById(llIndexChannelGooglePlusId));
		llIndexChannelGooglePlus.setOnClickListener(this);

		// Google rows follow the Google flag, just as the Facebook rows follow the Facebook flag
		// above.
		if (PlatformConfig.getInstance().isGoogleLoginEnabled()) {
			llIndexChannelGooglePlus.setVisibility(View.VISIBLE);
		} else {
			llIndexChannelGooglePlus.setVisibility(View.GONE);
		}
		// } （庫）登录GooglePlusのＵＩ

		// { 广告框（横幅）
		llIndexBottomSquareId = ResourceIds.getIdId(this, "ll_index_bottom_square");
		llIndexBottomSquare = ((LinearLayout) findViewById(llIndexBottomSquareId));

		// The banner box is removed for kr and shown elsewhere.
		if (passportPolicy == Region.kr.ordinal()) {
			llIndexBottomSquare.setVisibility(View.GONE);
		} else {
			llIndexBottomSquare.setVisibility(View.VISIBLE);
		}
		// } 广告框（横幅）

		// { agreement
		llIndexAgreementId = ResourceIds.getIdId(this, "ll_index_agreement");
		llIndexAgreement = ((LinearLayout) findViewById(llIndexAgreementId));

		// The agreement, intelligence and tip rows appear only under the kr policy.
		if (passportPolicy == Region.kr.ordinal()) {
			llIndexAgreement.setVisibility(View.VISIBLE);
		} else {
			llIndexAgreement.setVisibility(View.GONE);
		}

		llIndexIntelligenceId = ResourceIds.getIdId(this, "ll_index_intelligence");
		llIndexIntelligence = ((LinearLayout) findViewById(llIndexIntelligenceId));

		if (passportPolicy == Region.kr.ordinal()) {
			llIndexIntelligence.setVisibility(View.VISIBLE);
		} else {
			llIndexIntelligence.setVisibility(View.GONE);
		}

		// { 服务条约
		tvIndexAgreementTipId = ResourceIds.getIdId(this, "tv_index_agreementtip");
		tvIndexAgreementTip = (TextView) findViewById(tvIndexAgreementTipId);

		if (passportPolicy == Region.kr.ordinal()) {
			tvIndexAgreementTip.setVisibility(View.VISIBLE);
		} else {
			tvIndexAgreementTip.setVisibility(View.GONE);
		}
		// } 服务条约

		// { 同意服务条约
		tvIndexAgreementLinkId = ResourceIds.getIdId(this,
				"tv_index_agreement_link");
		tvIndexAgreementLink = (TextView) findViewById(tvIndexAgreementLinkId);
		tvIndexAgreementLink.setOnClickListener(this);
		// } 同意服务条约

		// { 【】跳转至智能服条款
		tvIndexIntelligenceLinkId = ResourceIds.getIdId(this,
				"tv_index_intelligence_link");
		tvIndexIntelligenceLink = ((TextView) findViewById(tvIndexIntelligenceLinkId));
		tvIndexIntelligenceLink.setOnClickListener(this);
		// } 【】跳转至智能服条款
		// } agreement

		// { 【】EGLS Login及按钮
		ibIndexEGLSId = ResourceIds.getIdId(this, "ib_index_egls");
		ibIndexEGLS = ((ImageButton) findViewById(ibIndexEGLSId));
		ibIndexEGLS.setOnClickListener(this);
		// } 【】EGLS Login及按钮

		// { 【】Google Plus Login及按钮
		ibIndexGooglePlusId = ResourceIds.getIdId(this, "ib_index_googleplus");
		ibIndexGooglePlus = ((ImageButton) findViewById(ibIndexGooglePlusId));

		// The image buttons get a click listener only when their provider is enabled, while the
		// layout rows always get one; onClick checks the flag again for both.
		if (PlatformConfig.getInstance().isGoogleLoginEnabled()) {
			ibIndexGooglePlus.setVisibility(View.VISIBLE);
			ibIndexGooglePlus.setOnClickListener(this);
		} else {
			ibIndexGooglePlus.setVisibility(View.GONE);
		}
		// } 【】Google Plus Login及按钮

		// { 【】Facebook Login及按钮
		ibIndexFacebookId = ResourceIds.getIdId(this, "ib_index_facebook");
		ibIndexFacebook = ((ImageButton) findViewById(ibIndexFacebookId));

		if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
			ibIndexFacebook.setVisibility(View.VISIBLE);
			ibIndexFacebook.setOnClickListener(this);
		} else {
			ibIndexFacebook.setVisibility(View.GONE);
		}
		// } 【】Facebook Login及按钮

		// { 【】选择服务协议的按钮
		ibIndexAgreementCheckId = ResourceIds.getIdId(this,
				"ib_index_agreement_check");
		ibIndexAgreementCheck = ((ImageButton) findViewById(ibIndexAgreementCheckId));
		ibIndexAgreementCheck.setOnClickListener(this);
		// } 【】选择服务协议的按钮

		// { 【】选择智能服务协议的按钮
		ibIndexIntelligenceCheckId = ResourceIds.getIdId(this,
				"ib_index_intelligence_check");
		ibIndexIntelligenceCheck = ((ImageButton) findViewById(ibIndexIntelligenceCheckId));
		ibIndexIntelligenceCheck.setOnClickListener(this);
		// } 【】选择智能服务协议的按钮
	}

	/**
	 * The result returns through IndexReceiver under the loginQuick request type, which then
	 * dismisses or keeps the dialog.
	 */
	private void loginFree() {
		agpProgress.show();

		// 快速登录：请求参数(服务器端返回值)
		NativeManager.loginQuick();
	}

	/**
	 * Reached only from activeCallback after GET_ACCOUNTS is granted. On provider success the
	 * token and uid are stored and sent to loginThird with the loginThirdGoogle ordinal as a
	 * string; the dialog stays up until the receiver handles the reply. Error and cancel only
	 * dismiss it.
	 */
	final void loginGooglePlus() {
		agpProgress.show();

		AGSManager.getInstance()
				.getGooglePlusHelperII()
				.login(1, new GooglePlusHelperII.GooglePlusHelperIICallback() {

					@Override
					public void onSuccess(String token, String uid) {

						indexAGPPlayer.setCustomerText(token);
						indexAGPPlayer.setCustomerEmail(uid);
						indexAGPPlayer.setPhoneNumber("", false);

						// 账号登录：请求参数(服务器端返回值)
						NativeManager.loginThird(
								""
										+ ApiRequest.loginThirdGoogle.ordinal(),
								uid, token);

						AGPLogger.verbose("[GooglePlusHelperIICallback][onSuccess():uid = "
								+ uid + "]");

						AGPLogger
								.verbose("[GooglePlusHelperIICallback][onSuccess():token received]");
					}

					@Override
					public void onError() {
						agpProgress.dismiss();

						AGPLogger.verbose("[GooglePlusHelperIICallback][onError():login error]");
					}

					@Override
					public void onCancel() {
						agpProgress.dismiss();

						AGPLogger.verbose("[GooglePlusHelperIICallback][onCancel():login cancel]");
					}
				});
	}

	/**
	 * Dispatches by comparing the clicked view's id with the ids resolved in initViews.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Under kr, close always cancels and finishes. Elsewhere a first press only hides a
		// visible account panel, and a press with the panel hidden cancels and finishes.
		if (id == btnIndexCloseId) {
			if (passportPolicy == Region.kr.ordinal()) {
				if (AGPManager.agpLoginListener != null) {
					AGPManager.agpLoginListener.onLoginCancel();
				}

				finish();
			} else {
				if (llIndexAccountLogin.getVisibility() == View.VISIBLE) {
					llIndexAccountLogin.setVisibility(View.GONE);
				} else {
					if (AGPManager.agpLoginListener != null) {
						AGPManager.agpLoginListener.onLoginCancel();
					}

					finish();
				}
			}
		} else if (id == ibIndexAgreementCheckId) {
			// Unticking flips the flag and image only, and the panel keeps its current visibility.
			// Ticking reveals the panel and sends the terms event once both are ticked; for
			// example, ticking intelligence then agreement opens it on the second tap.
			if (isCheckedAgreement) {
				isCheckedAgreement = false;

				ibIndexAgreementCheck.setImageResource(ResourceIds
						.getDrawableId(this, "kr_74"));
			} else {
				isCheckedAgreement = true;
				ibIndexAgreementCheck.setImageResource(ResourceIds
						.getDrawableId(this, "kr_40"));

				// Open index ui if needed.
				if (isCheckedAgreement && isCheckedIntelligence) {
					llIndexAccountLogin.setVisibility(View.VISIBLE);

					// for iGAW
					if (PlatformConfig.getInstance().isIgawEnabled()) {
						PlatformConfig.eventIgawTermsAgree();
					}
				}
			}

		} else if (id == ibIndexIntelligenceCheckId) {
			// Mirrors the agreement toggle for the intelligence box.
			if (isCheckedIntelligence) {
				isCheckedIntelligence = false;

				ibIndexIntelligenceCheck.setImageResource(ResourceIds
						.getDrawableId(this, "kr_74"));
			} else {
				isCheckedIntelligence = true;
				ibIndexIntelligenceCheck.setImageResource(ResourceIds
						.getDrawableId(this, "kr_40"));

				// Open index ui if needed.
				if (isCheckedAgreement && isCheckedIntelligence) {
					llIndexAccountLogin.setVisibility(View.VISIBLE);

					// for iGAW
					if (PlatformConfig.getInstance().isIgawEnabled()) {
						PlatformConfig.eventIgawTermsAgree();
					}
				}
			}

		} else if (id == tvIndexAgreementLinkId) {
			Intent intent = new Intent(this, AGPAgreementActivity.class);
			startActivity(intent);
		} else if (id == tvIndexIntelligenceLinkId) {
			Intent intent = new Intent(this, AGPIntelligenceActivity.class);
			startActivity(intent);
		} else if (id == btnIndexAccountLoginId) {
			// The policy is read again from the account store rather than the cached field. For cn
			// with Google or Facebook enabled the tap only reveals the panel; otherwise it opens
			// the login screen and closes this one.
			if (PlatformConfig.getInstance().getAccountStore().getPassportPolicy() == Region.cn
					.ordinal()) {
				// only for CN.
				if (PlatformConfig.getInstance().isGoogleOrFacebookLoginEnabled()) {
					// Index UI.
					llIndexAccountLogin.setVisibility(View.VISIBLE);
				} else {
					// Login UI.
					Intent intent = new Intent(this, AGPAccountLoginActivity.class);
					startActivity(intent);

					closeSelf();
				}
			} else {
				// Login UI.
				Intent intent = new Intent(this, AGPAccountLoginActivity.class);
				startActivity(intent);

				closeSelf();
			}
		} else if (id == btnIndexRegisterId) {
			// Opens the new-account screen with operationCode set to the Register ordinal.
			Intent intent = new Intent(this, AGPNewAccountActivity.class);
			intent.putExtra("operationCode", AccountEvent.Register.ordinal());
			startActivity(intent);

			closeSelf();
		} else if (id == btnIndexQuickLoginId) {
			loginFree();
		} else if (id == ibIndexEGLSId) {
			// The other-account login screen is opened with from "index", isOtherAccount true and
			// empty accountType and userAccount.
			Bundle bundle = new Bundle();
			bundle.putString("from", "index");
			bundle.putBoolean("isOtherAccount", true);
			bundle.putString("accountType", "");
			bundle.putString("userAccount", "");

			Intent intent = new Intent(this, AGPAccountLoginActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			closeSelf();
		} else if (id == ibIndexGooglePlusId
				|| id == llIndexChannelGooglePlusId) {
			// google plus login.

			if (PlatformConfig.getInstance().isGoogleLoginEnabled()) {
				// Google login is started through the permission request; loginGooglePlus runs
				// only once activeCallback grants GET_ACCOUNTS.
				checkRunTimePermission(PermissionType.GET_ACCOUNTS
						.ordinal());
			}
		} else if (id == ibIndexFacebookId || id == llIndexChannelFacebookId) {
			// Facebook needs no permission step. It then follows the Google pattern: provider
			// token and uid are passed to loginThird with the loginThirdFacebook ordinal, and the
			// receiver finishes the flow.
			if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
				agpProgress.show();

				AGSManager
						.getInstance()
						.getAGSFacebookHelper()
						.login(this, 1,
								new FacebookLoginActivity.OnLoginCallback() {

									@Override
									public void onSuccess(String token,
											String uid) {

										indexAGPPlayer.setCustomerText(token);
										indexAGPPlayer.setCustomerEmail(uid);
										indexAGPPlayer.setPhoneNumber("", false);

										// 账号登录：请求参数(服务器端返回值)
										NativeManager
												.loginThird(
														""
																+ ApiRequest.loginThirdFacebook
																		.ordinal(),
														uid, token);

										AGPLogger
												.verbose("[FacebookHelperCallback][onSuccess():uid = "
														+ uid + "]");

										AGPLogger
												.verbose("[FacebookHelperCallback][onSuccess():token received]");
									}

									@Override
									public void onError(FacebookException error) {
										agpProgress.dismiss();

										AGPLogger
												.verbose("[FacebookHelperCallback][onError():exception ="
														+ error.getMessage()
														+ "]");
									}

									@Override
									public void onCancel() {
										agpProgress.dismiss();

										AGPLogger
												.verbose("[FacebookHelperCallback][onCancel():login cancel]");
									}
								});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the request code to PermissionUtils so the overlay permission state is checked on
		// return.
		PermissionUtils.checkOverlayPermission(this, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AGPLogger.debug("[AGPIndexActivity][onCreate():START]");

		super.onCreate(savedInstanceState);

		initData();

		// 【UI差別化】
		if (passportPolicy == Region.kr.ordinal()) {
			// kr gets its own layout; initViews then resolves the same ids in whichever layout was
			// set.
			setContentView(ResourceIds.getLayoutId(this,
					"egls_agp_index_ko_layout"));
		} else {
			setContentView(ResourceIds.getLayoutId(this,
					"egls_agp_index_layout"));
		}

		initViews();

		AGPLogger.debug("[AGPIndexActivity][onCreate():END]");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Registration happens in initData, so the null check covers an instance destroyed before
		// it ran.
		if (indexReceiver != null) {
			unregisterReceiver(indexReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the close button. A repeat count of 0 stops a held key from acting twice,
		// and returning true consumes the press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 【UI差別化】
			if (passportPolicy == Region.kr.ordinal()) {
				if (AGPManager.agpLoginListener != null) {
					AGPManager.agpLoginListener.onLoginCancel();
				}

				finish();
			} else {
				if (llIndexAccountLogin.getVisibility() == View.VISIBLE) {
					llIndexAccountLogin.setVisibility(View.GONE);
				} else {
					if (AGPManager.agpLoginListener != null) {
						AGPManager.agpLoginListener.onLoginCancel();
					}

					finish();
				}
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 取消视窗进入和退出的过渡动画
		overridePendingTransition(0, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Forwards grant results to PermissionUtils for the request started by
		// checkRunTimePermission.
		PermissionUtils.onPermissionResult(this, requestCode,
				grantResults);
	}

	@Override
	protected void onStart() {
		// Only the superclass behavior runs; onStop below does the same.
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
}
