/*
 * Runs a three-step screen for recovering an account through a mobile verification code: enter the
 * account, enter the code, then finish. The flags isInputPhone, isInputVerification and isComplete
 * hold the current step, and the Next button acts according to whichever one is set. Code and
 * reset requests go through NativeManager. Their results come back as a broadcast to
 * ForgetMobileReceiver, which writes to this activity's package-visible fields and calls backStep.
 * The static me field must be set in initData before any broadcast arrives, because the receiver
 * uses it as its Context.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.EmailUtil;
import com.norlavex.platform.utils.ResourceIds;

public class AGPForgetMobileActivity extends Activity implements android.view.View.OnClickListener
{
	/**
	 * Set in initData to the most recently created instance; ForgetMobileReceiver uses it to show
	 * toasts, look up strings and open the database.
	 */
	static Activity me;
	private int btnForgetMobileBackId;
	private Button btnForgetMobileReturn;
	private int btnForgetMobileReturnId;
	private int btnForgetMobileSendId;
	private int btnForgetmobileNextId;
	private int etForgetMobileInputId;
	private int ivForgetMobileDot1Id;
	private int ivForgetMobileDot2Id;
	private int ivForgetMobileDot3Id;
	private ImageView ivForgetMobileProgress1;
	private int ivForgetMobileProgress1Id;
	private int ivForgetMobileProgress2Id;
	private ImageView ivForgetMobileStep2;
	private int ivForgetMobileStep2Id;
	private int ivForgetMobileStep3Id;
	private LinearLayout llForgetMobileBackground;
	private int llForgetMobileBackgroundId;
	private int llForgetMobileInputId;
	private int tvForgetMobileFinishId;
	private TextView tvForgetMobileStep2;
	private int tvForgetMobileStep2Id;
	private int tvForgetMobileStep3Id;

	Button btnForgetMobileBack;
	Button btnForgetMobileSend;

	Button btnForgetmobileNext;

	EditText etForgetMobileInput;

	ImageView ivForgetMobileDot1;
	ImageView ivForgetMobileDot2;
	ImageView ivForgetMobileDot3;
	ImageView ivForgetMobileProgress2;
	ImageView ivForgetMobileStep3;
	LinearLayout llForgetMobileInput;

	TextView tvForgetMobileFinish;
	TextView tvForgetMobileStep3;
	private ForgetMobileReceiver forgetMobileReceiver;
	TimeCount time;
	String userAccount;
	private String verificationCode;
	/**
	 * At most one of these three flags is true at a time: (true, false, false) at start, (false,
	 * true, false) after Next on the account step, and (false, false, true) after the receiver
	 * reports a successful reset; backStep goes back to the first state.
	 */
	boolean isInputPhone = true;
	boolean isInputVerification = false;
	boolean isComplete = false;
	/**
	 * Set by the receiver. While it is true, Next on the account step does not request a new code,
	 * so going Back and then Next again reuses the code already sent; the Send button always
	 * requests one.
	 */
	boolean isSendSuccess = false;
	
	private int passportPolicy=-1;
	
	/**
	 * Acts only on the verification step. It is called by the Back button and by the receiver when
	 * a code request fails, and it turns the step-2 indicators grey again and hides Send and Back.
	 */
	final void backStep()
	{
		if (isInputVerification)
		{
			tvForgetMobileStep2.setTextColor(Color.rgb(153, 153, 153));
			ivForgetMobileStep2.setBackgroundResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kr_08"));
			btnForgetMobileSend.setVisibility(4);
			ivForgetMobileProgress1.setBackgroundColor(Color.rgb(153, 153, 153));
			btnForgetMobileBack.setVisibility(4);
			btnForgetMobileBack.setClickable(false);
			etForgetMobileInput.setHint(ResourceIds.getStringId(this,
					"egls_agp_please_input_account_which_lost"));

			// This setText fires the watcher while isInputVerification is still true, which sets
			// dot2 to kr_16; the dot2 assignment below must come after it, or the watcher's
			// drawable would be the one left showing.
			etForgetMobileInput.setText(userAccount);
			ivForgetMobileDot2
					.setBackgroundResource(ResourceIds.getDrawableId(this,
							"kr_15"));

			isInputVerification = false;
			isInputPhone = true;
		}
	}

	private void closeSelf()
	{
		finish();
	}

	private void initData()
	{
		// Assigned before the receiver is registered, so that a broadcast arriving later can use
		// it.
		me = this;
		AGPForgetMobileActivity.this.forgetMobileReceiver = new ForgetMobileReceiver(this);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 a flag is required when registering at runtime; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			AGPForgetMobileActivity.this.registerReceiver(forgetMobileReceiver, localIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			AGPForgetMobileActivity.this.registerReceiver(forgetMobileReceiver, localIntentFilter);
		}
		passportPolicy=PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}

	private void initViews()
	{
		this.llForgetMobileBackgroundId = ResourceIds.getIdId(this,
				"ll_forgetmobile_background");
		this.llForgetMobileBackground = ((LinearLayout) findViewById(this.llForgetMobileBackgroundId));
		// every passport policy uses the same background
		this.llForgetMobileBackground.setBackgroundColor(Color
				.parseColor("#e7e7e7"));
		this.btnForgetMobileReturnId = ResourceIds.getIdId(this,
				"btn_forgetmobile_return");
		this.btnForgetMobileReturn = ((Button) findViewById(this.btnForgetMobileReturnId));
		this.btnForgetMobileReturn.setOnClickListener(this);

		this.btnForgetMobileBackId = ResourceIds.getIdId(this,
				"btn_forgetmobile_back");
		this.btnForgetMobileBack = ((Button) findViewById(this.btnForgetMobileBackId));
		this.btnForgetMobileBack.setOnClickListener(this);

		this.btnForgetmobileNextId = ResourceIds.getIdId(this,
				"btn_forgetmobile_next");
		this.btnForgetmobileNext = ((Button) findViewById(this.btnForgetmobileNextId));
		this.btnForgetmobileNext.setOnClickListener(this);

		this.btnForgetMobileSendId = ResourceIds.getIdId(this,
				"btn_forgetmobile_send");
		this.btnForgetMobileSend = ((Button) findViewById(this.btnForgetMobileSendId));
		this.btnForgetMobileSend.setOnClickListener(this);

		this.ivForgetMobileDot1Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_dot1");
		this.ivForgetMobileDot1 = ((ImageView) findViewById(this.ivForgetMobileDot1Id));

		this.ivForgetMobileProgress1Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_progress1");
		this.ivForgetMobileProgress1 = ((ImageView) findViewById(this.ivForgetMobileProgress1Id));

		this.ivForgetMobileStep2Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_step2");
		this.ivForgetMobileStep2 = ((ImageView) findViewById(this.ivForgetMobileStep2Id));

		this.ivForgetMobileDot2Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_dot2");
		this.ivForgetMobileDot2 = ((ImageView) findViewById(this.ivForgetMobileDot2Id));

		this.ivForgetMobileProgress2Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_progress2");
		this.ivForgetMobileProgress2 = ((ImageView) findViewById(this.ivForgetMobileProgress2Id));

		this.ivForgetMobileStep3Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_step3");
		this.ivForgetMobileStep3 = ((ImageView) findViewById(this.ivForgetMobileStep3Id));

		this.ivForgetMobileDot3Id = ResourceIds.getIdId(this,
				"iv_forgetmobile_dot3");
		this.ivForgetMobileDot3 = ((ImageView) findViewById(this.ivForgetMobileDot3Id));

		this.tvForgetMobileStep2Id = ResourceIds.getIdId(this,
				"tv_forgetmobile_step2");
		this.tvForgetMobileStep2 = ((TextView) findViewById(this.tvForgetMobileStep2Id));

		this.tvForgetMobileStep3Id = ResourceIds.getIdId(this,
				"tv_forgetmobile_step3");
		this.tvForgetMobileStep3 = ((TextView) findViewById(this.tvForgetMobileStep3Id));

		this.tvForgetMobileFinishId = ResourceIds.getIdId(this,
				"tv_forgetmobile_finish");
		this.tvForgetMobileFinish = ((TextView) findViewById(this.tvForgetMobileFinishId));

		this.etForgetMobileInputId = ResourceIds.getIdId(this,
				"et_forgetmobile_input");
		this.etForgetMobileInput = ((EditText) findViewById(this.etForgetMobileInputId));
		// The watcher marks the current step's dot whenever the field's text changes.
		this.etForgetMobileInput.addTextChangedListener(this.watcher);

		this.llForgetMobileInputId = ResourceIds.getIdId(this,
				"ll_forgetmobile_input");
		this.llForgetMobileInput = ((LinearLayout) findViewById(this.llForgetMobileInputId));
	}

	public void onClick(View view)
	{
		// Used only by the rejoin loop on the verification step.
		int i=0;
		int id = view.getId();
		if (id == this.btnForgetMobileReturnId)
		{
			finish();
		} else if (id == this.btnForgetMobileSendId)
		{
			// Requests another code for the saved account; the outcome arrives later through
			// ForgetMobileReceiver.
			NativeManager.sendPasswordResetAuthCode(this.userAccount, "mobile");
		} else if (id == this.btnForgetmobileNextId)
		{
			String str = this.etForgetMobileInput.getText().toString();
			if (this.isInputPhone)
			{
				if ((str == null) || (str.equals("")))
				{
					Toast.makeText(this, ResourceIds.getStringId(this,
							"egls_agp_please_input_account_which_lost"), 0)
							.show();
					return;
				}
				// If split returns more than one piece, the pieces are joined with nothing between
				// them and written back to the field. For example, "ab" and "cd" become "abcd".
				String[] arrayOfString = EmailUtil.split(str);
				if (arrayOfString.length > 1)
				{
					str = "";
					int j=0;
					while (j < arrayOfString.length)
					{
						str = str + arrayOfString[j];
						j++;
						continue;
					}
					this.etForgetMobileInput.setText(str);
				}
				// Kept for Send, the reset request, backStep and the receiver's database update.
				userAccount = str;
				this.ivForgetMobileProgress1.setBackgroundColor(Color
						.parseColor("#E3820E"));
				this.ivForgetMobileStep2.setBackgroundResource(ResourceIds
						.getDrawableId(this, "kr_11"));
				
				this.tvForgetMobileStep2.setTextColor(Color.rgb(227, 126, 12));
				this.etForgetMobileInput.setHint(AGPForgetMobileActivity.this
						.getString(ResourceIds
								.getStringId(AGPForgetMobileActivity.this,
										"egls_agp_please_input_verification_code")));
				// The text is cleared while isInputPhone is still true, so the watcher sets dot1
				// before the flags switch below.
				this.etForgetMobileInput.setText("");
				this.btnForgetMobileBack.setVisibility(0);
				this.btnForgetMobileBack.setClickable(true);
				this.btnForgetMobileSend.setVisibility(0);
				this.btnForgetMobileSend.setClickable(true);
				this.isInputPhone = false;
				this.isInputVerification = true;
				// A code is requested automatically only if no earlier request has succeeded.
				if (!this.isSendSuccess)
				{
					NativeManager
							.sendPasswordResetAuthCode(this.userAccount, "mobile");
				}
				return;
			}
			if (this.isInputVerification)
			{
				if ((str == null) || (str.equals("")))
				{
					Toast.makeText(
							this,
							getString(ResourceIds
									.getStringId(this,
											"egls_agp_please_input_verification_code")),
							0).show();
					return;
				}
				String[] arrayOfString = EmailUtil.split(str);
				if (arrayOfString.length > 1)
				{
					str = "";
					while (i < arrayOfString.length)
					{
						str = str + arrayOfString[i];
						i++;
						continue;
					}
					this.etForgetMobileInput.setText(str);
				}

				// The screen moves to step 3 only when the receiver reports success for this
				// request; until then, this step stays as it is.
				this.verificationCode = str;
				NativeManager.resetPasswordMail(this.userAccount,
						this.verificationCode);
				return;
			}
			// Reached only after the receiver has set isComplete, at which point Next closes the
			// screen.
			if (this.isComplete)
			{
				closeSelf();
			}
		} else if (id == this.btnForgetMobileBackId)
		{
			backStep();
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AGPLogger.debug("[AGPForgetMobileActivity][onCreate():START]");
		// initData runs before setContentView, so the receiver is already listening while the
		// views are built.
		initData();
		setContentView(ResourceIds.getLayoutId(getApplicationContext(),
				"egls_agp_forgetmobile_layout"));
		initViews();
		// Built with 60000 ms and 1000 ms; it is started only by the receiver after a code request
		// succeeds.
		this.time = new TimeCount(this, 60000L, 1000L);
		AGPLogger.debug("[AGPForgetMobileActivity][onCreate():START]");
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver that initData registered.
		if (forgetMobileReceiver != null)
		{
			unregisterReceiver(AGPForgetMobileActivity.this.forgetMobileReceiver);
		}
	}

	protected void onPause()
	{
		super.onPause();
		// Passing 0 for both animations turns off the exit transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Changes the indicator dot for the account step or the verification step on every edit;
	 * nothing happens on the finish step.
	 */
	private TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) {
			int drawableId;
			if (AGPForgetMobileActivity.this.isInputPhone)
			{
				drawableId = ResourceIds.getDrawableId(me, "kr_16");
				AGPForgetMobileActivity.this.ivForgetMobileDot1
						.setBackgroundResource(drawableId);
				
			} else if (AGPForgetMobileActivity.this.isInputVerification)
			{
				drawableId = ResourceIds.getDrawableId(me, "kr_16");
				AGPForgetMobileActivity.this.ivForgetMobileDot2
						.setBackgroundResource(drawableId);
				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}
	};
}
