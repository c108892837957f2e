/*
 * Drives Google Plus sign-in through a GoogleApiClient, then fetches an OAuth token in an
 * AsyncTask and passes the token and the person id to GooglePlusHelperII's static callback.
 * onCreate builds the client, onStart connects it, and login() checks Play Services and sets
 * STATUS_LOGIN. Depending on the connection state, login() then connects, resolves a stored
 * failure through a sign-in intent, or calls loginSucceed, which reads the person and account and
 * starts the token task. Static fields (mode, logout flag, views, the persisted "already_login"
 * mirror) are shared with the helper and between instances. In immediate mode, cancels and errors
 * go to the callback, when it is set, and close the activity; normal mode stays on screen.
 */
package com.norlavex.socialization.google.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSResUtil;
import com.norlavex.socialization.utils.AGSTools;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 实现登录的Activity<br>
 * GooglePlusHelperII的私有实现类<br>
 * 用户尽量别直接创建此类,而是使用GooglePlusHelperII对象<br>
 */
public class GooglePlusLoginActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public enum RESULT_CODE {
		RESULT_SUCCEED, RESULT_CANCEL, RESULT_FAILURE
	};

	public static final int LOGIN_MODE_NORMAL = 0;
	public static final int LOGIN_MODE_IMMEDIATENESS = 1;

	/**
	 * Request codes that onActivityResult uses to tell the sign-in resolution from the token
	 * consent screen.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;

	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
	private static final int AUTH_REQUEST_CODE = 2;

	/**
	 * These views are static so the handler and the countdown thread can reach them; initViews
	 * rebinds them on each onCreate.
	 */
	private static Button btnLoginGooglePlus;
	private static TextView tvLoginTip;
	private int btnLoginGooglePlusId;
	private int tvLoginTipId;

	/**
	 * Start of the normal-mode auto-login countdown, in seconds.
	 */
	private static int operatingTime = 15;

	/**
	 * Set by the helper before launch; it is static, so the value reaches the new instance.
	 */
	private static int loginMode = LOGIN_MODE_NORMAL;
	private static boolean isNeedLogout = false;

	private static LinearLayout llBackground = null;

	/**
	 * Mirror of the persisted "already_login" value; onCreate, onConnected and updateUI reload it.
	 */
	private static boolean isAlreadyLogin = false;

	/**
	 * Cleared by the back key and by logout in immediate mode to stop the countdown thread.
	 */
	private static boolean isRunning = false;
	private static String loginTipContent = null;

	// 谷歌登录(start)
	private static Activity me = null;
	private GoogleApiClient googleApiClient = null;

	/**
	 * Last failure kept by onConnectionFailed; while it is set, login() resolves it instead of
	 * calling connect.
	 */
	private ConnectionResult connectionResult = null;
	/**
	 * True while a resolution intent or a token fetch runs; onConnectionFailed ignores failures
	 * and startGetAuthToken does nothing while it is set.
	 */
	private boolean mIntentInProgress = false;

	private String mAccountStr = null;
	private String channelUid = null;

	private String mScopeStr = null;

	/**
	 * Is 1 on the first token fetch and 2 after the consent screen returns, so a second
	 * UserRecoverableAuthException ends as an error instead of opening consent again.
	 */
	private int mGetTokenRequestTimes = 0;
	/**
	 * login() sets this to 1, and each resolution increments it while it is at most 2. Trace: 1→2
	 * (first intent), 2→3 (second intent), then 3 fails the check, so each login() gets at most
	 * two resolution attempts.
	 */
	private int mLoginRequestTimes = 0;

	private enum STATUS_CODE {
		STATUS_NONE, STATUS_LOGIN, STATUS_LOGOUT, STATUS_REVOKE
	};

	/**
	 * NONE means onConnected may auto-login; LOGIN means a connection should continue into
	 * loginSucceed; LOGOUT makes onConnected do nothing.
	 */
	private STATUS_CODE mCurrStatus = STATUS_CODE.STATUS_NONE;

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the countdown second. The value 0 is skipped, so with a start of 15 the
			// tip shows 15 to 1, then -1.
			switch (msg.what) {
			case 0:
				break;
			default:
				if (isAlreadyLogin) {
					tvLoginTip.setVisibility(Button.VISIBLE);
					tvLoginTip.setText(msg.obj.toString());
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView and initViews, because it sets me, the scope string and
		// the client that onStart uses.
		init(this, null);

		setContentView(AGSResUtil.getLayoutId(this, "egls_agg_login_layout"));

		initViews();
		updateUI();

		// In immediate mode without a stored login, a simulated button click calls login(). With a
		// stored login, onConnected starts it instead.
		switch (loginMode) {
		case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
			isAlreadyLogin = Boolean.parseBoolean(AGSTools.loadData(this,
					"already_login", "false"));
			if (!isAlreadyLogin) {
				btnLoginGooglePlus.performClick();
			} else {
				isRunning = false;
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onConnected (or onConnectionFailed) continues the flow once this connect completes.
		if (!googleApiClient.isConnected()) {
			googleApiClient.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// With no login under way, only immediate mode with a stored login signs in automatically;
		// a pending logout request is consumed first.
		if (mCurrStatus == STATUS_CODE.STATUS_NONE) {
			switch (loginMode) {
			case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
				isAlreadyLogin = Boolean.parseBoolean(AGSTools.loadData(this,
						"already_login", "false"));
				if (isAlreadyLogin) {
					AGSDebugUtil.logPrint("onConnected():isNeedLogout = "
							+ isNeedLogout);
					if (isNeedLogout) {
						isNeedLogout = false;
						logout();

						// login runs on a new thread after a 3 second sleep, once logout has
						// cleared the account and restarted the connection.
						new Thread() {
							public void run() {
								try {
									Thread.sleep(3000);
									login();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}.start();
					} else {
						login();
					}
				}
				break;
			default:
				break;
			}
		} else if (mCurrStatus == STATUS_CODE.STATUS_LOGIN) {
			loginSucceed();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		googleApiClient.connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AGSDebugUtil.logPrint("onActivityResult():requestCode = " + requestCode);
		AGSDebugUtil.logPrint("onActivityResult():resultCode = " + resultCode);

		if (requestCode == REQUEST_CODE_SIGN_IN) {
			mIntentInProgress = false;
			// Reconnects stop once mLoginRequestTimes passes 2.
			if (resultCode == Activity.RESULT_OK) {
				// A connected client goes on to the token; otherwise the client reconnects under
				// the same attempt cap as resolveSignInError.
				if (googleApiClient.isConnected()) {
					loginSucceed();
				} else if (!googleApiClient.isConnected()
						&& mLoginRequestTimes <= 2) {
					mLoginRequestTimes++;
					googleApiClient.connect();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Immediate mode reports the cancel and finishes only when a callback is set;
				// normal mode stays open, and with a stored login the button shows the retry text.
				switch (loginMode) {
				case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback
								.onCancel();
						finish();
					}
					break;
				default:
					break;
				}

				if (isAlreadyLogin) {
					btnLoginGooglePlus.setText(getString(AGSResUtil
							.getStringId(me, "egls_agg_try_login")));
				}
			} else {
				// Any other result code is reported as an error, following the same pattern as a
				// cancel.
				switch (loginMode) {
				case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback.onError();
						finish();
					}
					break;
				default:
					break;
				}

				if (isAlreadyLogin) {
					btnLoginGooglePlus.setText(getString(AGSResUtil
							.getStringId(me, "egls_agg_try_login")));
				}
			}
		} else if (requestCode == AUTH_REQUEST_CODE) {
			// Result of the token consent screen; clearing the flag lets startGetAuthToken run
			// again.
			mIntentInProgress = false;
			// Set to 2 so that a second consent request from GetAuthToken becomes an error.
			mGetTokenRequestTimes = 2;
			if (resultCode == Activity.RESULT_OK) {
				startGetAuthToken();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				switch (loginMode) {
				case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback
								.onCancel();
						finish();
					}
					break;
				default:
					break;
				}

				if (isAlreadyLogin) {
					btnLoginGooglePlus.setText(getString(AGSResUtil
							.getStringId(me, "egls_agg_try_login")));
				}
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures during a running resolution are ignored. Otherwise the failure is kept, and it
		// is resolved now only if a login is under way.
		if (!mIntentInProgress) {
			connectionResult = result;

			if (mCurrStatus == STATUS_CODE.STATUS_LOGIN) {
				resolveSignInError();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled: it stops the countdown, and in normal mode it
		// reports a cancel and closes. Returning true consumes every key, so back does not close
		// the activity in immediate mode.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isRunning = false;
			switch (loginMode) {
			case GooglePlusLoginActivity.LOGIN_MODE_NORMAL:
				if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
					GooglePlusHelperII.googlePlusHelperIICallback.onCancel();
				}

				finish();
				break;

			default:
				break;
			}
		}

		return true;
	}

	private void updateUI() {
		// A stored login shows the logout button and the tip, and in normal mode starts the
		// auto-login countdown.
		isAlreadyLogin = Boolean.parseBoolean(AGSTools.loadData(this,
				"already_login", "false"));
		if (isAlreadyLogin) {
			btnLoginGooglePlus.setText(getString(AGSResUtil.getStringId(this,
					"egls_agg_logout")));

			tvLoginTip.setVisibility(Button.VISIBLE);
			tvLoginTip.setText(loginTipContent);
			if (loginMode == LOGIN_MODE_NORMAL) {
				new Thread() {
					public void run() {
						// Trace with 15: the loop posts 15 down to 0 and then -1, one second
						// apart, so login runs after about 17 seconds unless isRunning or
						// isAlreadyLogin turns false first.
						int startTime = operatingTime;
						isRunning = true;

						while (isRunning && isAlreadyLogin) {
							loginTipContent = getString(AGSResUtil
									.getStringId(
											me,
											"egls_agg_will_auto_login_start"))
									+ startTime
									+ getString(AGSResUtil.getStringId(me,
											"egls_agg_will_auto_login_end"));

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Message msg = new Message();
							msg.what = startTime;
							msg.obj = loginTipContent;
							handler.sendMessage(msg);

							if (startTime < 0) {
								if (isRunning) {
									// login runs on the UI thread, as it shows dialogs and
									// changes views.
									me.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tvLoginTip
													.setVisibility(Button.INVISIBLE);
											login();
										}
									});
								}

								// The thread ends after -1 whether or not login ran.
								break;
							}
							startTime--;
						}
					};
				}.start();
			}
		} else {
			btnLoginGooglePlus.setText(getString(AGSResUtil.getStringId(this,
					"egls_agg_login")));

			tvLoginTip.setVisibility(Button.INVISIBLE);
		}
	}

	private void login() {
		int isPlayServicesAvailable = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(me);
		// A recoverable Play Services problem shows the system dialog; a non-recoverable one
		// leaves the screen as it is.
		if (isPlayServicesAvailable != ConnectionResult.SUCCESS) {
			System.out.print("request google service");
			if (GooglePlayServicesUtil
					.isUserRecoverableError(isPlayServicesAvailable)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						isPlayServicesAvailable, me,
						REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		} else if (googleApiClient != null) {
			mCurrStatus = STATUS_CODE.STATUS_LOGIN;
			mLoginRequestTimes = 1;

			// While the client is still connecting nothing happens here; onConnected sees
			// STATUS_LOGIN and calls loginSucceed.
			if (googleApiClient.isConnected()) {
				loginSucceed();
			} else if (!googleApiClient.isConnecting()) {
				if (connectionResult == null) {
					googleApiClient.connect();
				} else {
					resolveSignInError();
				}
			}
		}
	}

	private void logout() {
		// Acts only on a connected client; otherwise the stored login and the UI stay unchanged.
		if (googleApiClient.isConnected()) {
			mCurrStatus = STATUS_CODE.STATUS_LOGOUT;

			// Clearing the default account and then reconnecting makes the next sign-in ask for an
			// account again; STATUS_LOGOUT keeps onConnected from acting on that reconnect.
			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();
			googleApiClient.connect();

			// Persisted before updateUI, which reloads the value and so switches the button back
			// to login.
			AGSTools.saveData(me, "already_login", "false");
			isAlreadyLogin = false;

			switch (loginMode) {
			case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
				isRunning = false;
			default:
				break;
			}

			updateUI();
		}
	}

	private void loginSucceed() {
		if (mCurrStatus == STATUS_CODE.STATUS_LOGIN) {
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			// Without a person the account is logged out; only immediate mode reports onError.
			if (currentPerson == null) {
				AGSDebugUtil.logErrorPrint("loginSucceed():person = null");
				logout();

				switch (loginMode) {
				case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback.onError();
						finish();
					}
					break;
				default:
					break;
				}

			} else {
				channelUid = currentPerson.getId();
				mAccountStr = Plus.AccountApi.getAccountName(googleApiClient);
				// init assigns mScopeStr in both branches, so the token fetch starts here each
				// time.
				if (mScopeStr != null) {
					mGetTokenRequestTimes = 1;
					startGetAuthToken();
				}
			}
		}
	}

	private void startGetAuthToken() {
		// Skipped while a resolution, consent screen or fetch is flagged as running.
		if (!mIntentInProgress) {
			final GetAuthToken getTokenTask = new GetAuthToken();
			getTokenTask.execute(mAccountStr);

			// A watchdog thread waits up to 15 seconds for the task. An interrupt or a task
			// exception gives onError in immediate mode; a timeout cancels the task, resets the
			// state and asks the user.
			new Thread() {
				public void run() {
					try {
						// When GetAuthToken opens the consent screen it returns null at once, so
						// this wait ends without a timeout.
						getTokenTask.get(15000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						switch (loginMode) {
						case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
							if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
								GooglePlusHelperII.googlePlusHelperIICallback
										.onError();
								finish();
							}
							break;
						default:
							break;
						}
					} catch (ExecutionException e) {
						switch (loginMode) {
						case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
							if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
								GooglePlusHelperII.googlePlusHelperIICallback
										.onError();
								finish();
							}
							break;
						default:
							break;
						}
					} catch (TimeoutException e) {
						getTokenTask.cancel(true);
						mIntentInProgress = false;
						mCurrStatus = STATUS_CODE.STATUS_NONE;
						getTokenTimeOut();
					}
				};
			}.start();
		}
	}

	private void getTokenTimeOut() {
		// Runs on the watchdog thread; Looper.prepare lets that thread build the dialog, and
		// Looper.loop then keeps it processing the dialog's events.
		Looper.prepare();

		AlertDialog.Builder builder = new AlertDialog.Builder(me);
		builder.setTitle(AGSResUtil.getStringId(me,
				"egls_agg_authorization_timeout"));
		builder.setPositiveButton(AGSResUtil.getStringId(me,
				"egls_agg_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm starts a new login(), which sets STATUS_LOGIN and resets the attempt
				// count.
				login();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(AGSResUtil.getStringId(me,
				"egls_agg_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (loginMode) {
				case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback
								.onCancel();
						finish();
					}
					break;
				default:
					break;
				}

			}
		});
		builder.create().show();

		Looper.loop();
	}

	/**
	 * A helper method to resolve the current ConnectionResult error.
	 */
	private void resolveSignInError() {
		// Without a resolution, or after two attempts, nothing happens; in normal mode the user
		// can press the button again.
		if (connectionResult.hasResolution() && mLoginRequestTimes <= 2) {
			try {
				mLoginRequestTimes++;
				mIntentInProgress = true;
				// The result comes back to onActivityResult under REQUEST_CODE_SIGN_IN.
				me.startIntentSenderForResult(connectionResult
						.getResolution().getIntentSender(),
						REQUEST_CODE_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				// If the intent cannot be sent, the client reconnects, and a new failure comes
				// back through onConnectionFailed.
				mIntentInProgress = false;
				googleApiClient.connect();
			}
		}
	}

	private void initViews() {
		llBackground = (LinearLayout) findViewById(AGSResUtil.getId(this,
				"background"));

		btnLoginGooglePlusId = AGSResUtil.getId(this, "btn_login_googleplus");
		btnLoginGooglePlus = (Button) findViewById(btnLoginGooglePlusId);
		btnLoginGooglePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In normal mode with a stored login the button logs out; in every other case it
				// logs in.
				if (isAlreadyLogin
						&& getLoginMode() == LOGIN_MODE_NORMAL) {
					logout();
				} else {
					login();
				}
			}
		});

		tvLoginTipId = AGSResUtil.getId(this, "tv_login_tip");
		tvLoginTip = (TextView) findViewById(tvLoginTipId);

		// Immediate mode hides the background layout and shows only the Google dialogs.
		switch (loginMode) {
		case LOGIN_MODE_NORMAL:
			llBackground.setVisibility(LinearLayout.VISIBLE);
			break;
		case LOGIN_MODE_IMMEDIATENESS:
			llBackground.setVisibility(LinearLayout.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * onCreate reads this, so it must be called before the activity starts, as the helper does.
	 */
	public static void setLoginMode(int mode) {
		loginMode = mode;
	}

	public static int getLoginMode() {
		return loginMode;
	}

	/**
	 * onConnected consumes this in immediate mode, and a delivered token resets it.
	 */
	public static void setNeedLogout(boolean isNeed) {
		isNeedLogout = isNeed;
	}

	private void init(Activity context, String clientId) {
		me = this;
		// The client id adds the server client form to the scope; with null only the plus.me scope
		// is requested.
		if (clientId != null) {
			mScopeStr = "oauth2:server:client_id:" + clientId
					+ ":api_scope:profile https://www.googleapis.com/auth/plus.me";
		} else {
			mScopeStr = "oauth2: https://www.googleapis.com/auth/plus.me";
		}

		// Connection callbacks and failures are routed to this activity's onConnected and
		// onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The tip starts with 3 seconds; the countdown thread rebuilds it from operatingTime.
		loginTipContent = getString(AGSResUtil.getStringId(me,
				"egls_agg_will_auto_login_start"))
				+ 3
				+ getString(AGSResUtil.getStringId(me,
						"egls_agg_will_auto_login_end"));
	}

	/**
	 * Returns the token, an "error -" message, or null when the consent screen was opened.
	 */
	private class GetAuthToken extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// This default remains when a generic Exception is caught, so onPostExecute treats
			// that case as an error.
			String operateResult = "error - run time exception";

			try {
				// Set before the call so that a second startGetAuthToken does nothing;
				// onPostExecute or the consent result clears it.
				mIntentInProgress = true;

				String accountName = params[0];
				operateResult = GoogleAuthUtil.getToken(me, accountName,
						mScopeStr);
			} catch (GooglePlayServicesAvailabilityException playEx) {
				operateResult = "error - Play Services needed " + playEx;
			} catch (UserRecoverableAuthException userAuthEx) {
				// Trace: on the first fetch the value is 1, so consent opens; after consent it is
				// 2, and the exception becomes an error.
				if (mGetTokenRequestTimes < 2) {
					mIntentInProgress = true;
					me.startActivityForResult(userAuthEx.getIntent(),
							AUTH_REQUEST_CODE);
					// null: the login goes on from the consent screen's result
					return null;
				}
				operateResult = "error - Autorization needed " + userAuthEx;
			} catch (IOException transientEx) {
				operateResult = "error - Network error " + transientEx;
			} catch (GoogleAuthException authEx) {
				operateResult = "error - Other auth error " + authEx;
			} catch (Exception e) {
			}
			return operateResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// For null the flag stays set until onActivityResult clears it.
			if (result == null) {
				return;
			}

			// the token itself is not written to the log
			AGSDebugUtil.logErrorPrint("onPostExecute():result = "
					+ (result != null && result.startsWith("error -") ? result : "token"));
			mIntentInProgress = false;
			// Normal mode stays open on an error, with the flag cleared so the user can retry.
			if (result.startsWith("error -")) {
				switch (loginMode) {
				case GooglePlusLoginActivity.LOGIN_MODE_IMMEDIATENESS:
					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback.onError();
						finish();
					}
					break;
				default:
					break;
				}
			} else {
				String channelToken = result;
				AGSDebugUtil.logErrorPrint("channelToken received");

				// The token is delivered only while the login is still active; the timeout path
				// sets STATUS_NONE, which drops a late token.
				if (mCurrStatus == STATUS_CODE.STATUS_LOGIN) {
					mCurrStatus = STATUS_CODE.STATUS_NONE;

					if (GooglePlusHelperII.googlePlusHelperIICallback != null) {
						GooglePlusHelperII.googlePlusHelperIICallback
								.onSuccess(channelToken, channelUid);
					}

					// The stored flag makes the next launch show the logout button and, in normal
					// mode, the countdown.
					AGSTools.saveData(me, "already_login", "true");
					isAlreadyLogin = true;
					isNeedLogout = false;
					finish();
				}
			}
		}
	}
}
