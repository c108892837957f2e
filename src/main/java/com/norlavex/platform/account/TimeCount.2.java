package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.norlavex.platform.utils.ResourceIds;

/**
 * Resend countdown shown on the Send button. The button is locked while the timer ticks and
 * unlocked again when it finishes.
 */
class TimeCount extends CountDownTimer {
	final AGPForgetMobileActivity activity;

	public TimeCount(AGPForgetMobileActivity paramAGPForgetMobileActivity,
			long paramLong1, long paramLong2) {
		super(paramLong1, paramLong2);
		this.activity = paramAGPForgetMobileActivity;
	}

	public void onFinish() {
		this.activity.btnForgetMobileSend.setClickable(true);
		this.activity.btnForgetMobileSend.setTextColor(Color
				.parseColor("#E3820E"));

		this.activity.btnForgetMobileSend.setText(this.activity.me
				.getString(ResourceIds.getStringId(AGPForgetMobileActivity.me,
						"egls_agp_get_verification_code")));
	}

	public void onTick(long paramLong) {
		this.activity.btnForgetMobileSend.setClickable(false);
		this.activity.btnForgetMobileSend.setTextColor(Color
				.rgb(153, 153, 153));

		this.activity.btnForgetMobileSend.setText(this.activity.me
				.getString(ResourceIds.getStringId(AGPForgetMobileActivity.me,
						"egls_agp_verification_warning_start"))
				+ paramLong
				/ 1000L
				+ this.activity.me.getString(ResourceIds.getStringId(
						AGPForgetMobileActivity.me,
						"egls_agp_verification_warning_end")));
	}
}
