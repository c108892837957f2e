/*
 * Runs a three-step mobile binding flow (enter number, enter verification code, finish) on one
 * screen, reusing a single EditText for both the number and the code. The step is tracked by the
 * isInputPhone, isInputVerification and isComplete flags, and onClick branches on them in that
 * order. Sending the code and binding go through NativeManager, and their outcomes arrive later
 * through BindMobileReceiver. That receiver is registered in initData before the layout is set and
 * is unregistered in onDestroy. The receiver and BindMobileTextWatcher both read and change this
 * activity's package-private views and flags directly. The activity reports its outcome through
 * setResult with an AccountEvent ordinal.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * 手机绑定页面界面
 */
public class AGPBindMobileActivity extends Activity implements View.OnClickListener {
	/**
	 * Static reference to the most recently created instance; BindMobileReceiver uses it as the
	 * Context for toasts, string lookups and the database manager.
	 */
	static Activity me;// 当前界面，传递给Toast
	private BindMobileReceiver bindMobileReceiver;
	private int btnBindMobileReturnId;
	private Button btnBindMobileReturn;
	private int btnBindMobileNextId;
	Button btnBindMobileNext;
	private int btnBindMobileSendId;
	Button btnBindMobileSend;
	private int btnBindMobileBackId;
	Button btnBindMobileBack;
	private int ivBindMobileNumberId;
	private ImageView ivBindMobileNumber;// 输入手机号码
	private int ivBindMobileInputDotId;
	ImageView ivBindMobileInputDot;
	private int ivBindMobileProgress1Id;
	private ImageView ivBindMobileProgress1;
	private int ivBindMobileVerifyId;
	private ImageView ivBindMobileVerify;
	private int ivBindMobileVerifyDotId;
	ImageView ivBindMobileVerifyDot;
	private int ivBindMobileProgress2Id;
	ImageView ivBindMobileProgress2;
	private int ivBindMobileFinishId;
	ImageView ivBindMobileFinish;
	private int ivBindMobileFinishDotId;
	ImageView ivBindMobileFinishDot;
	private int etBindMobileInputId;
	EditText etBindMobileInput;
	private int tvBindMobileFinishId;
	TextView tvBindMobileFinish;
	private int llBindMobileInputId;
	LinearLayout llBindMobileInput;
	private int tvBindMobileVerifyId;
	private TextView tvBindMobileVerify;
	private int tvBindMobileTipId;
	TextView tvBindMobileTip;
	/**
	 * Number accepted in the first step; the resend button, the bind call and the receiver's
	 * database update all use this value, not the field's current text.
	 */
	String bindMobile;
	private String verificationCode;// 输入的验证码
	/**
	 * Created in onCreate with 60000 ms total and a 1000 ms step; BindMobileReceiver starts it
	 * once a send-code response arrives.
	 */
	CountTime time;
	/**
	 * Only one of the first two flags is true at a time during input; backStep and the number step
	 * swap them as a pair.
	 */
	boolean isInputPhone = true;// 是否在输入手机界面
	boolean isInputVerification = false;// 是否输入验证码界面
	boolean isComplete = false;// 是否完成
	/**
	 * Set by the receiver; while false, a valid number entered in step one also triggers an
	 * automatic code request.
	 */
	boolean isSendSuccess = false; // 是否发送验证码成功

