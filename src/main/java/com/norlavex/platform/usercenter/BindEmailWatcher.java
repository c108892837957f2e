package com.norlavex.platform.usercenter;

import android.text.Editable;
import android.text.TextWatcher;

import com.norlavex.platform.utils.ResourceIds;

class BindEmailWatcher implements TextWatcher {

	final AGPBindEmailActivity activity;
	
	BindEmailWatcher(AGPBindEmailActivity aGPBindEmailActivity) {
		activity = aGPBindEmailActivity;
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
	public void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {

	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		
	}

}
