/*
 * Runs a three-stage screen that binds an email address to the account. The stages are entering
 * the address, entering the emailed verification code, and a finished state. The current stage
 * lives in the flags isInputMail, isInputVerification and isComplete, which onClick, backStep,
 * BindEmailReceiver and BindEmailWatcher all read and change. Requests go out through
 * NativeManager, and their results come back as broadcasts to the receiver registered in initData,
 * which updates the views and flags. After a successful send, a 60-second CountTime with
 * one-second ticks locks the resend button.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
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

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.ResourceIds;

public class AGPBindEmailActivity extends Activity implements View.OnClickListener{
	
	private int btnBindEmailReturnId;
	private Button btnBindEmailReturn;
	
	private int btnBindEmailBackId;
	Button btnBindEmailBack;
	
	private int btnBindEmailNextId;
	Button btnBindEmailNext;
	
	private int btnBindEmailSendId;
	Button btnBindEmailSend;
	
	
	private int ivBindEmailInputDotId;
	ImageView ivBindEmailInputDot;
	
	private int ivBindEmailVerifyId;
	private ImageView  ivBindEmailVerify;
	
	
	private int ivBindEmailProgress1Id;
	private ImageView ivBindEmailProgress1;
	private int ivBindEmailProgress2Id;
	ImageView ivBindEmailProgress2;
	
	private int ivBindEmailVerifyDotId;
	ImageView ivBindEmailVerifyDot;
	
	private int ivBindEmailFinishId;
	ImageView ivBindEmailFinish;
	
	private int tvBindEmailFinishId;
	TextView tvBindEmailFinish;
	
	private int ivBindEmailAccountId;
	private ImageView ivBindEmailAccount;
	
	private int tvBindEmailVerifyId;
	private TextView tvBindEmailVerify;
	
	private int ivBindEmailFinishDotId;
	ImageView ivBindEmailFinishDot;
	
	private int tvBindEmailTipId;
	TextView tvBindEmailTip;
	
	private int etBindEmailInputId;
	EditText etBindEmailInput;
	
	private int llBindEmailInputId;
	LinearLayout llBindEmailInput;
	
	/**
	 * Holds the live instance so the receiver and CountTime can use it as a Context for string and
	 * drawable lookups. It is set in initData and cleared in onDestroy only if it still points at
	 * the instance being destroyed.
	 */
	static Activity me;
	
	CountTime time;
	
	/**
	 * The shown transitions keep at most one of these three stage flags true at a time. The same
	 * EditText is read as an address or as a code depending on which flag is set.
	 */
	boolean isInputMail = true;
	boolean isInputVerification = false;
	boolean isComplete = false;
	/**
	 * Set true by the receiver when a code send succeeds. It is cleared when a send fails or the
	 * countdown finishes. While it is true, entering the code stage does not send another code.
	 */
	boolean isSendSuccess = false;
	
	/**
	 * The address accepted in the first stage. Resend and bindMail use it, backStep restores it
	 * into the field, and the receiver stores it in the local database on success.
	 */
	String bindEmail;
	private String verification;
	
	private BindEmailReceiver bindEmailReceiver;
	
	private TextWatcher watcher = new BindEmailWatcher(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPBindEmailActivity][onCreate():START]");
        initData();
        
        setContentView(ResourceIds.getLayoutId(getApplicationContext(), "egls_agp_bindemail_layout"));
        initViews();
        
        // Created after initViews because its callbacks change btnBindEmailSend. It is started
        // only by the receiver after a successful send, and onDestroy cancels it.
        time = new CountTime(this, 60000, 1000);
        AGPLogger.debug("[AGPBindEmailActivity][onCreate():END]");
	}
	
	private void initData() {
		me = this;
		
		//注册邮箱绑定接收器
		bindEmailReceiver = new BindEmailReceiver(this);
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bindEmailReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bindEmailReceiver, filter);
		}
	}
	

	/**
	 * Resolves every view id by name through ResourceIds at runtime. The ids are kept in fields so
	 * onClick can match them against v.getId().
	 */
	private void initViews() {
		btnBindEmailReturnId = ResourceIds.getIdId(this, "btn_bindemail_return");
		btnBindEmailReturn = (Button)findViewById(btnBindEmailReturnId);
		btnBindEmailReturn.setOnClickListener(this);
		
		btnBindEmailBackId = ResourceIds.getIdId(this, "btn_bindemail_back");
		btnBindEmailBack = (Button)findViewById(btnBindEmailBackId);
		btnBindEmailBack.setOnClickListener(this);
		
		btnBindEmailNextId = ResourceIds.getIdId(this, "btn_bindemail_next");
		btnBindEmailNext = (Button)findViewById(btnBindEmailNextId);
		btnBindEmailNext.setOnClickListener(this);
		
		btnBindEmailSendId = ResourceIds.getIdId(this, "btn_bindemail_send");
		btnBindEmailSend = (Button)findViewById(btnBindEmailSendId);
		btnBindEmailSend.setOnClickListener(this);
		
		ivBindEmailInputDotId = ResourceIds.getIdId(this, "iv_bindemail_inputdot");
		ivBindEmailInputDot = (ImageView)findViewById(ivBindEmailInputDotId);
		
		ivBindEmailProgress1Id = ResourceIds.getIdId(this, "iv_bindemail_progress1");
		ivBindEmailProgress1 = (ImageView)findViewById(ivBindEmailProgress1Id);
		
		ivBindEmailVerifyId = ResourceIds.getIdId(this, "iv_bindemail_verify");
		ivBindEmailVerify = (ImageView)findViewById(ivBindEmailVerifyId);
		
		ivBindEmailVerifyDotId = ResourceIds.getIdId(this, "iv_bindemail_verifydot");
		ivBindEmailVerifyDot = (ImageView)findViewById(ivBindEmailVerifyDotId);
		
		ivBindEmailProgress2Id = ResourceIds.getIdId(this, "iv_bindemail_progress2");
		ivBindEmailProgress2 = (ImageView)findViewById(ivBindEmailProgress2Id);
		
		ivBindEmailFinishId = ResourceIds.getIdId(this, "iv_bindemail_finish");
		ivBindEmailFinish = (ImageView)findViewById(ivBindEmailFinishId);
		
		ivBindEmailFinishDotId = ResourceIds.getIdId(this, "iv_bindemail_finishdot");
		ivBindEmailFinishDot = (ImageView)findViewById(ivBindEmailFinishDotId);
		
		ivBindEmailAccountId = ResourceIds.getIdId(this, "iv_bindemail_account");
		ivBindEmailAccount = (ImageView)findViewById(ivBindEmailAccountId);
		
		tvBindEmailVerifyId = ResourceIds.getIdId(this, "tv_bindemail_verify");
		tvBindEmailVerify = (TextView)findViewById(tvBindEmailVerifyId);

		tvBindEmailFinishId = ResourceIds.getIdId(this, "tv_bindemail_finish");
		tvBindEmailFinish = (TextView)findViewById(tvBindEmailFinishId);
		
		tvBindEmailTipId = ResourceIds.getIdId(this, "tv_bindemail_tip");
		tvBindEmailTip = (TextView)findViewById(tvBindEmailTipId);
		
		etBindEmailInputId = ResourceIds.getIdId(this, "et_bindemail_input");
		etBindEmailInput = (EditText)findViewById(etBindEmailInputId);
		etBindEmailInput.addTextChangedListener(watcher);
		
		llBindEmailInputId = ResourceIds.getIdId(this, "ll_bindemail_input");
		llBindEmailInput = (LinearLayout)findViewById(llBindEmailInputId);
	}

	/**
	 * Dispatches on the clicked view's id. The return button reports BindEmailSuccess only once
	 * isComplete is set, and BindEmailCancel otherwise.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		//关闭
		if(id == btnBindEmailReturnId){
			if(isComplete){
				setResult(AccountEvent.BindEmailSuccess.ordinal());
			}else{
				setResult(AccountEvent.BindEmailCancel.ordinal());
			}
			closeSelf();
		//重新发送	
		}else if(id == btnBindEmailSendId){
			NativeManager.sendMailAuthCode(this.bindEmail);
		//下一步	
		}else if (id == btnBindEmailNextId){
			String input = this.etBindEmailInput.getText().toString();
			if(isInputMail){
				if (input == null || input.equals("")) {
					Toast.makeText(this, getString(ResourceIds.getStringId(me, "egls_agp_please_input_account_to_bind")),
							Toast.LENGTH_SHORT).show();

				}else if (!EmailUtil.isValidEmail(input)) {
					Toast.makeText(this, getString(ResourceIds.getStringId(me, "egls_agp_email_warning_wrong_format")),
							Toast.LENGTH_SHORT).show();
				}else{
					String[] split = EmailUtil.split(input);
					if (split.length > 1) {
						String temp = "";
						for (int i = 0; i < split.length; i++) {
							temp = temp + split[i];
						}
						this.etBindEmailInput.setText(temp);
						input = temp;
					}
					
					this.bindEmail = input;
					
					// Switches the screen to the code stage: the first progress bar and step icon
					// turn orange, the hint changes, and the back and resend buttons appear.
					ivBindEmailProgress1.setBackgroundColor(Color.parseColor("#E3820E"));
					ivBindEmailVerify.setBackgroundResource(ResourceIds.getDrawableId(
			                getApplicationContext(),"kr_11"));
					tvBindEmailVerify.setTextColor(Color.rgb(227, 126, 12));
					
					this.etBindEmailInput.setHint(getString(ResourceIds.getStringId(me, "egls_agp_please_input_verification_code")));
					
					// Clearing the field fires BindEmailWatcher while isInputMail is still true,
					// so the address-stage dot is the one it updates. The flags change only
					// afterwards.
					etBindEmailInput.setText("");
					
					btnBindEmailBack.setVisibility(View.VISIBLE);
					btnBindEmailBack.setClickable(true);
					
					btnBindEmailSend.setVisibility(View.VISIBLE);
					btnBindEmailSend.setClickable(true);
					
					ivBindEmailAccount.setVisibility(View.GONE);
					
					isInputMail = false;
					isInputVerification = true;
					//尚未成功发送验证码时自动发送
					if(!isSendSuccess){
						NativeManager.sendMailAuthCode(this.bindEmail);
					}
				}
			}else if(isInputVerification){
				if (input == null || input.equals("")) {
					Toast.makeText(this, getString(ResourceIds.getStringId(this, "egls_agp_please_input_verification_code")),
							Toast.LENGTH_SHORT).show();

				} else {
					String[] split = EmailUtil.split(input);
					if (split.length > 1) {
						String temp = "";
						for (int i = 0; i < split.length; i++) {
							temp = temp + split[i];
						}
						this.etBindEmailInput.setText(temp);
						input = temp;
					}
					
					this.verification = input;
					// The result arrives in BindEmailReceiver as a bindMail request. On success
					// the receiver sets isComplete, and on failure the screen stays in the code
					// stage for another try.
					NativeManager.bindMail(this.bindEmail, "", this.verification);
				}
			}else if(isComplete){
				setResult(AccountEvent.BindEmailSuccess.ordinal());
				closeSelf();
			}
			
		//回退	
		}else if(id == btnBindEmailBackId){
			backStep();
		}
	}
	
	/**
	 * Returns from the code stage to the address stage and does nothing in any other stage. It is
	 * called by the Back button and by the receiver when a send fails. The countdown is not
	 * cancelled here, so it keeps running while the resend button is hidden.
	 */
	final void backStep() {
		if(isInputVerification){
			tvBindEmailVerify.setTextColor(Color.rgb(153, 153, 153));
			ivBindEmailVerify.setBackgroundResource(ResourceIds.getDrawableId(
	                getApplicationContext(),"kr_08"));
			btnBindEmailSend.setVisibility(View.INVISIBLE);
			ivBindEmailProgress1.setBackgroundColor(Color.rgb(153, 153, 153));
			btnBindEmailBack.setVisibility(View.INVISIBLE);
			btnBindEmailBack.setClickable(false);
			etBindEmailInput.setHint(getString(ResourceIds.getStringId(this, "egls_agp_please_input_account_to_bind")));
			// Setting the text fires the watcher while isInputVerification is still true, which
			// sets the verify dot. The explicit drawable set on the next line comes after it, so
			// that drawable is the one that remains.
			etBindEmailInput.setText(this.bindEmail);
			ivBindEmailVerifyDot.setBackgroundResource(ResourceIds.getDrawableId(
	                getApplicationContext(),"kr_15"));
			ivBindEmailAccount.setVisibility(View.VISIBLE);
			
			isInputVerification = false;
			isInputMail = true;
		}
	}
	
	private void closeSelf() {
		finish();
	}

	/**
	 * Only the first back press is handled (repeat count 0). It closes with the same
	 * success-or-cancel rule as the return button, while repeats and other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean isConsumed = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount()==0)) {  
            if(isComplete){
				setResult(AccountEvent.BindEmailSuccess.ordinal());
			}else{
				setResult(AccountEvent.BindEmailCancel.ordinal());
			}
            closeSelf();
            isConsumed = true;
        } else {
        	isConsumed = super.onKeyDown(keyCode, keyEvent);
        }
        return isConsumed; 
	}
	
	/**
	 * Unregisters the receiver and cancels the countdown so neither touches this activity's views
	 * after destruction. me is cleared only if a newer instance has not already replaced it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bindEmailReceiver != null) {
			unregisterReceiver(bindEmailReceiver); 
		}
		time.cancel();
		if(me == this) {
			me = null;
		}
	}
	
	@Override
	protected void onPause() {
         super.onPause();
         // Passing 0 and 0 suppresses the transition animation when the screen is paused or left.
         overridePendingTransition(0, 0);
	}
}
