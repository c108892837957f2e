/*
 * Shows the screen where a player registers a new account or binds one to the current login, using
 * a mobile number or an email, a verification code and a password. initData turns a generic
 * Register or Bind request into its mobile or email variant based on the region policy, registers
 * NewAccountReceiver and builds the loading dialog and the countdown. changeUI then restyles the
 * one shared three-field form to match the variant held in operationCode. Taps check the input and
 * call NativeManager, and the replies come back as broadcasts to NewAccountReceiver, which reads
 * and writes this activity's package-visible fields. The static me and agpProgress are shared with
 * the receiver and the countdown, so initData has to set them before any reply or tick arrives.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;

/**
 * 注册绑定界面
 * 
 */
public class AGPNewAccountActivity extends Activity implements View.OnClickListener {

	/**
	 * Read again from the first input on every code or confirm tap; NewAccountReceiver later
	 * stores it as the registered or bound mobile or email.
	 */
	String account;// 帐号
	private String verifyCode;// 验证码
	private String password;// 密码

	/**
	 * Holds an AccountEvent ordinal. After initData it is one of the four mobile/email
	 * register/bind variants when the intent asked for Register or Bind; otherwise it keeps the
	 * intent value, or -1 when the extra is missing. onClick, changeUI and onKeyDown all branch on
	 * it.
	 */
	private int operationCode = -1;// 操作状态
	/**
	 * Holds a Region ordinal taken from the account store. It decides whether mobile or email
	 * is the default and whether the other method can be chosen.
	 */
	private int passportPolicy = -1;// 地域

	/**
	 * Static handles to the most recent instance and its dialog, so NewAccountCDT and
	 * NewAccountReceiver can load strings, show toasts and dismiss the dialog; each new instance
	 * overwrites them in initData.
	 */
	static Activity me = null;
	static LoadingDialog agpProgress = null;
	/**
	 * Set to true by the receiver only when the server accepts a code send. A failed send or the
	 * end of the countdown resets it, and while it is true, taps on the code button are ignored.
	 */
	boolean isSend = false;// 短信或邮件是否已发送
	/**
	 * Set by the receiver when the automatic login after registration succeeds; the queryAccount
	 * reply that follows saves the account only when this is true.
	 */
	boolean isLoginSuccess = false;// 是否登录成功

	private NewAccountReceiver newAccountReceiver = null;// 注册绑定广播接收器
	/**
	 * Gathers the typed credentials and the details the server returns; the receiver writes it
	 * into the local player table.
	 */
	AccountInfo newAccountAGPPlayer = null;// 玩家信息

	/**
	 * Built with 60000 ms and 1000 ms ticks, so the code button stays locked for one minute and
	 * counts down once per second.
	 */
	NewAccountCDT newAccountCDT = null;// 倒计时类

