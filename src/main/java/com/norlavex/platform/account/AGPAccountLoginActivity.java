/*
 * Runs the account-and-password login screen and the Google and Facebook sign-in paths, handing
 * each attempt to NativeManager and awaiting the answer through an AccountLoginReceiver registered
 * for the "com.norlavex.platform.RECEIVER" action. The receiver calls back into callbackSuccess,
 * callbackFail or callbackReLogin and reads the package-visible fields accountLoginAgpPlayer,
 * currentUserAccount, isLoginSuccess and isNeedRefreshLastData. The static me and agpProgress let
 * the receiver reach this screen and its loading dialog. After a successful login the overlay
 * permission is requested, and its accept or refuse callbacks record the choice, may show a popup
 * and close the screen.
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
import android.widget.EditText;
import android.widget.Toast;

import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPSecurityActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.plus.GooglePlusHelperII;
import com.facebook.FacebookException;
import com.facebook.login.FacebookLoginActivity;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;

import java.util.HashMap;
import java.util.Map;

public class AGPAccountLoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared with AccountLoginReceiver; created in initData, so any show or dismiss before
	 * onCreate would hit null.
	 */
	static LoadingDialog agpProgress = null;
	/**
	 * Set to this instance in initData; the receiver uses it as the Context for strings, toasts
	 * and the database.
	 */
	static Activity me;

	private AccountLoginReceiver accountLoginReceiver;

	private Button btnAccountLoginForget;
	private int btnAccountLoginForgetId;
	private Button btnAccountLoginReturn;
	private int btnAccountLoginReturnId;
	private Button btnAccountLoginSubmit;
	private int btnAccountLoginSubmitId;
	private EditText etAccountLoginPassword;
	private int etAccountLoginPasswordId;

	private EditText etAccountLoginUsername;
	private int etAccountLoginUsernameId;
	private int ibAccountLoginFacebookId;
	private int ibAccountLoginGoogleId;
	/**
	 * Taken from the "isOtherAccount" extra, defaulting to true when absent; false means
	 * re-entering a known account, with its username prefilled and locked.
	 */
	private boolean isOtherAccount;
	boolean isLoginSuccess;
	boolean isNeedRefreshLastData;
	AccountInfo accountLoginAgpPlayer;
	String currentUserAccount;

	private OnAGPPermissionActiveCallback activeCallback;
	private OnAGPPermissionContinueCallback continueCallback;
	private OnAGPPermissionClosedCallback closedCallback;

	public AGPAccountLoginActivity() {
		isLoginSuccess = false;
		isOtherAccount = false;
		isNeedRefreshLastData = false;
		accountLoginAgpPlayer = null;
		currentUserAccount = null;

		// Runs when PermissionUtils reports a permission in effect: GET_ACCOUNTS starts Google
		// sign-in, and SYSTEM_ALERT_WINDOW records acceptance in player props and then closes this
		// screen.
		activeCallback = new OnAGPPermissionActiveCallback() {
			@Override
			public void onActive(int permission) {
				if (permission == PermissionType.GET_ACCOUNTS.ordinal()) {
					loginGooglePlus();
				} else if (permission == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
					PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "false");
					// Persists the props map right away so the "false" flag outlives the process.
					LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());

					if (PlatformConfig.getInstance().isIgawEnabled()) {
						final AGPIgawHelper igawServerHelper = PlatformConfig.getInstance().getIgawHelper();
						igawServerHelper.showIgawPopUp(PlatformConfig.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new LiveOpsDeepLinkEventListener() {
								@Override
								public void onReceiveDeeplinkData(String msg) {
									AGPLogger.debug("onReceiveDeeplinkData():msg = " + msg);
								}
						});
					}

					// Closes this screen only after the popup has been requested on the platform
					// activity, not on this one.
					closeSelf();
				}
			}
 		};
 		// For either known permission, asks again through checkRunTimePermission, so the active,
 		// continue and closed callbacks can cycle until one of them ends the flow.
 		continueCallback = new OnAGPPermissionContinueCallback() {
			@Override
			public void onContinue(int permission) {
				if (permission == PermissionType.GET_ACCOUNTS.ordinal()) {
					checkRunTimePermission(permission);
				} else if (permission == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
					checkRunTimePermission(permission);
				}
			}
 		};
 		// Mirrors activeCallback for SYSTEM_ALERT_WINDOW but stores "true" for
 		// isRefusedDrawOverlays; login has already succeeded at this point, so the screen still
 		// closes.
 		closedCallback = new OnAGPPermissionClosedCallback() {
			@Override
			public void onClosed(int permission) {
				if (permission == PermissionType.GET_ACCOUNTS.ordinal()) {
				} else if (permission == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
					PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "true");
					LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());

					if (PlatformConfig.getInstance().isIgawEnabled()) {
						final AGPIgawHelper igawServerHelper = PlatformConfig.getInstance().getIgawHelper();
						igawServerHelper.showIgawPopUp(PlatformConfig.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new LiveOpsDeepLinkEventListener() {
								@Override
								public void onReceiveDeeplinkData(String msg) {
									AGPLogger.debug("onReceiveDeeplinkData():msg = " + msg);
								}
						});
					}

					closeSelf();
				}
			}
 		};
	}

	/**
	 * Reports a failure with null token and uid to the login listener if one is set, shows msg,
	 * and hides the dialog; agpProgress must already exist.
	 */
	final void callbackFail(int resultCode, String msg) {
		if (AGPManager.agpLoginListener != null) {
			AGPManager.agpLoginListener.onLoginProcess(resultCode, null, null, msg);
		}
		Toast.makeText(me, msg, Toast.LENGTH_SHORT).show();
		agpProgress.dismiss();
	}

	/**
	 * Builds the toast from three string resources: the prefix, an account-kind word chosen by
	 * loginType, and a suffix ("relog_in" for Quick and EGLS, "log_out" for GooglePlus and
	 * Facebook); a type that matches none leaves msg empty.
	 */
	final void callbackReLogin(int loginType) {
		String msg = "";
		if (loginType == LoginType.Quick.ordinal()) {
			msg = getString(ResourceIds.getStringId(this, "egls_agp_now_your")) + getString(ResourceIds.getStringId(this, "egls_agp_account_free")) + getString(ResourceIds.getStringId(this, "egls_agp_token_failure_relog_in"));
 		} else if (loginType == LoginType.EGLS.ordinal()) {
			msg = getString(ResourceIds.getStringId(this, "egls_agp_now_your")) + getString(ResourceIds.getStringId(this, "egls_agp_account_egls")) + getString(ResourceIds.getStringId(this, "egls_agp_token_failure_relog_in"));
 		} else if (loginType == LoginType.GooglePlus.ordinal()) {
			msg = getString(ResourceIds.getStringId(this, "egls_agp_now_your")) + getString(ResourceIds.getStringId(this, "egls_agp_account_google_plus")) + getString(ResourceIds.getStringId(this, "egls_agp_token_failure_log_out"));
 		} else if (loginType == LoginType.Facebook.ordinal()) {
			msg = getString(ResourceIds.getStringId(this, "egls_agp_now_your")) + getString(ResourceIds.getStringId(this, "egls_agp_account_facebook")) + getString(ResourceIds.getStringId(this, "egls_agp_token_failure_log_out"));
 		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// The listener gets only onTokenFailure, not onLoginProcess, so it cannot tell this case
		// from others by result code.
		if (AGPManager.agpLoginListener != null) {
			AGPManager.agpLoginListener.onTokenFailure();
		}
		agpProgress.dismiss();
	}

	/**
	 * The AppsFlyer "login" event and the Igaw social-login event fire only when a login listener
	 * is registered; the dialog is dismissed either way.
	 */
	final void callbackSuccess(int resultCode, String eglsToken, String eglsUid, String eglsAccount, String msg) {
		if (AGPManager.agpLoginListener != null) {
			AGPManager.agpLoginListener.onLoginProcess(resultCode, eglsToken, eglsUid, msg);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultCode", resultCode);
			data.put("eglsUid", eglsUid);
			data.put("eglsAccount", eglsAccount);
			data.put("msg", msg);
			if (PlatformConfig.getInstance().isTrackerEnabled()) {
				PlatformConfig.getInstance().getAppsFlyer().trackEvent(this, "login", data);
			}
			PlatformConfig.getInstance().eventIgawSocialLogin();
		}
		agpProgress.dismiss();
	}

	/**
	 * Routes every runtime-permission request through PermissionUtils with this screen's three
	 * callbacks, which decide what happens next.
	 */
	final void checkRunTimePermission(int permission) {
		PermissionUtils.requestPermission(this, permission, activeCallback, continueCallback, closedCallback);
	}

	/**
	 * Finishes the user-center screen too when it is still alive, so leaving login does not return
	 * the player to it.
	 */
	final void closeSelf() {
		if (AGPUserCenterActivity.me != null) {
			AGPUserCenterActivity.me.finish();
		}
		finish();
	}

	/**
	 * Must run before initViews, which reads isOtherAccount and the stored phone number set here.
	 */
	private void initData() {
		me = this;

		accountLoginReceiver = new AccountLoginReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(accountLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(accountLoginReceiver, intentFilter);
		}

		accountLoginAgpPlayer = new AccountInfo();

		isOtherAccount = getIntent().getBooleanExtra("isOtherAccount", true);
		String loginType = getIntent().getStringExtra("accountType");
		currentUserAccount = getIntent().getStringExtra("userAccount");

		// For a known account the intent's "accountType" string becomes the account id, and the
		// "userAccount" value is stored without the true flag used on submit.
		if (!isOtherAccount) {
			accountLoginAgpPlayer.setAccountId(loginType);
			accountLoginAgpPlayer.setPhoneNumber(currentUserAccount, false);
		}

		// Built non-cancelable, so only a callback or receiver dismiss can hide it once shown.
		agpProgress = new LoadingDialog(this);
		agpProgress.setCancelable(false);
		agpProgress.setProgressMode();
		agpProgress.hideProgressText();
	}

	private void initViews() {
		etAccountLoginUsernameId = ResourceIds.getIdId(this, "et_accountlogin_username");
		etAccountLoginUsername = (EditText) findViewById(etAccountLoginUsernameId);

		etAccountLoginPasswordId = ResourceIds.getIdId(this, "et_accountlogin_password");
		etAccountLoginPassword = (EditText) findViewById(etAccountLoginPasswordId);

		btnAccountLoginReturnId = ResourceIds.getIdId(this, "btn_accountlogin_return");
		btnAccountLoginReturn = (Button) findViewById(btnAccountLoginReturnId);
		btnAccountLoginReturn.setOnClickListener(this);

		btnAccountLoginForgetId = ResourceIds.getIdId(this, "btn_accountlogin_forget");
		btnAccountLoginForget = (Button) findViewById(btnAccountLoginForgetId);
		btnAccountLoginForget.setOnClickListener(this);

		btnAccountLoginSubmitId = ResourceIds.getIdId(this, "btn_accountlogin_submit");
		btnAccountLoginSubmit = (Button) findViewById(btnAccountLoginSubmitId);
		btnAccountLoginSubmit.setOnClickListener(this);

		if (!isOtherAccount) {
			// Fills the username by decrypting the value stored in initData with the account
			// store's key, then disables the field so only the password can be typed.
			etAccountLoginUsername.setText(PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), accountLoginAgpPlayer.getPhoneNumber()));
			etAccountLoginUsername.setEnabled(false);
			etAccountLoginPassword.setFocusable(true);
		}
	}

	/**
	 * Shows the dialog before the async Google login; cancel and error only dismiss it, while
	 * success leaves it up until the receiver answers the loginThird request.
	 */
	final void loginGooglePlus() {
		agpProgress.show();
		AGSManager.getInstance().getGooglePlusHelperII().setNeedLogout(true);
		AGSManager.getInstance().getGooglePlusHelperII().login(1, new GooglePlusHelperII.GooglePlusHelperIICallback() {
			@Override
			public void onCancel() {
				agpProgress.dismiss();
				AGPLogger.verbose("[GooglePlusHelperIICallback][onCancel():login cancel]");
			}

			@Override
			public void onError() {
				agpProgress.dismiss();
				AGPLogger.verbose("[GooglePlusHelperIICallback][onError():login error]");
			}

			@Override
			public void onSuccess(String token, String uid) {
				// The token goes into the customer-text field and the uid into the customer-email
				// field; the phone number is cleared so no earlier username is kept for a
				// third-party login.
				accountLoginAgpPlayer.setCustomerText(token);
				accountLoginAgpPlayer.setPhoneNumber("", false);
				accountLoginAgpPlayer.setCustomerEmail(uid);
				// Sends the ApiRequest ordinal as a decimal string, which the receiver later
				// matches against getPassportRequestType.
				NativeManager.loginThird(ApiRequest.loginThirdGoogle.ordinal() + "", uid, token);
				AGPLogger.verbose("[GooglePlusHelperIICallback][googleLoginCallback():uid =" + uid + "]");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every activity result's request code goes to the overlay permission check; resultCode
		// and data are ignored.
		PermissionUtils.checkOverlayPermission(this, requestCode);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Returning goes to AGPAlreadyLoginActivity when the database reports a last-login record,
		// otherwise to AGPIndexActivity; the database is closed before the new screen starts.
		if (id == btnAccountLoginReturnId) {
			AgpDatabaseManager db = new AgpDatabaseManager(this);
			Intent intent;
			if (db.isLastHaveData()) {
				intent = new Intent(this, AGPAlreadyLoginActivity.class);
 			} else {
				intent = new Intent(this, AGPIndexActivity.class);
 			}
			db.close();
			startActivity(intent);
			closeSelf();
 		} else if (id == btnAccountLoginForgetId) {
			startActivity(new Intent(this, AGPForgetActivity.class));
 		} else if (id == btnAccountLoginSubmitId) {
			// Reads the field again on submit because a locked, prefilled username may differ from
			// the intent's "userAccount".
			currentUserAccount = etAccountLoginUsername.getText().toString();
			String pwd = etAccountLoginPassword.getText().toString();
			if (currentUserAccount == null || currentUserAccount.equals("")) {
				Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_account")), Toast.LENGTH_SHORT).show();
			} else {
				// If EmailUtil.splitAccount yields several parts they are concatenated with no
				// separator, e.g. {"ab", "cd"} becomes "abcd", and the field is updated to show
				// it.
				String[] resultAccount = EmailUtil.splitAccount(currentUserAccount);
				// more than one part: join the parts back into a single account string
				if (resultAccount.length > 1) {
					String temp = "";
					for (int i = 0; i < resultAccount.length; i++) {
						temp += resultAccount[i];
					}
					currentUserAccount = temp;
					etAccountLoginUsername.setText(currentUserAccount);
				}
				// The account check runs first, so an empty account and password together show
				// only the account prompt.
				if (pwd == null || pwd.equals("")) {
					Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_password")), Toast.LENGTH_SHORT).show();
				} else {
					// The account and password are stored on the player before the native call so
					// the receiver can save them once queryAccount succeeds.
					accountLoginAgpPlayer.setPhoneNumber(currentUserAccount, true);
					accountLoginAgpPlayer.setUserPassword(pwd, true);

					agpProgress.show();
					NativeManager.login(currentUserAccount, pwd);
				}
			}
 		} else if (id == ibAccountLoginGoogleId) {
			if (PlatformConfig.getInstance().isGoogleLoginEnabled()) {
				checkRunTimePermission(PermissionType.GET_ACCOUNTS.ordinal());
			}
 		} else if (id == ibAccountLoginFacebookId) {
			if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
				// As with Google, only cancel and error dismiss the dialog here; success waits for
				// the receiver's loginThirdFacebook response.
				agpProgress.show();
				AGSManager.getInstance().getAGSFacebookHelper().setNeedLogout(true);
				AGSManager.getInstance().getAGSFacebookHelper().login(this, 1, new FacebookLoginActivity.OnLoginCallback() {
					@Override
					public void onCancel() {
						agpProgress.dismiss();
						AGPLogger.verbose("[FacebookHelperCallback][onCancel():login cancel]");
					}

					@Override
					public void onError(FacebookException exception) {
						agpProgress.dismiss();
						AGPLogger.verbose("[FacebookHelperCallback][onError():exception =" + exception.getMessage() + "]");
					}

					@Override
					public void onSuccess(String token, String uid) {
						accountLoginAgpPlayer.setCustomerText(token);
						accountLoginAgpPlayer.setCustomerEmail(uid);
						accountLoginAgpPlayer.setPhoneNumber("", false);
						NativeManager.loginThird(ApiRequest.loginThirdFacebook.ordinal() + "", uid, token);
						AGPLogger.verbose("[FacebookHelperCallback][onSuccess():uid =" + uid + "]");
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AGPLogger.debug("[AGPAccountLoginActivity][onCreate():START]");

		initData();

		setContentView(ResourceIds.getLayoutId(this, "egls_agp_accountlogin_layout"));

		initViews();

		// Finishes the security screen if it is still alive, so it does not stay beneath this one.
		if (AGPSecurityActivity.me != null) {
			AGPSecurityActivity.me.finish();
		}
		AGPLogger.debug("[AGPAccountLoginActivity][onCreate():END]");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData; the null check avoids unregistering when
		// onCreate did not reach registration.
		if (accountLoginReceiver != null) {
			unregisterReceiver(accountLoginReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4, when not a repeat, takes the same route as the return button and consumes
		// the event; other keys go to the default handling.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			AgpDatabaseManager db = new AgpDatabaseManager(this);
			Intent intent;
			if (db.isLastHaveData()) {
				intent = new Intent(this, AGPAlreadyLoginActivity.class);
 			} else {
				intent = new Intent(this, AGPIndexActivity.class);
 			}
			db.close();
			startActivity(intent);
			closeSelf();
			return true;
 		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero resources for both transitions turn off the animation when this screen pauses.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards grant results to PermissionUtils, which triggers this screen's callbacks; the
		// permissions array is not passed on.
		PermissionUtils.onPermissionResult(this, requestCode, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
