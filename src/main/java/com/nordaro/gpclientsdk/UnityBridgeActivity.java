/*
 * Launches SdkActivity with a token and coid passed in from game code, and forwards its JSON
 * result into the UnityPlayer scene. onInvokeSDK builds its intent from mContext, which onCreate
 * sets, and results come back through onActivityResult.
 */
package com.nordaro.gpclientsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityBridgeActivity extends UnityPlayerActivity {
	Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("UnityTestActivity", "onResume BEGIN");   
	}
	
	public void onInvokeSDK( String TOKEN , String COID){
		Log.i("UnityTestActivity", "onInvokeSDK BEGIN token= " + TOKEN + " coid = " + COID);   
		Intent SDKIntent = new Intent(mContext,SdkActivity.class);
		SDKIntent.putExtra("TOKEN", TOKEN);
		SDKIntent.putExtra("COID", COID);
		// Request code 1 is never checked on return, because onActivityResult filters by result
		// code only.
		startActivityForResult(SDKIntent, 1);
	}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if(resultCode ==1)  
        {           
           String sdkResult = data.getStringExtra("SDKRESULT");
           Log.i("ActivityResult", "SDKRESULT = " + sdkResult);
    	   // Calls the method getSdkMessage on the game object named "Main Camera", passing the
    	   // JSON string built by SdkActivity.codeResult.
    	   UnityPlayer.UnitySendMessage("Main Camera", "getSdkMessage", sdkResult);          
        }  
          
    } 
    
}
