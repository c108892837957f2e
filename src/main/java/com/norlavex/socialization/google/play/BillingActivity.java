/*
 * Runs one Google Play purchase described by its intent extras and returns the outcome to the
 * activity that started it. onCreate reads the extras and starts the purchase flow through
 * BillingService's IabHelper; if setup has not finished, it runs setup first. When the purchase
 * finishes, the developer payload must equal the given orderId before the purchase is consumed.
 * When consumption succeeds, the purchase is stored in the GooglePlay table through IabDBManager,
 * its fields go back in a result bundle, and the activity finishes. The isPurchasing and
 * isConsumeFinished flags decide whether the back key may close the activity while this runs.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSResUtil;

public class BillingActivity extends Activity {
	/**
	 * These are the result codes seen by the caller: 0 comes with an intent holding the purchase
	 * fields, and 1 is set on every failure path.
	 */
	private static final int BILLING_RESULT_OK = 0;
	private static final int BILLING_RESULT_ERROR = 1;
	
	private String appId = null;
	private String payKey = null;
    private String currentSku = null;
    private String currentOrderId = null;
    /**
     * This holds the activity for the anonymous listeners, which pass it to showErrorCode and
     * IabDBManager.
     */
    private Activity me = null;
    /**
     * The value stays -1 when the intent carries no requestCode extra, and that sends onCreate
     * down the setup path.
     */
    private int currentRequestCode = -1;
    /**
     * isPurchasing becomes true only once consumption is about to start; isConsumeFinished is set
     * on every path that ends the activity after a listener fires.
     */
    private boolean isPurchasing = false;
    private boolean isConsumeFinished = false;
    
    /**
     * The payload must equal the orderId from the intent; a null payload always fails.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String developerPayload = p.getDeveloperPayload();

        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():START]");
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():responsePayload = "+developerPayload+"]");
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():currentOrderId = "+currentOrderId+"]");
        AGSDebugUtil.logPrint("[BillingActivity][verifyDeveloperPayload():END]");
        
        return ((developerPayload!=null) && developerPayload.equals(currentOrderId)); 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // The fast path launches at once when a request code was supplied and setup is done;
        // otherwise startSetup runs and the flow is launched from its listener.
        if(currentRequestCode>-1 && BillingService.getInstance().getIabHelper().getSetupDone()){
            try {
				BillingService.getInstance().getIabHelper().launchPurchaseFlow(this,currentSku, currentRequestCode,mPurchaseFinishedListener,currentOrderId);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
				// When another async operation is running, this shows BA001 and leaves the
				// activity open without setting a result.
				AGSDebugUtil.showErrorCode(this, "BA001");
			}
        }else{
            if(BillingService.getInstance().getIabHelper()!=null){
            	BillingService.getInstance().getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener(){
                    public void onIabSetupFinished(IabResult result){
                        // If setup fails, the activity ends with the error result and shows BA002.
                        if (!result.isSuccess()){
                        	setResult(BILLING_RESULT_ERROR);
                			isConsumeFinished = true;
                			AGSDebugUtil.showErrorCode(me, "BA002");
                			finish();
                        }else{
	                        try {
								BillingService.getInstance().getIabHelper().launchPurchaseFlow(BillingActivity.this,currentSku, currentRequestCode,mPurchaseFinishedListener,currentOrderId);
							} catch (IabHelper.IabAsyncInProgressException e) {
								e.printStackTrace();
								AGSDebugUtil.showErrorCode(me, "BA001");
							}
                        }
                    }
                });
            }
        }
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
        	AGSDebugUtil.logPrint("[BillingActivity][onIabPurchaseFinished():START]");
            
        	// A failed purchase ends with the error result and, unlike the other failure paths,
        	// shows no code.
        	if(result.isFailure()){
        		setResult(BILLING_RESULT_ERROR);
        		isConsumeFinished = true;
            	finish();
            }else if(!verifyDeveloperPayload(purchase)){
            	setResult(BILLING_RESULT_ERROR);
            	isConsumeFinished = true;
            	AGSDebugUtil.showErrorCode(me, "BA004");
            	finish();
            }else{
            	 // Consumption starts only when the returned SKU matches the requested one;
            	 // isPurchasing is set before consumeAsync so the back key is held until the
            	 // consume listener finishes.
            	 if(purchase != null && purchase.getSku().equals(currentSku)){
                 	isPurchasing = true;
                     try {
         				BillingService.getInstance().getIabHelper().consumeAsync(purchase,mConsumeFinishedListener);
         			} catch (IabHelper.IabAsyncInProgressException e) {
         				e.printStackTrace();
         				AGSDebugUtil.showErrorCode(me, "BA005");
         			}
                 }
            	 
                 AGSDebugUtil.logPrint("[BillingActivity][onIabPurchaseFinished():END]");
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =new IabHelper.OnConsumeFinishedListener(){
        @Override
        public void onConsumeFinished(Purchase purchase,IabResult result){
        	AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():START]");
        	// The stored and returned purchaseTime is the device clock in milliseconds at consume
        	// time, as a decimal string, not a time taken from the purchase.
        	String purchaseTime = String.valueOf(System.currentTimeMillis());
        	
        	AGSDebugUtil.logPrint("purchaseTime = " + purchaseTime);
        	
            if(purchase==null){
            	setResult(BILLING_RESULT_ERROR);
        		isConsumeFinished = true;
        		AGSDebugUtil.showErrorCode(me, "BA006");
        		finish();
            }else if(purchase.getPurchaseState()!=0){
            	setResult(BILLING_RESULT_ERROR);
        		isConsumeFinished = true;
        		AGSDebugUtil.showErrorCode(me, "BA007");
        		finish();
            }else{
            	if(result.isSuccess()){
            		try {
            			String signature = purchase.getSignature();
            			String data = purchase.getOriginalJson();
            			String orderId = purchase.getOrderId();
            			String extra_1 = purchase.getDeveloperPayload();
            			
            			AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():REPLACE DATA START]");
            			
            			// replace keys on extra_1, which holds the developer payload, so a second
            			// record with the same payload overwrites the first.
            			IabDBManager iabDBManager = new IabDBManager(me);
            			ContentValues values = new ContentValues();
            			values.put("appId", appId);
            			values.put("orderId", orderId);
            			values.put("signature", signature);
            			values.put("data", data);
            			values.put("purchaseTime", purchaseTime);
            			values.put("extra_1", extra_1);
            			iabDBManager.tableReplace("GooglePlay", null, values);
            			iabDBManager.closeDB();
            			
            			AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():REPLACE DATA END]");
            			
            			// The caller receives status "success" together with orderId, signature,
            			// the original JSON and purchaseTime.
            			Intent intent = new Intent(); 
                		Bundle bundle = new Bundle(); 
                		bundle.putString("status", "success");
                		bundle.putString("orderId",orderId);
                		bundle.putString("signature",signature);
                		bundle.putString("data",data);
                		
                		System.out.println("BillingActivity:data = "+data);
                		
                		bundle.putString("purchaseTime", purchaseTime);
                		intent.putExtras(bundle);
                		
                		setResult(BILLING_RESULT_OK,intent);
            			
            			isConsumeFinished = true;
            			
            			AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():END]");
            			
            			finish();
            		} catch (Exception e){
            			AGSDebugUtil.logPrint("[BillingActivity][onConsumeFinished():REPLACE DATA ERROR]");
            			e.printStackTrace();
            			setResult(BILLING_RESULT_ERROR);
                		isConsumeFinished = true;
                		AGSDebugUtil.showErrorCode(me, "BA008");
                		finish();
            		}
            	}else{
            		setResult(BILLING_RESULT_ERROR);
            		isConsumeFinished = true;
            		AGSDebugUtil.showErrorCode(me, "BA009");
            		finish();
            	}
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	AGSDebugUtil.logPrint("[BillingActivity][onActivityResult():START]");
        // IabHelper sees the result first, because the purchase flow completes only through
        // handleActivityResult; results it does not handle go to the default implementation.
        if (!BillingService.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        AGSDebugUtil.logPrint("[BillingActivity][onActivityResult():END]");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():START]");
    	// The back key is caught only while a purchase is being consumed: before consumption ends
    	// it shows a toast and swallows the key, and afterwards it finishes the activity. In all
    	// other cases the default handling applies.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		if(isPurchasing){
    			if(!isConsumeFinished){
    				// The toast text is looked up by resource name through AGSResUtil.
    				int resultId = AGSResUtil.getStringId(this, "egls_agg_submitting_data");
    				String submitting_data = this.getString(resultId);
    				submitting_data = submitting_data + "";
            	
                    Toast.makeText(getApplicationContext(), submitting_data, Toast.LENGTH_SHORT).show();
                    
                    AGSDebugUtil.logPrint("isConsumeFinished = " + isConsumeFinished);
                    
                    AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():END]");
            	}else{
            		AGSDebugUtil.logPrint("isConsumeFinished = " + isConsumeFinished);
                    
                    AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():END]");
            		this.finish();
            	}
            	return true;
    		}
    	}
    	
    	AGSDebugUtil.logPrint("[BillingActivity][onKeyDown():END]");
    	return super.onKeyDown(keyCode, event);
    }
    
    
    private void initData(){
    	AGSDebugUtil.logPrint("[BillingActivity][initData():START]");
    	
        me = this;
        Intent intent = getIntent();
        currentSku = intent.getStringExtra("sku");
        AGSDebugUtil.logPrint("currentSku = " + currentSku);
        currentOrderId = intent.getStringExtra("orderId");
        AGSDebugUtil.logPrint("currentOrderId = " + currentOrderId);
        appId = intent.getStringExtra("appId");
        AGSDebugUtil.logPrint("appId = " + appId);
        payKey = intent.getStringExtra("payKey");
        // Only whether payKey is present is logged, never its value.
        AGSDebugUtil.logPrint("payKey = " + (payKey == null ? "null" : "***"));
        currentRequestCode = intent.getIntExtra("requestCode",-1);
        AGSDebugUtil.logPrint("currentRequestCode = " + currentRequestCode);
        
        AGSDebugUtil.logPrint("[GoogleIAB][initData():END]");
    }
}
