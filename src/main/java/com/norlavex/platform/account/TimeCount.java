/*
 * Runs the resend countdown for either the email or the mobile reset screen, depending on which
 * constructor was used. Each callback hands off to the nested Mobile helper when it exists;
 * otherwise it updates the email activity's send button. Each tick disables the button and shows
 * the remaining whole seconds. onFinish re-enables it with the get-code text.
 */
package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.norlavex.platform.utils.ResourceIds;

class TimeCount extends CountDownTimer {
final AGPForgetEmailActivity activity;
	/**
	 * Each constructor sets exactly one of activity and mobile, and the callbacks test mobile to
	 * choose the target.
	 */
	private final Mobile mobile;
	
	public TimeCount(AGPForgetEmailActivity activity,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.mobile = null;
	}

	public TimeCount(AGPForgetMobileActivity activity,
			long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = null;
		this.mobile = new Mobile(activity);
	}
	
	@Override
	public void onFinish() {
		if (mobile != null) {
			mobile.onFinish();
			return;
		}
		activity.btnForgetemailSend.setClickable(true);
		activity.btnForgetemailSend.setTextColor(Color.parseColor("#E3820E"));
		activity.btnForgetemailSend.setText(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_get_verification_code")));
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		if (mobile != null) {
			mobile.onTick(millisUntilFinished);
			return;
		}
		activity.btnForgetemailSend.setClickable(false);
		activity.btnForgetemailSend.setTextColor(Color.rgb(153, 153, 153));
		// Whole seconds left come from integer division, for example 42500 ms gives 42, placed
		// between the start and end warning strings.
		activity.btnForgetemailSend.setText(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_verification_warning_start"))+millisUntilFinished / 1000+AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_verification_warning_end")));
	}

	/**
	 * Makes the same changes to the send button of AGPForgetMobileActivity, so both screens share
	 * one countdown class.
	 */
	private static final class Mobile {
		final AGPForgetMobileActivity activity;

		Mobile(AGPForgetMobileActivity activity) {
			this.activity = activity;
		}

		public void onFinish() {
			this.activity.btnForgetMobileSend.setClickable(true);
			this.activity.btnForgetMobileSend.setTextColor(Color
					.parseColor("#E3820E"));

			this.activity.btnForgetMobileSend.setText(this.activity.me
					.getString(ResourceIds.getStringId(AGPForgetMobileActivity.me,
							"egls_agp_get_verification_code")));
		}

		public void onTick(long millisUntilFinished) {
			this.activity.btnForgetMobileSend.setClickable(false);
			this.activity.btnForgetMobileSend.setTextColor(Color
					.rgb(153, 153, 153));

			this.activity.btnForgetMobileSend.setText(this.activity.me
					.getString(ResourceIds.getStringId(AGPForgetMobileActivity.me,
							"egls_agp_verification_warning_start"))
					+ millisUntilFinished
					/ 1000L
					+ this.activity.me.getString(ResourceIds.getStringId(
							AGPForgetMobileActivity.me,
							"egls_agp_verification_warning_end")));
		}
	
	}
}
