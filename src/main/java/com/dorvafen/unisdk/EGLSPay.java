/*
 * Pay plugin that passes its constructor activity and each PayParams to the EGLSSDK singleton's
 * pay.
 */
package com.dorvafen.unisdk;

import android.app.Activity;

public class EGLSPay implements IPay {
	
	private Activity context;
	
	public EGLSPay(Activity context) {
		this.context = context;
	}

	public void pay(PayParams data) {
		EGLSSDK.getInstance().pay(context, data);
	}

}