	/**
	 * 输入手机Edit监听器
	 */
	private TextWatcher watcher = new BindMobileTextWatcher(this);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AGPLogger.debug("[AGPBindMobileActivity][onCreate():START]");
		// The broadcast receiver is registered before the layout exists, and the views are looked
		// up afterwards in initViews.
		initData();
		setContentView(ResourceIds.getLayoutId(getApplicationContext(),
				"egls_agp_bindmobile_layout"));
		initViews();
		// 重发验证码的倒计时
		time = new CountTime(AGPBindMobileActivity.this, 60 * 1000, 1000);
		AGPLogger.debug("[AGPBindMobileActivity][onCreate():END]");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		super.onPause();
		// Passing 0, 0 disables the enter and exit animations for the transition that follows.
		overridePendingTransition(0, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// 释放掉Receiver
		if (bindMobileReceiver != null) {

			unregisterReceiver(bindMobileReceiver);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		me = this;
		bindMobileReceiver = new BindMobileReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from inside the app reach it; older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bindMobileReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bindMobileReceiver, intentFilter);
		}
	}

	/**
	 * 获得页面使用的所有组件对象
	 */
	private void initViews() {

		// Each view id is resolved by name through ResourceIds and kept in a field, so onClick can
		// compare the clicked view's id against it.
		btnBindMobileReturnId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"btn_bindmobile_return");
		btnBindMobileReturn = (Button) findViewById(btnBindMobileReturnId);
		btnBindMobileReturn.setOnClickListener(this);
		btnBindMobileSendId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"btn_bindmobile_send");
		btnBindMobileSend = (Button) findViewById(btnBindMobileSendId);
		btnBindMobileSend.setOnClickListener(this);

		btnBindMobileBackId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"btn_bindmobile_back");
		btnBindMobileBack = (Button) findViewById(btnBindMobileBackId);
		btnBindMobileBack.setOnClickListener(this);

		btnBindMobileNextId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"btn_bindmobile_next");
		btnBindMobileNext = (Button) findViewById(btnBindMobileNextId);
		btnBindMobileNext.setOnClickListener(this);

		ivBindMobileNumberId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"iv_bindmobile_number");
		ivBindMobileNumber = (ImageView) findViewById(ivBindMobileNumberId);

		ivBindMobileInputDotId = ResourceIds.getIdId(
				AGPBindMobileActivity.this, "iv_bindmobile_inputdot");
		ivBindMobileInputDot = (ImageView) findViewById(ivBindMobileInputDotId);
		ivBindMobileProgress1Id = ResourceIds.getIdId(
				AGPBindMobileActivity.this, "iv_bindmobile_progress1");
		ivBindMobileProgress1 = (ImageView) findViewById(ivBindMobileProgress1Id);

		ivBindMobileVerifyId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"iv_bindmobile_verify");
		ivBindMobileVerify = (ImageView) findViewById(ivBindMobileVerifyId);
		ivBindMobileVerifyDotId = ResourceIds.getIdId(
				AGPBindMobileActivity.this, "iv_bindmobile_verifydot");
		ivBindMobileVerifyDot = (ImageView) findViewById(ivBindMobileVerifyDotId);
		ivBindMobileProgress2Id = ResourceIds.getIdId(
				AGPBindMobileActivity.this, "iv_bindmobile_progress2");
		ivBindMobileProgress2 = (ImageView) findViewById(ivBindMobileProgress2Id);
		ivBindMobileFinishId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"iv_bindmobile_finish");
		ivBindMobileFinish = (ImageView) findViewById(ivBindMobileFinishId);
		ivBindMobileFinishDotId = ResourceIds.getIdId(
				AGPBindMobileActivity.this, "iv_bindmobile_finishdot");
		ivBindMobileFinishDot = (ImageView) findViewById(ivBindMobileFinishDotId);

		ResourceIds.getIdId(AGPBindMobileActivity.this, "tv_bindmobile_input");

		tvBindMobileVerifyId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"tv_bindmobile_verify");
		tvBindMobileVerify = (TextView) findViewById(tvBindMobileVerifyId);
		tvBindMobileFinishId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"tv_bindmobile_finish");
		tvBindMobileFinish = (TextView) findViewById(tvBindMobileFinishId);
		tvBindMobileTipId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"tv_bindmobile_tip");
		tvBindMobileTip = (TextView) findViewById(tvBindMobileTipId);

		etBindMobileInputId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"et_bindmobile_input");
		etBindMobileInput = (EditText) findViewById(etBindMobileInputId);

		// From here on, every text change, including setText calls made by this class, runs the
		// watcher.
		etBindMobileInput.addTextChangedListener(watcher);
		llBindMobileInputId = ResourceIds.getIdId(AGPBindMobileActivity.this,
				"ll_bindmobile_input");
		llBindMobileInput = (LinearLayout) findViewById(llBindMobileInputId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Requiring a repeat count of 0 makes a held Back key finish the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 监听到退出事件
			if (isComplete) {
				// The result code is the enum ordinal, so the caller must compare it against
				// AccountEvent ordinals.
				setResult(AccountEvent.BindMobileSuccess.ordinal());
			} else {
				setResult(AccountEvent.BindMobileCancel.ordinal());
			}

			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// 后退步骤
	private void backStep() {
		// Only the verification step can go back; in the number or finished state this method does
		// nothing.
		if (isInputVerification) {
			// 这一步骤：获取验证码
			tvBindMobileVerify.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			ivBindMobileVerify.setBackgroundResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kr_08"));
			btnBindMobileSend.setVisibility(View.INVISIBLE);

			ivBindMobileProgress1
					.setBackgroundColor(Color.rgb(0x99, 0x99, 0x99));

			btnBindMobileBack.setVisibility(View.INVISIBLE);
			btnBindMobileBack.setClickable(false);

			etBindMobileInput.setHint(getString(ResourceIds.getStringId(this,
					"egls_agp_please_input_mobile")));
			// The watcher runs during this setText while isInputVerification is still true and
			// changes the verify dot. The next statement sets that dot again, so swapping these
			// two lines would change which drawable remains.
			etBindMobileInput.setText(bindMobile);

			ivBindMobileVerifyDot.setBackgroundResource(ResourceIds
					.getDrawableId(getApplicationContext(), "kr_15"));
			ivBindMobileNumber.setVisibility(View.VISIBLE);
			isInputVerification = false;
			isInputPhone = true;
		}
	}

	/*
	 * 关闭自身
	 */
	private void closeSelf() {
		finish();
	}

	//点击事件
	@Override
	public void onClick(View v) {
		// Each branch is picked by comparing the clicked view's id with the ids resolved in
		// initViews.
		int id = v.getId();
		if (id == btnBindMobileReturnId) {
			if (isComplete) {
				setResult(AccountEvent.BindMobileSuccess.ordinal());
			} else {
				setResult(AccountEvent.BindMobileCancel.ordinal());
			}
			this.finish();
		} else if (id == btnBindMobileSendId) {
			// Resends the code to the stored bindMobile, whatever the input field currently shows.
			NativeManager.sendMobileAuthCode(bindMobile);
			// 为了防止手机收不到验证码:计时完成后可以再点击发送
		} else if (id == btnBindMobileNextId) {
			// Depending on the step, this text is either the phone number or the verification
			// code.
			String mobile = etBindMobileInput.getText().toString();
			if (isInputPhone) {// 在输入手机号码阶段
				if (mobile != null && (!mobile.equals(""))) {
					boolean mobileResult = EmailUtil.isMobileNumber(mobile);
					if (!mobileResult) {
						Toast.makeText(
								AGPBindMobileActivity.this,
								getString(ResourceIds
										.getStringId(this,
												"egls_agp_mobile_warning_wrong_format")),
								Toast.LENGTH_SHORT).show();
					} else {
						// 开始匹配字符串进行处理
						String[] result_mobile = EmailUtil.splitMatches(mobile);
						if (result_mobile.length > 1) {
							String current_mobilestr = "";
							for (int i = 0; i < result_mobile.length; i++) {
								current_mobilestr = current_mobilestr
										+ result_mobile[i];
							}
							etBindMobileInput.setText(current_mobilestr);
							mobile = current_mobilestr;
						}
						bindMobile = mobile;

						ivBindMobileProgress1.setBackgroundColor(Color
								.parseColor("#E3820E"));
						ivBindMobileVerify.setBackgroundResource(
								ResourceIds.getDrawableId(
										getApplicationContext(), "kr_11"));
						tvBindMobileVerify.setTextColor(Color.rgb(0xe3, 0x7e,
								0x0c));
						etBindMobileInput.setHint(getString(ResourceIds
								.getStringId(me,
										"egls_agp_please_input_verification_code")));

						// Clearing fires the watcher while isInputPhone is still true; the flags
						// only change a few lines below.
						etBindMobileInput.setText("");

						btnBindMobileBack.setVisibility(View.VISIBLE);
						btnBindMobileBack.setClickable(true);
						btnBindMobileSend.setVisibility(View.VISIBLE);
						btnBindMobileSend.setClickable(true);

						ivBindMobileNumber.setVisibility(View.GONE);
						isInputPhone = false;
						isInputVerification = true;
						// The first successful pass through this step requests a code
						// automatically; after the receiver sets isSendSuccess, further requests
						// come only from the send button.
						if (!isSendSuccess) {
							NativeManager.sendMobileAuthCode(bindMobile);
						}
					}

				} else {
					Toast.makeText(AGPBindMobileActivity.this,
							getString(ResourceIds.getStringId(this,
									"egls_agp_please_input_mobile")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (isInputVerification) {
				// The code goes through the same splitting and joining as the number before it is
				// sent.
				if (mobile != null && (!mobile.equals(""))) {
					// 开始匹配字符串进行处理
					String[] result_verifyCode = EmailUtil.splitMatches(mobile);
					if (result_verifyCode.length > 1) {
						String current_verifyCodestr = "";
						for (int i = 0; i < result_verifyCode.length; i++) {
							current_verifyCodestr = current_verifyCodestr
									+ result_verifyCode[i];
						}
						etBindMobileInput.setText(current_verifyCodestr);
						mobile = current_verifyCodestr;
					}
					verificationCode = mobile;
					// The second argument is passed empty; the outcome is delivered later as a
					// broadcast to BindMobileReceiver.
					NativeManager.bindMobile(bindMobile, "", verificationCode);

				} else {
					Toast.makeText(AGPBindMobileActivity.this,
							getString(ResourceIds.getStringId(me,
									"egls_agp_please_input_verification_code")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (isComplete) {
				setResult(AccountEvent.BindMobileSuccess.ordinal());
				closeSelf();
			}

		} else if (id == btnBindMobileBackId) {
			// Steps back from the verification stage to number entry.
			backStep();
		}
	}

}
