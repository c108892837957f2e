/*
 * Changes the progress-dot drawable for the current stage whenever the shared input field's text
 * changes, reading the activity's stage flags. In the finished stage neither flag is set and
 * nothing changes; the other two callbacks are empty.
 */
package com.norlavex.platform.usercenter;

import android.text.Editable;
import android.text.TextWatcher;

import com.norlavex.platform.utils.ResourceIds;

class BindEmailWatcher implements TextWatcher {

	final AGPBindEmailActivity activity;
	
	BindEmailWatcher(AGPBindEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable edt) {
		
		if(activity.isInputMail){
			activity.ivBindEmailInputDot.setBackgroundResource(ResourceIds.getDrawableId(
	                activity.getApplicationContext(),"kr_16"));
		}else if(activity.isInputVerification){
			activity.ivBindEmailVerifyDot.setBackgroundResource(ResourceIds.getDrawableId(
	                activity.getApplicationContext(),"kr_16"));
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
