/*
 * Counts down the resend lock on the activity's get-code button: each tick disables the button and
 * shows the seconds left, and onFinish restores the button and clears isSend.
 */
package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.norlavex.platform.utils.ResourceIds;

/**
 * 倒计时类
 * 
 */
class NewAccountCDT extends CountDownTimer {
	final AGPNewAccountActivity activity;

	public NewAccountCDT(AGPNewAccountActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		// The receiver also calls onFinish directly on a failed send, to restore the button before
		// the timer runs out.
		activity.btnNewAccountGetVerifyCode.setClickable(true);
		activity.btnNewAccountGetVerifyCode.setTextColor(Color.parseColor("#E3820E"));
		activity.btnNewAccountGetVerifyCode.setText(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_get_verification_code")));
		activity.isSend = false;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.btnNewAccountGetVerifyCode.setClickable(false);
		activity.btnNewAccountGetVerifyCode.setTextColor(Color.parseColor("#9c9c9c"));
		// Example: with 42500 ms left, integer division gives 42, which is placed between the
		// start and end strings.
		activity.btnNewAccountGetVerifyCode.setText(new StringBuilder(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_verify_time_leave_start"))).append(millisUntilFinished / 1000).append(AGPNewAccountActivity.me.getString(ResourceIds.getStringId(AGPNewAccountActivity.me, "egls_agp_verify_time_leave_end"))).toString());
	}
}
