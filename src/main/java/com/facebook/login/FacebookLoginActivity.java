/*
 * Shows a Facebook login screen and reports the outcome through a static OnLoginCallback set by
 * setOnLoginCallbak. Callers set the static mode and logout flag with setLoginMode and
 * setNeedLogout before starting the activity, because onCreate and initViews read them there. In
 * normal mode, a user who already has a token and profile sees a greeting, a picture and a
 * countdown. A worker thread drives the countdown by posting numbers to a static Handler, and at
 * zero it reports the token and profile id and finishes. In immediate mode the screen is
 * transparent and login starts at once, with LoginManager results arriving through
 * onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.util.FacebookResourceUtil;

public class FacebookLoginActivity extends Activity {

	
	/**
	 * Created in onCreate and fed by onActivityResult; without that forwarding the callback
	 * registered below never fires.
	 */
	private CallbackManager loginCallbackManager;



	
	/**
	 * True only while a current access token exists; updateUI forces it false after an install or
	 * upgrade, so the greeting and countdown are skipped that time.
	 */
	private boolean enableButtons = false;
	private SharedPreferences sharedPreferences = null;
	private Profile profile = null;
	/**
	 * Seconds counted down before the automatic success report; setLoginMode sets 3 for normal
	 * mode and 0 for immediate mode, where the report comes on the first loop pass.
	 */
	private static int operatingTime = 3;// 停留时间
	private static OnLoginCallback onLoginCallback = null;
	/**
	 * The views are static so the static handler can reach them; initViews fills them again on
	 * each onCreate.
	 */
	private static TextView timer;
	private static TextView greeting;
	private static ProfilePictureView profilePictureView;
	private static LoginButton fbLoginButton;
	
	private static LinearLayout llForeground;
	private static RelativeLayout rlBackground;
	
	/**
	 * Each countdown thread sets it when it starts and the back key clears it, which ends the loop
	 * and blocks the success report.
	 */
	private static volatile boolean isRunning = false;
	/**
	 * Counts the countdowns started; only the latest one runs on.
	 */
	private static volatile int countdowns = 0;
	
	public static final int LOGIN_MODE_NORMAL = 0;		//非立即登录--小精灵界面，等待3s，继续后续逻辑
	public static final int LOGIN_MODE_IMMEDIATENESS = 1;	//立即登录，会重新登录
	private static int loginMode = LOGIN_MODE_NORMAL;

	/**
	 * One-shot: onCreate clears it when it acts on it, so a later launch does not log out again.
	 */
	private static boolean isNeedLogout = false;	//是否需要先注销（退出），再重新登录（需要在登录前设定，切记！）--前提：必须在免登陆下
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());

		loginCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(loginCallbackManager, new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult loginResult) {
				// No updateUI here: its countdown would report this login a second time.
				if (loginResult != null) {
					
					AccessToken atoken = loginResult.getAccessToken();
					if (atoken != null) {
						String token = atoken.getToken();
						String uid = atoken.getUserId();
						
						if (onLoginCallback != null) {
							onLoginCallback.onSuccess(token, uid);
						}
						// The activity finishes only when a token is present; a null result or
						// token leaves the screen open.
						FacebookLoginActivity.this.finish();
					}
				}
			}

			@Override
			public void onCancel() {
				// In normal mode a cancel only refreshes the screen so the user can retry;
				// immediate mode hands it to the callback and finishes only when a callback is
				// set.
				updateUI();
				switch (loginMode) {
				case LOGIN_MODE_NORMAL:
					;
					break;
				case LOGIN_MODE_IMMEDIATENESS:
					if (onLoginCallback != null) {
						onLoginCallback.onCancel();
						FacebookLoginActivity.this.finish();
					}
					break;
				}
			}

			@Override
			public void onError(FacebookException exception) {
				// Same split as onCancel: normal mode stays open, immediate mode reports the
				// exception and finishes only if a callback is set.
				updateUI();
				switch (loginMode) {
				case LOGIN_MODE_NORMAL:
					;
					break;
				case LOGIN_MODE_IMMEDIATENESS:
					if (onLoginCallback != null) {
						onLoginCallback.onError(exception);
						FacebookLoginActivity.this.finish();
					}
					break;
				}
			}
		});
		setContentView(FacebookResourceUtil.getLayoutId(FacebookLoginActivity.this, "com_facebook_login_layout"));

		initViews();

		switch (loginMode) {
		case LOGIN_MODE_NORMAL:
			// With a stored token, a profile and the logout flag, the button logs out; onResume
			// then runs updateUI, which finds no token and clears the greeting.
			enableButtons = AccessToken.getCurrentAccessToken() == null ? false : true;
			profile = Profile.getCurrentProfile();
			if (enableButtons && (profile != null) && isNeedLogout) {
				isNeedLogout = false;
				fbLoginButton.facebookLogout();
			}
			break;
		case LOGIN_MODE_IMMEDIATENESS:
			enableButtons = AccessToken.getCurrentAccessToken() == null ? false : true;
			profile = Profile.getCurrentProfile();
			// Already logged in without the logout flag, nothing starts here: onResume's updateUI
			// runs a countdown from 0 that reports the current token at once.
			if (enableButtons && (profile != null)) {
				if (isNeedLogout) {
					isNeedLogout = false;
					fbLoginButton.facebookLogout();
					try {
						// Pauses the main thread for 500 ms between the logout and the new login.
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					fbLoginButton.facebookLogin();
				}
			} else {
				if (isNeedLogout) {
					isNeedLogout = false;
				}
				fbLoginButton.facebookLogin();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		updateUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login screen's result to the callback manager, which then calls onSuccess,
		// onCancel or onError above.
		loginCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because the method always returns true. Back in normal mode stops
		// the countdown, reports cancel and finishes; in immediate mode it only stops the
		// countdown and the activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			isRunning = false;
			switch (loginMode) {
			case LOGIN_MODE_NORMAL:
				if (onLoginCallback != null) {
					onLoginCallback.onCancel();
				}
				FacebookLoginActivity.this.finish();
				break;
			case LOGIN_MODE_IMMEDIATENESS:
				break;
			}
		}
		return true;
	}

	/**
	 * The countdown thread posts here, so view changes run on the handler's looper thread rather
	 * than on the worker thread.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 0 ends the countdown: only the colour changes, and the text keeps the last number
			// posted, 1 in normal mode.
			case 0:
				if (timer != null) {
					timer.setTextColor(Color.WHITE);
				}
				break;
			// 4 is posted when the token disappears; countdown values never reach 4, since
			// setLoginMode sets only 3 or 0 and the default is 3.
			case 4:
				// 已退出登录，清空头像和问候语
				timer.setVisibility(View.INVISIBLE);
				profilePictureView.setProfileId(null);
				greeting.setText(null);
				break;
			default:
				if (timer != null) {
					timer.setText(msg.what + "");
				}
				break;
			}
		}

	};

	// 更新UI
	private void updateUI() {
		// Rebuilds the screen from the current token and profile and, when both exist, starts the
		// countdown that reports success at zero.
		enableButtons = (AccessToken.getCurrentAccessToken() != null);
		 profile = Profile.getCurrentProfile();
		sharedPreferences = this.getSharedPreferences("version", Context.MODE_PRIVATE);
		// 从sharedPreferences获得最后一次使用的程序的版本号
		int sharedPreferencesVersionCode = sharedPreferences.getInt("versionCode", 0);
		int packageVersionCode = 0;
		try {
			// 获取当前程序的版本号
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			packageVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 判断是否为第一次使用程序,也就是sharedPreferences取出来的数据是空的
		if (sharedPreferencesVersionCode == 0 || sharedPreferencesVersionCode < packageVersionCode) {
			timer.setVisibility(View.INVISIBLE);
			profilePictureView.setProfileId(null);
			greeting.setText(null);
			enableButtons = false;
			try {
				// 插入最新的版本号
				sharedPreferences = this.getSharedPreferences("version", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// clear drops every key in the version file before the new code is written.
				editor.clear();
				editor.putInt("versionCode", packageVersionCode);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		{
			// isFinishing keeps an activity that is already closing from starting another
			// countdown.
			if (enableButtons && (profile != null) && !isFinishing()) {

				timer.setVisibility(View.VISIBLE);
				timer.setText("3");
				profilePictureView.setProfileId(profile.getId());
				greeting.setText(getString(FacebookResourceUtil.getStringId(FacebookLoginActivity.this, "com_facebook_hello_user")) + profile.getFirstName());
				// Each updateUI call with a profile starts a new thread, unless the screen is
				// finishing; onResume calls it too, so a new countdown stops the ones before it.
				final int countdown = ++countdowns;
				new Thread() {

					@Override
					public void run() {
						int current = operatingTime;
						int i = 0;
						isRunning = true;
						// i grows by 100 each pass and is the sleep in ms, so one counted second
						// takes 100+200+300+400+500 = 1500 ms; at i == 500 it resets and current
						// drops. From 3 the handler gets 3 four times, then 2, and so on down to
						// 0.
						while (isRunning && countdown == countdowns && (current >= 0)) {
							try {
								
								// A token lost mid-countdown posts 4 to clear the picture and
								// greeting and ends the thread without a report.
								if (AccessToken.getCurrentAccessToken() == null) {
									handler.sendEmptyMessage(4);
									break;
								} else if (current > 0) {
									sleep((i += 100));
									if (i == 500) {
										i = 0;
										current--;
									}
									handler.sendEmptyMessage(current);
								} else if (0 == current) {

									handler.sendEmptyMessage(current);
									// If the token has gone here, the loop runs again and the
									// check above posts 4 and stops.
									if (AccessToken.getCurrentAccessToken() == null) {
									} else {
										
										// Checked again so a back press during the last sleep
										// suppresses the report; the activity still finishes.
										if (isRunning) {
											String token = AccessToken.getCurrentAccessToken().getToken();
											// The uid comes from the profile captured by updateUI,
											// not from the token.
											String uid = profile.getId();
											if (onLoginCallback != null) {
												onLoginCallback.onSuccess(token, uid);
											}
										}
										FacebookLoginActivity.this.finish();
										break;
									}
								} else {
							
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			} else {
				timer.setVisibility(View.INVISIBLE);
				profilePictureView.setProfileId(null);
				greeting.setText(null);
			}
		}
	}

	// 初始化控件
	private void initViews() {
		profilePictureView = (ProfilePictureView) findViewById(FacebookResourceUtil.getId(FacebookLoginActivity.this,
				"profilePicture"));
		greeting = (TextView) findViewById(FacebookResourceUtil.getId(FacebookLoginActivity.this, "greeting"));
		timer = (TextView) findViewById(FacebookResourceUtil.getId(FacebookLoginActivity.this, "timer"));
		fbLoginButton = (LoginButton) findViewById(FacebookResourceUtil.getId(FacebookLoginActivity.this,
				"login_button"));
		
		
		rlBackground = (RelativeLayout) findViewById(FacebookResourceUtil.getId(FacebookLoginActivity.this, "background"));
		llForeground = (LinearLayout) findViewById(FacebookResourceUtil.getId(FacebookLoginActivity.this, "foreground"));
		
		// Normal mode shows the white screen with greeting and button; immediate mode hides them
		// so only the login flow is seen.
		switch (loginMode) {
		case LOGIN_MODE_NORMAL:
			rlBackground.setBackgroundColor(Color.WHITE);
			llForeground.setVisibility(View.VISIBLE);
			break;
		case LOGIN_MODE_IMMEDIATENESS:
			// Alpha 00 makes the background fully transparent.
			rlBackground.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			llForeground.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public static void setOnLoginCallbak(OnLoginCallback onLoginCallback) {
		// Stored statically, so it serves every later launch until it is replaced.
		FacebookLoginActivity.onLoginCallback = onLoginCallback;

	}

	public interface OnLoginCallback {
		public void onSuccess(String token, String uid);

		public void onCancel();

		public void onError(FacebookException exception);
	}

	// 设置登录模式
	public static void setLoginMode(int loginMode) {
		// Must run before the activity starts; values other than the two modes leave operatingTime
		// unchanged and match no case in onCreate or initViews.
		FacebookLoginActivity.loginMode = loginMode;
		switch (FacebookLoginActivity.loginMode) {
		case LOGIN_MODE_NORMAL:
			operatingTime = 3;
			break;
		case LOGIN_MODE_IMMEDIATENESS:
			operatingTime = 0;
			break;
		}

	}

	// 获得登录模式
	public static int getLoginMode() {
		return FacebookLoginActivity.loginMode;
	}

	// 设置是否需要先注销，再重新登录（前提必须是在免登录下）
	public static void setNeedLogout(boolean isNeedLogout) {
		// Read only in onCreate. Normal mode acts on it and clears it only when a token and
		// profile exist; immediate mode clears it in either case.
		FacebookLoginActivity.isNeedLogout = isNeedLogout;
	}

}
