/*
 * Receives the app's internal broadcast after each native passport request and applies the outcome
 * to the binding screen. If the intent's stateCode is 0 or 2, it shows a lost-connection toast.
 * For any other value, the request type and result code are read from NativeManager rather than
 * from the intent, and compared with ApiRequest and ResultCode ordinals. A send-code response
 * starts the resend countdown. A bind response moves the screen to its finished state, and a
 * successful bind also writes the number into the local database for the most recent account. It
 * relies on AGPBindMobileActivity.me being set and on the activity's views and timer already
 * existing.
 */
package com.norlavex.platform.usercenter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * 手机绑定消息分发器
 * 
 */
class BindMobileReceiver extends BroadcastReceiver {
	/**
	 * 当前界面
	 */
	private final AGPBindMobileActivity activity;

	/**
	 * 构造器
	 * 
	 * @param activity
	 *            手机绑定界面
	 */
	BindMobileReceiver(AGPBindMobileActivity activity) {

		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		AGPLogger.debug("[BindMobileReceiver][onReceive():START]");
		// A missing extra defaults to 0, which falls into the lost-connection branch.
		int stateCode = intent.getIntExtra("stateCode", 0);
		AGPDebugUtil.printInfo("stateCode = " + stateCode);
		if ((stateCode == 2)
				|| (stateCode == 0)) {
			// 超时了或者断开链接了
			Toast.makeText(
					AGPBindMobileActivity.me,
					AGPBindMobileActivity.me.getString(ResourceIds.getStringId(
							AGPBindMobileActivity.me, "egls_agp_lost_connection")),
					Toast.LENGTH_LONG).show();
		} else {
			// The intent carries only the state; which request finished is read from NativeManager
			// and compared with ApiRequest ordinals.
			int requestType = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestType);
			/**
			 * 发送验证码返回代码
			 */
			if (requestType == ApiRequest.sendMobileAuthCode.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == ResultCode.SUCCESS.ordinal()) {

					activity.isSendSuccess = true;
					// The timer was created in onCreate, so this assumes onCreate has completed.
					activity.time.start();
					AGPDebugUtil.printInfo(AGPBindMobileActivity.me.getString(ResourceIds
							.getStringId(AGPBindMobileActivity.me,
									"egls_agp_get_success_email_verification_code")));
				} else {
					activity.isSendSuccess = true;
					activity.time.start();
					Toast.makeText(AGPBindMobileActivity.me,
							NativeManager.getPassportMessage(), Toast.LENGTH_SHORT)
							.show();
				}

				/***
				 * 绑定手机返回代码
				 */
			} else if (requestType == ApiRequest.bindMobile.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == ResultCode.SUCCESS.ordinal()) {
					// 绑定成功
					AGPDebugUtil.printInfo(AGPBindMobileActivity.me.getString(ResourceIds
							.getStringId(AGPBindMobileActivity.me, "egls_agp_bind_success")));

					// Moves the screen to the finish step: second progress bar, finish icon and
					// label are restyled, the input row and the back and send buttons are hidden,
					// and Next is relabelled.
					activity.ivBindMobileProgress2.setBackgroundColor(Color
							.parseColor("#E3820E"));
					activity.ivBindMobileFinish.setBackgroundResource(ResourceIds
							.getDrawableId(AGPBindMobileActivity.me, "kr_12"));
					activity.tvBindMobileFinish.setTextColor(Color.rgb(0xe3,
							0x7e, 0x0c));
					activity.tvBindMobileTip.setVisibility(View.VISIBLE);
					activity.etBindMobileInput.setVisibility(View.INVISIBLE);
					activity.etBindMobileInput.setClickable(false);
					activity.btnBindMobileBack.setVisibility(View.INVISIBLE);
					activity.btnBindMobileBack.setClickable(false);
					activity.btnBindMobileSend.setVisibility(View.INVISIBLE);
					activity.llBindMobileInput.setVisibility(View.INVISIBLE);
					activity.btnBindMobileNext.setText(AGPBindMobileActivity.me
							.getString(ResourceIds.getStringId(
									AGPBindMobileActivity.me, "egls_agp_finish")));
					activity.ivBindMobileFinishDot
							.setBackgroundResource(ResourceIds
									.getDrawableId(activity
											.getApplicationContext(), "kr_16"));

					// 更新数据库中账号绑定的手机
					// 取得管理类对象
					AgpDatabaseManager mgr = new AgpDatabaseManager(
							AGPBindMobileActivity.me);
					// 获取最近的账号信息
					Cursor csPlayer = mgr.queryPlayerWithLast();
					String account = null;// 账号
					if (csPlayer != null && csPlayer.moveToFirst()) {
						// 获取账号信息
						account = csPlayer.getString(csPlayer
								.getColumnIndex("egls_account"));
					}
					if (account != null) {
						AccountInfo accountInfo = new AccountInfo();
						// 修改账号的手机绑定
						accountInfo.setAccountMobile(activity.bindMobile);
						// 封装账号数据
						ContentValues extras = new ContentValues();
						// The bound number is written to column extra_1 of the row selected
						// through "egls_account" with the account value.
						extras.put("extra_1",
								accountInfo.getAccountMobile());
						// 数据库更新
						mgr.tableUpdate(extras,
								"egls_account",
								new String[] { account });
					}
					// The cursor is closed whether or not a row was found, and then the manager is
					// closed.
					if (null != csPlayer) {
						csPlayer.close();
					}
					// 数据库关闭
					mgr.close();

					// With these flags set, the next press of Next takes the isComplete branch in
					// onClick and finishes with BindMobileSuccess.
					activity.isInputVerification = false;
					activity.isComplete = true;
				} else {
					// 绑定失败
					activity.ivBindMobileProgress2.setBackgroundColor(Color
							.parseColor("#E3820E"));
					activity.ivBindMobileFinish.setBackgroundResource(ResourceIds
							.getDrawableId(AGPBindMobileActivity.me, "kr_12"));
					activity.tvBindMobileFinish.setTextColor(Color.rgb(0xe3,
							0x7e, 0x0c));
					activity.tvBindMobileTip.setVisibility(View.VISIBLE);
					activity.etBindMobileInput.setVisibility(View.INVISIBLE);
					activity.etBindMobileInput.setClickable(false);
					activity.btnBindMobileBack.setVisibility(View.INVISIBLE);
					activity.btnBindMobileBack.setClickable(false);
					activity.btnBindMobileSend.setVisibility(View.INVISIBLE);
					activity.llBindMobileInput.setVisibility(View.INVISIBLE);
					activity.btnBindMobileNext.setText(AGPBindMobileActivity.me
							.getString(ResourceIds.getStringId(
									AGPBindMobileActivity.me, "egls_agp_finish")));
					activity.ivBindMobileFinishDot
							.setBackgroundResource(ResourceIds
									.getDrawableId(activity
											.getApplicationContext(), "kr_16"));
					activity.isInputVerification = false;
					activity.isComplete = true;

					// The toast shows the message text the native layer returned for this
					// response.
					Toast.makeText(AGPBindMobileActivity.me,
							NativeManager.getPassportMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
		AGPLogger.debug("[BindMobileReceiver][onReceive():END]");
	}

}
