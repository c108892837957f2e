/*
 * Drives the resend countdown for both the email and the mobile binding screens. Which screen it
 * serves depends on the constructor used: for the mobile screen, onTick and onFinish forward to
 * Mobile; otherwise they update the email screen's send button. Each tick disables the button and
 * shows the seconds left. Finishing re-enables the button and clears isSendSuccess.
 */
package com.norlavex.platform.usercenter;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.norlavex.platform.utils.ResourceIds;

class CountTime extends CountDownTimer {
	final AGPBindEmailActivity activity;
	/**
	 * Each constructor sets exactly one of activity and mobile to a non-null value, and that
	 * choice selects the branch in both callbacks.
	 */
	private final Mobile mobile;
	
	public CountTime(AGPBindEmailActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.mobile = null;
	}

	/**
	 * @param millisInFuture
	 *            剩余时间
	 * @param countDownInterval
	 *            时间间隔
	 */
	public CountTime(AGPBindMobileActivity activity, long millisInFuture,
			long countDownInterval) {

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
		activity.btnBindEmailSend.setClickable(true);
		activity.btnBindEmailSend.setTextColor(Color.parseColor("#E3820E"));
		activity.btnBindEmailSend.setText(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_get_verification_code")));
		
		// Clearing this means the next move into the email code stage sends a new code
		// automatically.
		activity.isSendSuccess = false;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mobile != null) {
			mobile.onTick(millisUntilFinished);
			return;
		}
		activity.btnBindEmailSend.setClickable(false);
		activity.btnBindEmailSend.setTextColor(Color.rgb(153, 153, 153));
		// The remaining time is whole seconds by integer division, so 59500 ms shows as 59.
		activity.btnBindEmailSend.setText(AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_verification_warning_start")) + millisUntilFinished / 1000 + 
				AGPBindEmailActivity.me.getString(ResourceIds.getStringId(AGPBindEmailActivity.me, "egls_agp_verification_warning_end")));
	}

	/**
	 * 重发验证码的倒计时
	 * 
	 */
	private static final class Mobile {
		/**
		 * 当前的界面
		 */
		private final AGPBindMobileActivity activity;

		Mobile(AGPBindMobileActivity activity) {
			this.activity = activity;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.CountDownTimer#onFinish()
		 */
		public void onFinish() {

			activity.btnBindMobileSend.setClickable(true);
			activity.btnBindMobileSend.setTextColor(Color.parseColor("#E3820E"));
			activity.btnBindMobileSend.setText(AGPBindMobileActivity.me.getString(ResourceIds
					.getStringId(AGPBindMobileActivity.me,
							"egls_agp_get_verification_code")));
			// Clears the mobile screen's send flag, mirroring the email branch.
			activity.isSendSuccess = false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.CountDownTimer#onTick(long)
		 */
		public void onTick(long millisUntilFinished) {

			activity.btnBindMobileSend.setClickable(false);
			// 0x99 equals 153, the same grey the email branch uses for the disabled button.
			activity.btnBindMobileSend.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			activity.btnBindMobileSend.setText(AGPBindMobileActivity.me
					.getString(
							ResourceIds.getStringId(AGPBindMobileActivity.me,
									"egls_agp_verification_warning_start"))
					+ millisUntilFinished
					/ 1000
					+ AGPBindMobileActivity.me.getString(ResourceIds.getStringId(
							AGPBindMobileActivity.me, "egls_agp_verification_warning_end")));
		}
	
	}
}
