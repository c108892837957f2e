/*
 * Runs a three-step password reset by email on one screen: the user enters the lost account, then
 * a verification code, and the screen then shows a finish state. The flags isInputEmail,
 * isInputVerification and isComplete record the current step, and the same EditText holds
 * whichever value that step needs. onCreate registers ForgetEmailReceiver, builds the views and
 * creates a 60-second TimeCount. Native requests answer through that broadcast receiver, which
 * reads and changes this activity's package-private views and flags. EmailInputWatcher reads the
 * same flags on every edit.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.ResourceIds;

public class AGPForgetEmailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set to the current instance in initData; ForgetEmailReceiver and TimeCount use it as the
	 * Context for toasts and string lookups.
	 */
	static Activity me;
	
	/**
	 * View ids are looked up by resource name at runtime and cached here so onClick can compare
	 * against them.
	 */
	private int llForgetEmailBackgroundId;
	private int btnForgetemailReturnId;
	private int btnForgetemailBackId;
	private int btnForgetemailNextId;
	private int btnForgetemailSendId;
	private int etForgetEmailInputId;
	private int ivForgetEmailDot1Id;
	private int ivForgetEmailProgress1Id;
	private int ivForgetEmailStep2Id;
	private int ivForgetEmailDot2Id;
	private int ivForgetEmailProgress2Id;
	private int ivForgetEmailStep3Id;
	private int ivForgetEmailDot3Id;
	private int ivForgetEmailAccountId;
	private int tvForgetEmailStep2Id;
	private int tvForgetEmailStep3Id;
	private int tvForgetEmailFinishId;
	private int llForgetEmailInputId;
	
	private ForgetEmailReceiver forgetEmailReceiver;

	/**
	 * Created when the field is initialised but only attached to the input field in initViews.
	 */
	private TextWatcher watcher = new EmailInputWatcher(this);

	TimeCount time;
	
	private LinearLayout llForgetEmailBackground;
	private Button btnForgetemailReturn;
	/**
	 * Fields without private are read and changed by ForgetEmailReceiver, EmailInputWatcher and
	 * TimeCount.
	 */
	Button btnForgetemailBack;
	Button btnForgetemailNext;
	Button btnForgetemailSend;
	EditText etForgetEmailInput;
	ImageView ivForgetEmailDot1;
	private ImageView ivForgetEmailProgress1;
	private ImageView ivForgetEmailStep2;
	ImageView ivForgetEmailDot2;
	ImageView ivForgetEmailProgress2;
	ImageView ivForgetEmailStep3;
	ImageView ivForgetEmailDot3;
	private ImageView ivForgetEmailAccount;
	private TextView tvForgetEmailStep2;
	TextView tvForgetEmailStep3;
	TextView tvForgetEmailFinish;
	LinearLayout llForgetEmailInput;
	
	private String verificationCode;
	String userAccount;
	
	/**
	 * Step flags: Next moves isInputEmail to isInputVerification, backStep moves it back, and a
	 * successful reset in the receiver clears isInputVerification and sets isComplete.
	 */
	boolean isInputEmail = true;
	boolean isInputVerification = false;
	boolean isComplete = false;
	/**
	 * Set only by the receiver. While true, moving from step 1 to step 2 does not request a new
	 * code.
	 */
	boolean isSendSuccess = false;
	
	private int passportPolicy = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AGPLogger.debug("[AGPForgetEmailActivity][onCreate():START]");
		// The receiver is registered before any view exists, so a broadcast arriving this early
		// would find the view fields still null.
		initData();
		setContentView(ResourceIds.getLayoutId(this, "egls_agp_forgetemail_layout"));
		initViews();
		// 60000 ms with 1000 ms ticks; the receiver starts it only after a code is sent
		// successfully.
		time = new TimeCount(this, 60000, 1000);
		AGPLogger.debug("[AGPForgetEmailActivity][onCreate():END]");
	}
	
	private void initData()
	{
		me = this;
		forgetEmailReceiver = new ForgetEmailReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.platform.RECEIVER");
		// RECEIVER_NOT_EXPORTED is passed only from API 33, where this overload exists; it keeps
		// broadcasts from other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(forgetEmailReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else
		{
			registerReceiver(forgetEmailReceiver, filter);
		}
		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}
	
	private void initViews()
	{
		llForgetEmailBackgroundId = ResourceIds.getViewId(this, "ll_forgetemail_background"); 
		llForgetEmailBackground = (LinearLayout) this.findViewById(llForgetEmailBackgroundId);
		// the background is set for every region
		Region.kr.ordinal();
		llForgetEmailBackground.setBackgroundColor(Color.parseColor("#e7e7e7"));
		btnForgetemailReturnId = ResourceIds.getViewId(this, "btn_forgetemail_return");
		btnForgetemailReturn = (Button) this.findViewById(this.btnForgetemailReturnId);
		btnForgetemailReturn.setOnClickListener(this);
		btnForgetemailBackId = ResourceIds.getViewId(this, "btn_forgetemail_back");
		btnForgetemailBack = (Button) this.findViewById(this.btnForgetemailBackId);
		btnForgetemailBack.setOnClickListener(this);
		btnForgetemailNextId = ResourceIds.getViewId(this, "btn_forgetemail_next");
		btnForgetemailNext = (Button) this.findViewById(btnForgetemailNextId);
		btnForgetemailNext.setOnClickListener(this);
		btnForgetemailSendId = ResourceIds.getViewId(this, "btn_forgetemail_send");
		btnForgetemailSend = (Button) this.findViewById(btnForgetemailSendId);
		btnForgetemailSend.setOnClickListener(this);
		ivForgetEmailDot1Id = ResourceIds.getViewId(this, "iv_forgetemail_dot1");
		ivForgetEmailDot1 = (ImageView) this.findViewById(ivForgetEmailDot1Id);
		ivForgetEmailProgress1Id = ResourceIds.getViewId(this, "iv_forgetemail_progress1");
		ivForgetEmailProgress1 = (ImageView) this.findViewById(ivForgetEmailProgress1Id);
		ivForgetEmailStep2Id = ResourceIds.getViewId(this, "iv_forgetemail_step2");
		ivForgetEmailStep2 = (ImageView) this.findViewById(ivForgetEmailStep2Id);
		ivForgetEmailDot2Id = ResourceIds.getViewId(this, "iv_forgetemail_dot2");
		ivForgetEmailDot2 = (ImageView) this.findViewById(ivForgetEmailDot2Id);
		ivForgetEmailProgress2Id= ResourceIds.getViewId(this, "iv_forgetemail_progress2");
		ivForgetEmailProgress2= (ImageView) this.findViewById(ivForgetEmailProgress2Id);
		ivForgetEmailStep3Id = ResourceIds.getViewId(this, "iv_forgetemail_step3");
		ivForgetEmailStep3 = (ImageView) this.findViewById(ivForgetEmailStep3Id);
		ivForgetEmailDot3Id = ResourceIds.getViewId(this, "iv_forgetemail_dot3");
		ivForgetEmailDot3 = (ImageView) this.findViewById(ivForgetEmailDot3Id);
		ivForgetEmailAccountId = ResourceIds.getViewId(this, "iv_forgetemail_account");
		ivForgetEmailAccount = (ImageView) this.findViewById(ivForgetEmailAccountId);
		tvForgetEmailStep2Id = ResourceIds.getViewId(this, "tv_forgetemail_step2");
		tvForgetEmailStep2 = (TextView) this.findViewById(tvForgetEmailStep2Id);
		tvForgetEmailStep3Id = ResourceIds.getViewId(this, "tv_forgetemail_step3");
		tvForgetEmailStep3 = (TextView) this.findViewById(tvForgetEmailStep3Id);
		tvForgetEmailFinishId = ResourceIds.getViewId(this, "tv_forgetemail_finish");
		tvForgetEmailFinish = (TextView) this.findViewById(tvForgetEmailFinishId);
		etForgetEmailInputId = ResourceIds.getViewId(this, "et_forgetemail_input");
		etForgetEmailInput = (EditText) this.findViewById(etForgetEmailInputId);
		// The watcher is added before any setText call, so the setText calls in onClick and
		// backStep also fire it.
		etForgetEmailInput.addTextChangedListener(watcher);
		llForgetEmailInputId = ResourceIds.getViewId(this, "ll_forgetemail_input");
		llForgetEmailInput = (LinearLayout) this.findViewById(llForgetEmailInputId);
	}
	
	@Override
	public void onClick(View v)
	{
		// Ids are compared with the cached ids because they are resolved by name, not through
		// compile-time constants.
		int id = v.getId();
		if (id == btnForgetemailReturnId)
		{
			finish();
		}else if (id == btnForgetemailSendId)
		{		
			// Resends a code for the account stored when step 1 was left; the outcome arrives
			// through ForgetEmailReceiver.
			NativeManager.sendPasswordResetAuthCode(userAccount, "mail");				
		}else if (id == btnForgetemailNextId)
		{
			// In step 1 this is the account, and in step 2 it is the verification code.
			String content = etForgetEmailInput.getText().toString();
			if (isInputEmail)
			{
				if (content!=null&&!content.equals(""))
				{
					// When splitInput returns more than one piece, the pieces are joined without
					// separators and written back to the field. For example, ["ab","cd"] becomes
					// "abcd".
					String[] accountStr = EmailUtil.splitInput(content);		
					if (accountStr.length>1)
					{
						String outputAccount = "";
						for (int i=0;i<accountStr.length;i++)
						{
							outputAccount += accountStr[i];
						}
						etForgetEmailInput.setText(outputAccount);
						content = outputAccount;
					}
					// Kept for resending, for restoring the field in backStep, and for the
					// database update after a successful reset.
					userAccount = content;
					
					ivForgetEmailProgress1.setBackgroundColor(Color.parseColor("#E3820E"));
					ivForgetEmailStep2.setBackgroundResource(ResourceIds.getDrawableId(this, "kr_11"));
					tvForgetEmailStep2.setTextColor(Color.rgb(227, 126, 12));
					etForgetEmailInput.setHint(getString(ResourceIds.getStringId(this, "egls_agp_please_input_verification_code")));
					// Clearing the field fires the watcher while isInputEmail is still true, so
					// the step-1 dot is updated before the flags change below.
					etForgetEmailInput.setText("");
					btnForgetemailBack.setVisibility(View.VISIBLE);
					btnForgetemailBack.setClickable(true);
					btnForgetemailSend.setVisibility(View.VISIBLE);
					btnForgetemailSend.setClickable(true);
					ivForgetEmailAccount.setVisibility(View.GONE);
					
					isInputEmail = false;
					isInputVerification = true;
					
					// This skips the request when an earlier send succeeded, for example after the
					// user went back from step 2 and pressed Next again.
					if (!isSendSuccess)
					{
						NativeManager.sendPasswordResetAuthCode(userAccount, "mail");						
					}
				}else{
					Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_account_which_lost")), Toast.LENGTH_SHORT).show();
				}
			}else if (isInputVerification)
			{
				if (content!=null&&!content.equals(""))
				{
					// Joined in the same way as the account, and then sent with the stored
					// account. ForgetEmailReceiver handles the result and moves the screen to the
					// finish state.
					String[] verificationStr = EmailUtil.splitInput(content);
					if (verificationStr.length>1)
					{
						String outputVerification = "";
						for (int i=0;i<verificationStr.length;i++)
						{
							outputVerification += verificationStr[i];
						}
						etForgetEmailInput.setText(outputVerification);
						content = outputVerification;
					}
					verificationCode = content;
					NativeManager.resetPasswordMail(userAccount,verificationCode);	
				}else{
					Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_verification_code")), Toast.LENGTH_SHORT).show();
				}
			}else if (isComplete==true) 
			{
				closeSelf();
			}
		}else if (id == btnForgetemailBackId)
		{
			backStep();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0, 0 turns off the transition animation when this screen is paused.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (forgetEmailReceiver != null)
		{
			// Pairs with the registration in initData.
			unregisterReceiver(forgetEmailReceiver);
		}
	}
	
	/**
	 * Called by the Back button and by the receiver when sending a code fails. It does nothing
	 * unless the screen is on step 2. setText(userAccount) fires the watcher while
	 * isInputVerification is still true, which sets dot 2 to kr_16; the later kr_15 call overrides
	 * that, so the order of these two lines matters.
	 */
	final void backStep()
	{
		if (isInputVerification)
		{
			tvForgetEmailStep2.setTextColor(Color.rgb(153, 153, 153));
			ivForgetEmailStep2.setBackgroundResource(ResourceIds.getDrawableId(this, "kr_08"));
			btnForgetemailSend.setVisibility(View.INVISIBLE);
			ivForgetEmailProgress1.setBackgroundColor(Color.rgb(153, 153, 153));
			btnForgetemailBack.setVisibility(View.INVISIBLE);
			btnForgetemailBack.setClickable(false);
			etForgetEmailInput.setHint(getString(ResourceIds.getStringId(this, "egls_agp_please_input_account_which_lost")));
			etForgetEmailInput.setText(userAccount);
			ivForgetEmailDot2.setBackgroundResource(ResourceIds.getDrawableId(this, "kr_15"));
			ivForgetEmailAccount.setVisibility(View.VISIBLE);
			
			isInputVerification = false;
			isInputEmail = true;
		}
	}
	
	private void closeSelf()
	{
		finish();
	}
}