	/**
	 * initData runs before initViews so that passportPolicy is already known when the agreement
	 * text is chosen; the variant-specific texts are filled in later by onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();

		setContentView(ResourceIds.getLayoutId(this, "egls_agp_newaccount_layout"));

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in initData each time the activity is created, so it is
		// unregistered here to match.
		if (newAccountReceiver != null) {
			unregisterReceiver(newAccountReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero resource ids turn off the exit transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// changeUI runs here rather than in onCreate, so the first resume fills in titles, hints
		// and icons for the resolved operationCode.
		changeUI();
	}

	/**
	 * 初始化变量
	 */
	private void initData() {
		// me is assigned first because the countdown and the receiver read it.
		me = AGPNewAccountActivity.this;
		// 操作状态
		operationCode = this.getIntent().getIntExtra("operationCode", -1);
		// 地域
		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
		// 如果操作码是注册或绑定，则根据账号信息中地域情况，修改操作码
		if (operationCode == AccountEvent.Register.ordinal()) {
			// Example: a Register request with policy Region.cn becomes RegisterMobile, and with
			// any other policy it becomes RegisterEmail; Bind follows the same rule, and any other
			// code passes through unchanged.
			if (passportPolicy == Region.cn.ordinal()) {
				operationCode = AccountEvent.RegisterMobile.ordinal();
			} else
				operationCode = AccountEvent.RegisterEmail.ordinal();
		} else if (operationCode == AccountEvent.Bind.ordinal()) {
			if (passportPolicy == Region.cn.ordinal()) {
				operationCode = AccountEvent.BindMobile.ordinal();
			} else
				operationCode = AccountEvent.BindEmail.ordinal();
		}

		// 创建注册绑定广播接收器
		newAccountReceiver = new NewAccountReceiver(this);
		// 动态注册广播接收器
		IntentFilter filter = new IntentFilter();
		// The receiver gets only broadcasts that carry this action.
		filter.addAction("com.norlavex.platform.RECEIVER");
		// The flag overload is available from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering to this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(newAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(newAccountReceiver, filter);
		}
		// 新建玩家信息类
		newAccountAGPPlayer = new AccountInfo();
		// 初始化对话框
		agpProgress = new LoadingDialog(AGPNewAccountActivity.this);
		// The dialog cannot be cancelled, so it stays up from the confirm tap until the receiver
		// dismisses it when a reply arrives.
		agpProgress.setCancelable(false);
		agpProgress.setProgressMode();
		agpProgress.hideProgressText();
		// 设置倒计时
		newAccountCDT = new NewAccountCDT(this, 60000, 1000);
	}

	/**
	 * Package-visible because NewAccountCDT changes the get-code button directly.
	 */
	Button btnNewAccountReturn, btnBindNewConfirm,
			btnNewAccountOtherWay, btnNewAccountGetVerifyCode;// 返回按钮，确定，其他方式，获取验证码
	/**
	 * The ids are kept so onClick can dispatch by comparing v.getId() with them.
	 */
	private int btnNewAccountReturnId, btnBindNewConfirmId,
			btnNewAccountOtherWayId, btnNewAccountGetVerifyCodeId;// 返回按钮，确定，其他方式，获取验证码id
	private TextView tvNewAccountTitle, tvNewAccountAttention,
			tvNewAccountAgreement;// 标题，提示文字，协议书
	private int tvNewAccountTitleId, tvNewAccountAttentionId,
			tvNewAccountAgreementId;// 标题，提示文字，协议书id
	private ImageView ivNewAccountAccountIcon, ivNewAccountVerifyIcon;// 账号图标，验证码图标
	private int ivNewAccountAccountIconId, ivNewAccountVerifyIconId;// 账号图标，验证码图标id
	/**
	 * All four variants share these three inputs; only their hints and the icons beside them
	 * change in changeUI.
	 */
	private EditText etNewAccountInputFirst, etNewAccountInputSecond,
			etNewAccountInputThird;// 账号，验证码，密码
	private int etNewAccountInputFirstId, etNewAccountInputSecondId,
			etNewAccountInputThirdId;// 账号，验证码，密码id
	private CheckBox cbNewAccountAgreement;// 协议书复选框
	private int cbNewAccountAgreementId;// 协议书复选框id

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Each id is looked up by its resource name through ResourceIds, then the view is found
		// and the click listener set.
		btnNewAccountReturnId = ResourceIds.getIdId(this,"btn_newaccount_return");
		btnNewAccountReturn = (Button) findViewById(btnNewAccountReturnId);
		btnNewAccountReturn.setOnClickListener(this);
		btnBindNewConfirmId = ResourceIds.getIdId(this,"btn_newaccount_confirm");
		btnBindNewConfirm = (Button) findViewById(btnBindNewConfirmId);
		btnBindNewConfirm.setOnClickListener(this);
		btnNewAccountOtherWayId = ResourceIds.getIdId(this,"btn_newaccount_otherway");
		btnNewAccountOtherWay = (Button) findViewById(btnNewAccountOtherWayId);
		btnNewAccountOtherWay.setOnClickListener(this);

		btnNewAccountGetVerifyCodeId = ResourceIds.getIdId(this,"btn_newaccount_get_verifycode");
		btnNewAccountGetVerifyCode = (Button) findViewById(btnNewAccountGetVerifyCodeId);
		btnNewAccountGetVerifyCode.setOnClickListener(this);

		tvNewAccountTitleId = ResourceIds.getIdId(this,"tv_newaccount_title");
		tvNewAccountTitle = (TextView) findViewById(tvNewAccountTitleId);
		tvNewAccountAttentionId = ResourceIds.getIdId(this,"tv_newaccount_attention");
		tvNewAccountAttention = (TextView) findViewById(tvNewAccountAttentionId);
		tvNewAccountAgreementId = ResourceIds.getIdId(this,"tv_newaccount_agreement");
		tvNewAccountAgreement = (TextView) findViewById(tvNewAccountAgreementId);
		// Only Region.tw gets its own agreement text; every other policy uses the default string.
		if (passportPolicy == Region.tw.ordinal()) {
			tvNewAccountAgreement.setText(ResourceIds.getStringId(this,"egls_agp_agreement_tw"));
		} else {
			tvNewAccountAgreement
					.setText(ResourceIds.getStringId(this,"egls_agp_agreement"));
		}
		// Tapping the agreement text opens AGPAgreementActivity, handled in onClick.
		tvNewAccountAgreement.setOnClickListener(this);

		ivNewAccountAccountIconId = ResourceIds.getIdId(this,"iv_newaccount_account_icon");
		ivNewAccountAccountIcon = (ImageView) findViewById(ivNewAccountAccountIconId);
		ivNewAccountVerifyIconId = ResourceIds.getIdId(this,"iv_newaccount_verify_icon");
		ivNewAccountVerifyIcon = (ImageView) findViewById(ivNewAccountVerifyIconId);

		etNewAccountInputFirstId = ResourceIds.getIdId(this,"et_newaccount_input_first");
		etNewAccountInputFirst = (EditText) findViewById(etNewAccountInputFirstId);
		etNewAccountInputSecondId = ResourceIds.getIdId(this,"et_newaccount_input_second");
		etNewAccountInputSecond = (EditText) findViewById(etNewAccountInputSecondId);
		etNewAccountInputThirdId = ResourceIds.getIdId(this,"et_newaccount_input_third");
		etNewAccountInputThird = (EditText) findViewById(etNewAccountInputThirdId);

		cbNewAccountAgreementId = ResourceIds.getIdId(this,"cb_newaccount_agreement");
		cbNewAccountAgreement = (CheckBox) findViewById(cbNewAccountAgreementId);
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		// The account is read again on each tap, so the receiver later sees the value that was
		// actually sent.
		if (v.getId() == btnNewAccountGetVerifyCodeId) {// 获取验证码
			account = etNewAccountInputFirst.getText().toString();

			// While a sent code is still marked valid, the tap does nothing.
			if (!isSend) {
				// An empty input shows a prompt for the current variant; an operationCode outside
				// the four variants shows nothing.
				if (TextUtils.isEmpty(account)) {
					if (operationCode == AccountEvent.RegisterMobile.ordinal()) {
						Toast.makeText(
										this,
										getString(ResourceIds.getStringId(this,"egls_agp_please_input_register_mobile")),
										Toast.LENGTH_SHORT).show();
					} else if (operationCode == AccountEvent.RegisterEmail
							.ordinal()) {
						Toast.makeText(
										this,
										getString(ResourceIds.getStringId(this,"egls_agp_please_input_register_email")),
										Toast.LENGTH_SHORT).show();
					} else if (operationCode == AccountEvent.BindMobile
							.ordinal()) {
						Toast.makeText(
										this,
										getString(ResourceIds.getStringId(this,"egls_agp_please_input_bind_mobile")),
										Toast.LENGTH_SHORT).show();
					} else if (operationCode == AccountEvent.BindEmail.ordinal()) {
						Toast.makeText(
										this,
										getString(ResourceIds.getStringId(this,"egls_agp_please_input_bind_email")),
										Toast.LENGTH_SHORT).show();
					}
				} else {
					if (operationCode == AccountEvent.RegisterMobile.ordinal()
							|| operationCode == AccountEvent.BindMobile
									.ordinal()) {
						if (!EmailUtil.isMobile(account)) {
							Toast.makeText(
											this,
											getString(ResourceIds.getStringId(this,"egls_agp_mobile_warning_wrong_format")),
											Toast.LENGTH_SHORT).show();
						} else {
							// The countdown starts before the request so the button locks at once;
							// if the server rejects the send, the receiver ends the countdown
							// early.
							newAccountCDT.start();

							if (operationCode == AccountEvent.RegisterMobile
									.ordinal()) {
								// Register and bind use different code-sending calls for the same
								// kind of address.
								NativeManager.sendMobileRegisterAuthCode(account);
							} else if (operationCode == AccountEvent.BindMobile
									.ordinal()) {
								NativeManager.sendMobileAuthCode(account);
							}
						}
					} else if (operationCode == AccountEvent.RegisterEmail
							.ordinal()
							|| operationCode == AccountEvent.BindEmail
									.ordinal()) {
						if (!EmailUtil.isEmail(account)) {
							Toast.makeText(
											this,
											getString(ResourceIds.getStringId(this,"egls_agp_email_warning_wrong_format")),
											Toast.LENGTH_SHORT).show();
						} else {
							newAccountCDT.start();

							if (operationCode == AccountEvent.RegisterEmail
									.ordinal()) {
								NativeManager.sendMailRegisterAuthCode(account);
							} else if (operationCode == AccountEvent.BindEmail
									.ordinal()) {
								NativeManager.sendMailAuthCode(account);
							}
						}
					}
				}
			}
		} else if (v.getId() == btnBindNewConfirmId) {// 确定
			// All three fields are read fresh. The checks run in a fixed order (account present,
			// format, code, password, agreement) and the first failure shows a single toast.
			account = etNewAccountInputFirst.getText().toString();
			verifyCode = etNewAccountInputSecond.getText().toString();
			password = etNewAccountInputThird.getText().toString();

			if (TextUtils.isEmpty(account)) {
				if (operationCode == AccountEvent.RegisterMobile.ordinal()) {
					Toast.makeText(
									this,
									getString(ResourceIds.getStringId(this,"egls_agp_please_input_register_mobile")),
									Toast.LENGTH_SHORT).show();
				} else if (operationCode == AccountEvent.RegisterEmail.ordinal()) {
					Toast.makeText(
									this,
									getString(ResourceIds.getStringId(this,"egls_agp_please_input_register_email")),
									Toast.LENGTH_SHORT).show();
				} else if (operationCode == AccountEvent.BindMobile.ordinal()) {
					Toast.makeText(
									this,
									getString(ResourceIds.getStringId(this,"egls_agp_please_input_bind_mobile")),
									Toast.LENGTH_SHORT).show();
				} else if (operationCode == AccountEvent.BindEmail.ordinal()) {
					Toast.makeText(
									this,
									getString(ResourceIds.getStringId(this,"egls_agp_please_input_bind_email")),
									Toast.LENGTH_SHORT).show();
				}
			} else {
				if (operationCode == AccountEvent.RegisterMobile.ordinal()
						|| operationCode == AccountEvent.BindMobile.ordinal()) {
					if (!EmailUtil.isMobile(account)) {
						Toast.makeText(
										this,
										getString(ResourceIds.getStringId(this,"egls_agp_mobile_warning_wrong_format")),
										Toast.LENGTH_SHORT).show();
						// A wrong format stops here; when operationCode is none of the four
						// variants, no format check runs.
						return;
					}
				} else if (operationCode == AccountEvent.RegisterEmail
						.ordinal()
						|| operationCode == AccountEvent.BindEmail.ordinal()) {
					if (!EmailUtil.isEmail(account)) {
						Toast.makeText(
										this,
										getString(ResourceIds.getStringId(this,"egls_agp_email_warning_wrong_format")),
										Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (TextUtils.isEmpty(verifyCode)) {
					Toast.makeText(
									this,
									getString(ResourceIds.getStringId(this,"egls_agp_please_input_verification_code")),
									Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(
									this,
									getString(ResourceIds.getStringId(this,"egls_agp_please_input_password")),
									Toast.LENGTH_SHORT).show();
				} else {
					// The unchecked-agreement warning uses the Region.tw text only for that
					// policy.
					if (!cbNewAccountAgreement.isChecked()) {
						Toast.makeText(
										this,
										passportPolicy == Region.tw
												.ordinal() ? getString(ResourceIds.getStringId(this,"egls_agp_agreement_warning_tw"))
												: getString(ResourceIds.getStringId(this,"egls_agp_agreement_warning")),
										Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is shown before the native call, and only NewAccountReceiver
						// dismisses it.
						agpProgress.show();
						// The typed account is stored through setPhoneNumber for both mobile and
						// email, and the password alongside it. After a successful registration
						// the receiver reads both back, decrypts them with the account store key
						// and logs in with them.
						newAccountAGPPlayer.setPhoneNumber(account, true);
						newAccountAGPPlayer.setUserPassword(password, true);

						if (operationCode == AccountEvent.RegisterMobile.ordinal()) {
							NativeManager.registerMobile(account, password,verifyCode);
						} else if (operationCode == AccountEvent.RegisterEmail.ordinal()) {
							NativeManager.registerMail(account, password,verifyCode);
						} else if (operationCode == AccountEvent.BindMobile.ordinal()) {
							NativeManager.bindMobile(account, password,verifyCode);
						} else if (operationCode == AccountEvent.BindEmail.ordinal()) {
							NativeManager.bindMail(account, password, verifyCode);
						}
					}
				}
			}
		} else if (v.getId() == btnNewAccountOtherWayId) {// 其他方式
			// Switches between the mobile and email forms while staying in register or bind mode;
			// any other code is left as it is.
			if (operationCode == AccountEvent.RegisterMobile.ordinal()) {
				operationCode = AccountEvent.RegisterEmail.ordinal();
			} else if (operationCode == AccountEvent.RegisterEmail.ordinal()) {
				operationCode = AccountEvent.RegisterMobile.ordinal();
			} else if (operationCode == AccountEvent.BindMobile.ordinal()) {
				operationCode = AccountEvent.BindEmail.ordinal();
			} else if (operationCode == AccountEvent.BindEmail.ordinal()) {
				operationCode = AccountEvent.BindMobile.ordinal();
			}

			// All fields are cleared so input typed for one address type is not submitted under
			// the other.
			etNewAccountInputFirst.setText("");
			etNewAccountInputSecond.setText("");
			etNewAccountInputThird.setText("");

			changeUI();
		} else if (v.getId() == tvNewAccountAgreementId) {// 查看协议书
			Intent intent = new Intent(this, AGPAgreementActivity.class);
			startActivity(intent);
		} else if (v.getId() == btnNewAccountReturnId) {// 返回按钮
			// In register variants, return goes to AGPAlreadyLoginActivity when the local database
			// has a last-login record and to AGPIndexActivity otherwise. Bind variants just close,
			// and for any other operationCode the screen stays open.
			if (operationCode == AccountEvent.RegisterMobile.ordinal()
					|| operationCode == AccountEvent.RegisterEmail.ordinal()) {
				AgpDatabaseManager databaseManager = new AgpDatabaseManager(
						this);
				Intent intent = null;
				// 已经登录过
				if (databaseManager.isLastHaveData()) {
					intent = new Intent(this,AGPAlreadyLoginActivity.class);
				}
				// 没有登录过
				else {
					intent = new Intent(this, AGPIndexActivity.class);

				}
				// The database is closed before the next screen starts.
				databaseManager.close();
				startActivity(intent);
			} else if (operationCode != AccountEvent.BindMobile.ordinal()
					&& operationCode != AccountEvent.BindEmail.ordinal()) {
				return;
			}

			closeSelf();
		}
	}

	/**
	 * 针对不同的操作界面，更换相应显示内容
	 */
	private void changeUI() {
		// Mobile variants always show the other-way button. Email variants show it only under
		// Region.cn, so outside cn the user stays on email, while under cn the mobile default can
		// be switched to email and back.
		if (operationCode == AccountEvent.RegisterMobile.ordinal()) {
			tvNewAccountTitle.setText(getString(ResourceIds.getStringId(this,"egls_agp_mobile_register")));
			tvNewAccountAttention.setText(getString(ResourceIds.getStringId(this,"egls_agp_please_input_register_mobile")));
			ivNewAccountAccountIcon.setImageResource(ResourceIds.getDrawableId(this,"kr_10_1"));
			ivNewAccountVerifyIcon.setImageResource(ResourceIds.getDrawableId(this,"kr_60"));
			etNewAccountInputFirst.setHint(getString(ResourceIds.getStringId(this,"egls_agp_please_input_mobile")));
			btnNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setVisibility(View.VISIBLE);
			// The button label is the "select" prefix string followed by the title of the variant
			// it switches to.
			btnNewAccountOtherWay.setText(new StringBuilder(getString(
					ResourceIds.getStringId(this,"egls_agp_select_enable")))
					.append(getString(ResourceIds.getStringId(this,"egls_agp_email_register"))).toString());
		} else if (operationCode == AccountEvent.RegisterEmail.ordinal()) {
			tvNewAccountTitle
					.setText(getString(ResourceIds.getStringId(this,"egls_agp_email_register")));
			tvNewAccountAttention
					.setText(getString(ResourceIds.getStringId(this,"egls_agp_please_input_register_email")));
			ivNewAccountAccountIcon.setImageResource(ResourceIds
					.getDrawableId(this,"kr_53"));
			ivNewAccountVerifyIcon.setImageResource(ResourceIds
					.getDrawableId(this,"kr_61"));
			etNewAccountInputFirst.setHint(getString(ResourceIds.getStringId(this,"egls_agp_please_input_email")));
			btnNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			if (passportPolicy == Region.cn.ordinal()) {
				btnNewAccountOtherWay.setVisibility(View.VISIBLE);
				btnNewAccountOtherWay.setText(new StringBuilder(getString(
						ResourceIds.getStringId(this,"egls_agp_select_enable")))
						.append(getString(ResourceIds.getStringId(this,"egls_agp_mobile_register"))).toString());
			} else {
				btnNewAccountOtherWay.setVisibility(View.INVISIBLE);
			}
		} else if (operationCode == AccountEvent.BindMobile.ordinal()) {
			tvNewAccountTitle.setText(getString(ResourceIds.getStringId(this,"egls_agp_mobile_bind")));
			tvNewAccountAttention.setText(getString(ResourceIds.getStringId(this,"egls_agp_please_input_bind_mobile")));
			ivNewAccountAccountIcon.setImageResource(ResourceIds.getDrawableId(this,"kr_10_1"));
			ivNewAccountVerifyIcon.setImageResource(ResourceIds.getDrawableId(this,"kr_60"));
			etNewAccountInputFirst.setHint(getString(ResourceIds.getStringId(this,"egls_agp_please_input_mobile")));
			btnNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setText(new StringBuilder(getString(
					ResourceIds.getStringId(this,"egls_agp_select_enable")))
					.append(getString(ResourceIds.getStringId(this,"egls_agp_email_bind"))).toString());
		} else if (operationCode == AccountEvent.BindEmail.ordinal()) {
			tvNewAccountTitle
					.setText(getString(ResourceIds.getStringId(this,"egls_agp_email_bind")));
			tvNewAccountAttention
					.setText(getString(ResourceIds.getStringId(this,"egls_agp_please_input_bind_email")));
			ivNewAccountAccountIcon.setImageResource(ResourceIds
					.getDrawableId(this,"kr_53"));
			ivNewAccountVerifyIcon.setImageResource(ResourceIds
					.getDrawableId(this,"kr_61"));
			etNewAccountInputFirst.setHint(getString(ResourceIds.getStringId(this,"egls_agp_please_input_email")));
			btnNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			if (passportPolicy == Region.cn.ordinal()) {
				btnNewAccountOtherWay.setVisibility(View.VISIBLE);
				btnNewAccountOtherWay.setText(new StringBuilder(getString(
						ResourceIds.getStringId(this,"egls_agp_select_enable")))
						.append(getString(ResourceIds.getStringId(this,"egls_agp_mobile_bind"))).toString());
			} else {
				btnNewAccountOtherWay.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 权限回调
	private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
		// Runs when the SYSTEM_ALERT_WINDOW request reports the permission active. It saves
		// isRefusedDrawOverlays as "false", optionally shows the login popup, then finishes this
		// screen; other request codes are ignored.
		@Override
		public void onActive(int requestCode) {
			if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
				// The flag is stored as a string in the player props and written to the player
				// prop file right after.
				PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "false");
				LocalStorageUtil.writeConfigFile(
						PlatformConfig.getInstance().getPlayerPropFile(),
						PlatformConfig.getInstance().getPlayerProps());
				
				// 启动IGAW弹窗
				if (PlatformConfig.getInstance().isIgawEnabled()) {
					// The popup is shown on PlatformConfig's activity rather than this one, which
					// finishes on the next line.
					PlatformConfig.getInstance().getIgawHelper().showIgawPopUp(
							PlatformConfig.getInstance().getActivity(),
							AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
							new LiveOpsDeepLinkEventListener() {

								@Override
								public void onReceiveDeeplinkData(String msg) {
									AGPLogger.debug("onReceiveDeeplinkData():msg = "
											+ msg);
								}
							});
				}
				
				AGPNewAccountActivity.this.finish();
			} 
		}
	};
	
	/**
	 * On continue the same request code is passed back to checkRunTimePermission, so the
	 * permission is asked for again.
	 */
	private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
		@Override
		public void onContinue(int requestCode) {
			if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
				checkRunTimePermission(requestCode);
			}
		}
	};
	
	/**
	 * Same steps as the active callback, except the refusal flag is saved as "true".
	 */
	private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
		@Override
		public void onClosed(int requestCode) {
			if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
				PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "true");
				LocalStorageUtil.writeConfigFile(
						PlatformConfig.getInstance().getPlayerPropFile(),
						PlatformConfig.getInstance().getPlayerProps());
				
				// 启动IGAW弹窗
				if (PlatformConfig.getInstance().isIgawEnabled()) {
					PlatformConfig.getInstance().getIgawHelper().showIgawPopUp(
							PlatformConfig.getInstance().getActivity(),
							AGPIgawHelper.SPACE_KEY_EGLS_LOGIN,
							new LiveOpsDeepLinkEventListener() {

								@Override
								public void onReceiveDeeplinkData(String msg) {
									AGPLogger.debug("onReceiveDeeplinkData():msg = "
											+ msg);
								}
							});
				}
				
				AGPNewAccountActivity.this.finish();
			} 
		}
	};
	
	/**
	 * Package-private so NewAccountReceiver can call it after a successful account query; the
	 * three callbacks above decide what follows, and two of them finish this screen.
	 */
	final void checkRunTimePermission(int requestCode) {
		// 传入允许、继续、关闭三种回调
		PermissionUtils
				.requestPermission(this, requestCode, activeCallback, continueCallback, closedCallback);
	}
	
	private void closeSelf() {
		// 关闭界面
		this.finish();
	}

	/**
	 * A single back press, with no repeat, does what the return button does for register and bind
	 * variants. For any other operationCode the key is still consumed but the screen stays open;
	 * other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// A repeat count of 0 keeps a held back key from starting the navigation more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (operationCode == AccountEvent.RegisterMobile.ordinal()
					|| operationCode == AccountEvent.RegisterEmail.ordinal()) {
				AgpDatabaseManager databaseManager = new AgpDatabaseManager(
						this);
				Intent intent = null;
				// 已经登录过
				if (databaseManager.isLastHaveData()) {
					intent = new Intent(this, AGPAlreadyLoginActivity.class);
				}
				// 没有登录过
				else {
					intent = new Intent(this, AGPIndexActivity.class);
				}
				databaseManager.close();
				startActivity(intent);
				closeSelf();
			} else if (operationCode == AccountEvent.BindMobile.ordinal()
					|| operationCode == AccountEvent.BindEmail.ordinal()) {
				closeSelf();
			}
			// Back is reported as handled in every operationCode case, so the default finish does
			// not run.
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
