/*
 * Updates the current step's dot drawable whenever the shared input field's text changes. Which
 * dot it updates depends on the activity's flags at that moment, so the activity's own setText
 * calls trigger it as well.
 */
package com.norlavex.platform.usercenter;

import android.text.Editable;
import android.text.TextWatcher;

import com.norlavex.platform.utils.ResourceIds;

/**
 * 专门修改样式用，无通讯
 *
 */
class BindMobileTextWatcher implements TextWatcher {
	/**
	 * 当前正在进行的Activity
	 */
	private final AGPBindMobileActivity activity;

	/**
	 * 构造器
	 * 
	 * @param activity
	 *            手机绑定界面
	 */
	BindMobileTextWatcher(AGPBindMobileActivity activity) {

		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {

		if (activity.isInputPhone) {
			activity.ivBindMobileInputDot.setBackgroundResource(ResourceIds
					.getDrawableId(activity.getApplicationContext(), "kr_16"));
		} else if (activity.isInputVerification) {
			activity.ivBindMobileVerifyDot.setBackgroundResource(ResourceIds
					.getDrawableId(activity.getApplicationContext(), "kr_16"));
		}
	}

	/**
	 * Only afterTextChanged does any work; TextWatcher requires these two callbacks, and they are
	 * left empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {

	}

}
