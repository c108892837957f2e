/*
 * Lets the user choose how to recover an account: by mobile, by email or through customer service,
 * each choice starting its own activity. initData reads the passport policy from the account store
 * before initViews runs. initViews then shows the mobile option only when that policy equals the
 * cn ordinal. Clicks from all four registered views arrive in onClick and are told apart by the
 * ids cached in initViews. The return button and a first press of the back key both finish this
 * activity, which brings back whatever screen lies below it.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.utils.ResourceIds;

/**
 * 找回方式选择
 * 
 *
 */
public class AGPForgetActivity extends Activity implements
		View.OnClickListener {

	private Button btnForgetReturn;
	private LinearLayout llForgetBackground;
	private LinearLayout llForgetEmail;
	private LinearLayout llForgetMobile;
	private LinearLayout llForgetCustomer;

	/**
	 * These ids are kept so onClick can compare them with v.getId(). They hold 0 until initViews
	 * sets them.
	 */
	private int btnForgetReturnId;
	private int llForgetBackgroundId;
	private int llForgetEmailId;
	private int llForgetMobileId;
	private int llForgetCustomerId;

	/**
	 * Holds -1 until initData runs, and -1 matches no Region ordinal.
	 */
	private int passportPolicy = -1;

	private void closeSelf() {
		finish();
	}

	private void initData() {
		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}

	private void initViews() {
		this.btnForgetReturnId = ResourceIds.getIdId(this, "btn_forget_return");
		this.btnForgetReturn = (Button) findViewById(this.btnForgetReturnId);
		this.btnForgetReturn.setOnClickListener(this);

		this.llForgetBackgroundId = ResourceIds.getIdId(this,
				"ll_forget_background");
		this.llForgetBackground = (LinearLayout) findViewById(this.llForgetBackgroundId);
		if (passportPolicy == Region.kr.ordinal()) {
			this.llForgetBackground.setBackgroundColor(Color
					.parseColor("#e7e7e7"));
		} else {
			this.llForgetBackground.setBackgroundColor(Color
					.parseColor("#e7e7e7"));
		}

		this.llForgetMobileId = ResourceIds.getIdId(this, "ll_forget_mobile");
		this.llForgetMobile = (LinearLayout) findViewById(this.llForgetMobileId);
		this.llForgetMobile.setOnClickListener(this);

		// For China people only!
		if (passportPolicy == Region.cn.ordinal()) {
			this.llForgetMobile.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the mobile row but keeps its space in the layout, so the email and
			// customer rows stay where they are.
			this.llForgetMobile.setVisibility(View.INVISIBLE);
		}

		this.llForgetEmailId = ResourceIds.getIdId(this, "ll_forget_email");
		this.llForgetEmail = (LinearLayout) findViewById(this.llForgetEmailId);
		this.llForgetEmail.setOnClickListener(this);

		this.llForgetCustomerId = ResourceIds.getIdId(this,
				"ll_forget_customer");
		this.llForgetCustomer = (LinearLayout) findViewById(this.llForgetCustomerId);
		this.llForgetCustomer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == this.llForgetMobileId) {
			// Find by mobile
			Intent intentForgetMobile = new Intent(this,
					AGPForgetMobileActivity.class);
			// The next screen opens on top without finishing this one, so backing out of it
			// returns here.
			startActivity(intentForgetMobile);
		} else if (vId == this.llForgetEmailId) {
			// Find by email
			Intent intentForgetEmail = new Intent(this,
					AGPForgetEmailActivity.class);
			startActivity(intentForgetEmail);
		} else if (vId == this.llForgetCustomerId) {
			// Find by customer
			Intent intentForgetCustomer = new Intent(this,
					AGPForgetCustomerActivity.class);
			startActivity(intentForgetCustomer);
		} else if (vId == this.btnForgetReturnId) {
			// Back
			Intent intentAccountLogin = new Intent(this,
					AGPAccountLoginActivity.class);
			// Only finishes this activity, so the screen below it in the back stack shows again.
			closeSelf();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AGPLogger.debug("[AGPForgetActivity][onCreate():START]");
		initData();
		// initData has already set passportPolicy for initViews to read. initViews must follow
		// setContentView because its lookups search this layout.
		setContentView(ResourceIds.getLayoutId(this, "egls_agp_forget_layout"));
		initViews();
		AGPLogger.debug("[AGPForgetActivity][onCreate():END]");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first key-down of a held back key finishes the
		// screen. Returning true consumes that event, so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero for both animations turns off the transition as this screen leaves.
		this.overridePendingTransition(0, 0);
	}
}
