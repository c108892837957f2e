/*
 * Shows customer service contact details and turns taps on them into outgoing actions. The phone
 * icon or text opens the dialer with the displayed number. The email icon or text opens a mail
 * composer addressed to the displayed address, with a subject and body taken from string
 * resources. The phone row is shown only when the passport policy from the account store equals
 * the cn ordinal; otherwise it is removed from the layout. onCreate runs initData, then
 * setContentView, then initViews, because initViews needs both the policy and the inflated views.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.utils.ResourceIds;

/**
 *
 * 找回客服
 *
 */
public class AGPForgetCustomerActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout llForgetCustomerPhone;
	private LinearLayout llForgetCustomerBackground;
	private ImageView ivForgetCustomerEmail;
	private ImageView ivForgetCustomerPhone;
	private Button btnForgetcustomerReturn;

	private TextView tvForgetCustomerPhone;
	private TextView tvForgetCustomerEmail;

	private int llForgetCustomerPhoneId;
	private int llForgetCustomerBackgroundId;
	private int ivForgetCustomerEmailId;
	private int ivForgetCustomerPhoneId;
	private int tvForgetCustomerPhoneId;
	private int tvForgetCustomerEmailId;
	private int btnForgetcustomerReturnId;

	/**
	 * Set to this activity in initData, and used in onClick to look up the email string resources.
	 */
	private Activity me = null;

	private int passportPolicy = -1;

	private void closeSelf() {
		finish();
	}

	private void initData() {
		me = this;
		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}

	private void initViews() {
		this.llForgetCustomerBackgroundId = ResourceIds.getIdId(this,
				"ll_forgetcustomer_background");
		this.llForgetCustomerBackground = (LinearLayout) findViewById(this.llForgetCustomerBackgroundId);
		if (passportPolicy == Region.kr.ordinal()) {
			this.llForgetCustomerBackground.setBackgroundColor(Color
					.parseColor("#e7e7e7"));
		} else {
			this.llForgetCustomerBackground.setBackgroundColor(Color
					.parseColor("#e7e7e7"));
		}

		this.btnForgetcustomerReturnId = ResourceIds.getIdId(this,
				"btn_forgetcustomer_return");
		this.btnForgetcustomerReturn = (Button) findViewById(this.btnForgetcustomerReturnId);
		this.btnForgetcustomerReturn.setOnClickListener(this);

		this.ivForgetCustomerPhoneId = ResourceIds.getIdId(this,
				"iv_forgetcustomer_phone");
		this.ivForgetCustomerPhone = (ImageView) findViewById(this.ivForgetCustomerPhoneId);
		this.ivForgetCustomerPhone.setOnClickListener(this);

		this.ivForgetCustomerEmailId = ResourceIds.getIdId(this,
				"iv_forgetcustomer_email");
		this.ivForgetCustomerEmail = (ImageView) findViewById(this.ivForgetCustomerEmailId);
		this.ivForgetCustomerEmail.setOnClickListener(this);

		this.tvForgetCustomerPhoneId = ResourceIds.getIdId(this,
				"tv_forgetcustomer_phone");
		this.tvForgetCustomerPhone = (TextView) findViewById(this.tvForgetCustomerPhoneId);
		this.tvForgetCustomerPhone.setOnClickListener(this);

		this.tvForgetCustomerEmailId = ResourceIds.getIdId(this,
				"tv_forgetcustomer_email");
		this.tvForgetCustomerEmail = (TextView) findViewById(this.tvForgetCustomerEmailId);
		this.tvForgetCustomerEmail.setOnClickListener(this);

		this.llForgetCustomerPhoneId = ResourceIds.getIdId(this,
				"ll_forgetcustomer_phone");
		this.llForgetCustomerPhone = (LinearLayout) findViewById(this.llForgetCustomerPhoneId);

		// For China people only!
		if (passportPolicy == Region.cn.ordinal()) {
			this.llForgetCustomerPhone.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the row and its space from the layout, so the email row moves up.
			this.llForgetCustomerPhone.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == this.btnForgetcustomerReturnId) {
			finish();
		} else if (vId == this.ivForgetCustomerPhoneId
				|| vId == this.tvForgetCustomerPhoneId) {
			try {
				// ACTION_DIAL only puts the number into the dialer, and the user still has to
				// place the call.
				Intent intentPhone = new Intent(Intent.ACTION_DIAL);
				// The number is read from the TextView at tap time, so whatever the layout shows
				// is dialed. For example, a text of 12345 gives the URI tel:12345.
				Uri data = Uri.parse("tel:"
						+ this.tvForgetCustomerPhone.getText().toString());
				intentPhone.setData(data);
				// resolveActivity returns null when no installed app handles the intent. In that
				// case the tap does nothing instead of reaching startActivity.
				if (intentPhone.resolveActivity(getPackageManager()) != null) {
					startActivity(intentPhone);
				}
			} catch (Exception ex) {
				// Any failure here is printed and the tap is dropped, and the screen stays open.
				ex.printStackTrace();
			}
		} else if (vId == this.ivForgetCustomerEmailId
				|| vId == this.tvForgetCustomerEmailId) {
			try {
				// ACTION_SENDTO with a mailto: URI limits the candidate apps to those that handle
				// email addresses.
				Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
				intentEmail.setData(Uri.parse("mailto:"
						+ this.tvForgetCustomerEmail.getText().toString()));
				// Subject and body are looked up by resource name through ResourceIds. getString
				// then returns the variant for the current locale configuration.
				intentEmail.putExtra(
						Intent.EXTRA_SUBJECT,
						me.getString(ResourceIds.getStringId(me,
								"egls_agp_customer_email_subject")));
				intentEmail.putExtra(
						Intent.EXTRA_TEXT,
						me.getString(ResourceIds.getStringId(me,
								"egls_agp_customer_email_text")));
				// This branch has no resolveActivity check, so on a device with no mail app
				// startActivity throws and the catch below handles it.
				startActivity(intentEmail);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AGPLogger.debug("[AGPForgetCustomerActivity][onCreate():START]");
		initData();
		setContentView(ResourceIds.getLayoutId(this,
				"egls_agp_forgetcustomer_layout"));
		initViews();
		AGPLogger.debug("[AGPForgetCustomerActivity][onCreate():END]");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero for both animations turns off the transition as this screen leaves.
		this.overridePendingTransition(0, 0);
	}
}
