/*
 * Starts SdkActivity for a payment, passing the given COID and TOKEN as extras under request code
 * 1, and turns the result into a report on AGSHelper.onAGSDataSubmitCallback. The host activity
 * must call onActivityResult here so that the report is sent. Outcomes are reported as
 * AGSOperationCode ordinals with a null second argument.
 */
package com.norlavex.socialization.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.nordaro.gpclientsdk.SdkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GashService {
	private static GashService instance;
	
	private GashService(){
	}
	
	public static synchronized GashService getInstance(){
    	if(instance == null){
    		instance = new GashService();
    	}
    	return instance;
    }
	
	public void init(){
	}
	
	/*
	 * 此函数应放置于activity中的onActivityResult(int requestCode, int resultCode, Intent data)函数中
	 */
	public void onActivityResult(Activity activity,int requestCode,int resultCode,Intent data){
		// Only request code 1 together with result code 1 is parsed. Any other pair, a JSON parse
		// error or an RCODE other than "0000" falls through to the SubmitFailed report; for
		// example, RCODE "0001" reports failure.
		if (requestCode == 1 && 1 == resultCode) {
			String result = data.getStringExtra("SDKRESULT");
			AGSDebugUtil.logPrint("sdkResult = " + result);
			
			try {
				JSONObject payInfoJsonObject = new JSONObject(result);
				// A missing RCODE defaults to "", which fails the "0000" check.
				String payRCode = payInfoJsonObject.optString("RCODE","");
				// Success requires the page's RCODE "0000"; it reports SubmitSuccess and returns
				// before the failure report below.
				if("0000".equals(payRCode)){
					
					if(AGSHelper.onAGSDataSubmitCallback!=null){
						AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), null);//submit successfully;
					}
					return;
			    }
			} catch (JSONException e) {
				 e.printStackTrace();
			}
			
		}
		
		if(AGSHelper.onAGSDataSubmitCallback!=null){
			AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
		}
	}
	
	public void pay(Activity activity,String coid,String token){
		Intent intent = new Intent(activity, SdkActivity.class);
		intent.putExtra("COID", coid);
		intent.putExtra("TOKEN", token);
		// Request code 1 here must match the check in onActivityResult, or the result is never
		// read as a success.
		activity.startActivityForResult(intent, 1);
	}
}
