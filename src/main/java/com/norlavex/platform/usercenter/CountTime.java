package com.norlavex.platform.usercenter;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.norlavex.platform.utils.ResourceIds;

class CountTime extends CountDownTimer {
	final AGPBindEmailActivity activity;
	
	public CountTime(AGPBindEmailActivity acitity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = acitity;
	}

	@Override
	public void onFinish() {
		activity.btnBindEmailSend.setClickable(true);
		activity.btnBindEmailSend.setTextColor(Color.parseColor("#E3820E"));
		activity.btnBindEmailSend.setText(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_get_verification_code")));
		
		activity.isSendSuccess = false;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.btnBindEmailSend.setClickable(false);
		activity.btnBindEmailSend.setTextColor(Color.rgb(153, 153, 153));
		activity.btnBindEmailSend.setText(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_verification_warning_start")) + millisUntilFinished / 1000 + 
				AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_verification_warning_end")));
	}
}
