/*
 * Updates the step-indicator dot whenever the shared input field changes. It picks dot 1 or dot 2
 * from the activity's step flags and leaves both unchanged once neither flag is set.
 */
package com.norlavex.platform.account;

import android.text.Editable;
import android.text.TextWatcher;

import com.norlavex.platform.utils.ResourceIds;

class EmailInputWatcher implements TextWatcher{
	final AGPForgetEmailActivity activity;
	
	EmailInputWatcher(AGPForgetEmailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		// isInputEmail is checked first, so the step-1 dot wins if both flags were ever true.
		if (activity.isInputEmail)
		{
			activity.ivForgetEmailDot1.setBackgroundResource(ResourceIds.getDrawableId(activity.getApplicationContext(), "kr_16"));
		}else if (activity.isInputVerification)
		{
			activity.ivForgetEmailDot2.setBackgroundResource(ResourceIds.getDrawableId(activity.getApplicationContext(), "kr_16"));
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
	
}
