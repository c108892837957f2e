package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.norlavex.platform.utils.ResourceIds;

/**
 * Cooldown for the Send button. It keeps the button unclickable while ticking and shows the
 * seconds left.
 */
class TimeCount extends CountDownTimer {
final AGPForgetEmailActivity activity;
	
	public TimeCount(AGPForgetEmailActivity activity,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}
	
	@Override
	public void onFinish() {
		// Makes the button clickable again and restores its label once the countdown ends.
		activity.btnForgetemailSend.setClickable(true);
		activity.btnForgetemailSend.setTextColor(Color.parseColor("#E3820E"));
		activity.btnForgetemailSend.setText(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_get_verification_code")));
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		activity.btnForgetemailSend.setClickable(false);
		activity.btnForgetemailSend.setTextColor(Color.rgb(153, 153, 153));
		// Integer division rounds down. For example, 59800 ms remaining shows 59.
		activity.btnForgetemailSend.setText(AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_verification_warning_start"))+millisUntilFinished / 1000+AGPForgetEmailActivity.me.getString(ResourceIds.getStringId(AGPForgetEmailActivity.me, "egls_agp_verification_warning_end")));
	}
	
}
