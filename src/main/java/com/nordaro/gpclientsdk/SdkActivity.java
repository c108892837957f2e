/*
 * Shows a full-screen WebView that POSTs the TOKEN and COID extras to a pay page and hands a JSON
 * result back to the caller. The page talks back through two JavaScript bridges. GPSDKInit stores
 * interim result fields on the activity, while GPSDK delivers a final result and finishes at once.
 * The close button instead finishes with whatever interim fields were stored. Both paths end in
 * codeResult, which sets result code 1 with a SDKRESULT extra.
 */
package com.nordaro.gpclientsdk;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SdkActivity extends Activity{
	
	String path = "";
	 
    String ccbToken = "";
    String ccbCoid = "";
    /**
     * Interim result fields, written by the GPSDKInit bridge and read by the close button. They
     * start empty, so an early close still returns four strings.
     */
    String codeResultToken = "";
    String codeResultCoid = "";
    String codeResultRrn = "";
    String codeResultRcode = "";
    ProgressBar pb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        ccbToken = getIntent().getStringExtra("TOKEN");
        ccbCoid = getIntent().getStringExtra("COID");
        // Builds the form-encoded POST body. Uri.encode escapes characters such as & or = so that
        // a value cannot break the TOKEN=...&COID=... pairs.
        String postData = "TOKEN=" + Uri.encode(ccbToken) + "&COID=" + Uri.encode(ccbCoid);
        Log.i("GASHSDK","token = " +  ccbToken + " coid = " + ccbCoid);

        // Each test compares two literals, so only the "2".equals("2") branch ever matches and
        // path is always the api host URL; the other branches are never reached.
        if ("2".equals("0")) {
            path = "http://alpha.eg.gashplus.com/GPSv2/GPSPay/SDKPay";
        } else if ("2".equals("1")) {
            path = "https://stage-api.eg.gashplus.com/GPSv2/GPSPay/SDKPay";
        } else if ("2".equals("2")) {
            path = "https://api.eg.gashplus.com/GPSv2/GPSPay/SDKPay";
        }else {
            path = "file:///android_asset/new.html";
        }
        
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams RLparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  
        		ViewGroup.LayoutParams.WRAP_CONTENT);  
        
       
        pb = new ProgressBar( this);
        RLparam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);    

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView wv = new WebView(this);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        buttonParams.setMargins(20, 12, 12, 20);
        
        ImageView buttonClose = new ImageView(this);

        buttonClose.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        
        
        buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAndPassData();
			}
	    });

        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

        // Children added later are drawn on top, so the centred progress bar and the top-right
        // close button both sit over the full-size WebView.
        layout.addView(wv, params);
        layout.addView(pb, RLparam);
        layout.addView(buttonClose, buttonParams);
        setContentView(layout);
		  
		// Below Jelly Bean, a window flag hides the status bar. From Jelly Bean on, the decor
		// view's system UI flag does this, and the action bar is hidden too.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
		// createInstance must run before any CookieSyncManager.getInstance call, here and in
		// onPageFinished, onResume and onPause, or getInstance throws IllegalStateException.
		CookieSyncManager.createInstance(this);      
		CookieManager.getInstance().setAcceptCookie(true); 
		CookieSyncManager.getInstance().sync();
		pb.setVisibility(View.VISIBLE) ;
	
		wv.getSettings().setRenderPriority(RenderPriority.HIGH); 
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);
        // Page script reaches these objects as GPSDKInit and GPSDK. From API 17 on, only methods
        // marked @JavascriptInterface are callable.
        wv.addJavascriptInterface(new InitTransactionResult(this), "GPSDKInit");
        wv.addJavascriptInterface(new TransactionResult(this), "GPSDK");
        wv.setWebChromeClient(new WebChromeClient());  
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Replaces the WebView's own error page with a blank document.
                view.loadData(" ", "text/html", "UTF-8");
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,	SslError error) {
            	Log.e("onReceivedSslError" , "error = " + error.getPrimaryError());
            	// Any certificate error cancels the load rather than proceeding.
            	handler.cancel();
            }
            
         	@Override  
            public void onPageFinished(WebView view, String url)   
            {   
         		pb.setVisibility(View.GONE) ;
         		CookieSyncManager.getInstance().sync();
         	}
         	
         	@Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)   
            {   
         		// The default returns false, so links and redirects load inside this WebView.
         		return super.shouldOverrideUrlLoading(view, url);
         	}
         });
        wv.postUrl(path, EncodingUtils.getBytes(postData, "UTF-8"));
    }
    
    
    private void finishAndPassData() {
    
       // Returns the values last stored by onInitTransactionResult, or an empty string for any
       // value that was never set.
       codeResult(codeResultToken,codeResultCoid,codeResultRrn,codeResultRcode);
    }
    
    /**
     * Packs the four values under the keys TOKEN, COID, RRN and RCODE, for example
     * {"TOKEN":"t","COID":"c","RRN":"","RCODE":""}. It then finishes with result code 1
     * (Activity.RESULT_FIRST_USER), the only code UnityBridgeActivity forwards.
     */
    public void codeResult(String token,String coid,String rrn,String rcode){
        JSONObject resultObj = new JSONObject();
        
        try {
           
            resultObj.put("TOKEN", token);
            resultObj.put("COID", coid);
            resultObj.put("RRN", rrn);
            resultObj.put("RCODE", rcode);
              
       
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Intent intent = new Intent();
        intent.putExtra("SDKRESULT", resultObj.toString());
        setResult(1,intent);
        finish();

    }
    
	@Override  
    public void onResume()   
    {   
		super.onResume();
		// Cookie syncing runs only while the activity is in the foreground, and onPause stops it.
		CookieSyncManager.getInstance().startSync(); 
    }  

    @Override  
    protected void onPause()   
    {  
    	super.onPause();
    	CookieSyncManager.getInstance().stopSync();
    }  
    
    @Override
    public void onBackPressed() {
        // The back key is ignored, so leaving is left to the close button or a GPSDK callback.
        return;
    }
    
    private class InitTransactionResult {
        InitTransactionResult(Context c) {
 
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onInitTransactionResult(String token, String coid,String rrn,String rcode) {
            Log.i("onInitTransactionResult", "token = "+token + " coid = "+coid+" rrn = " + rrn + " rcode = " + rcode);
            // Empty strings do not overwrite, so each field keeps its last non-empty value. For
            // example, a call with rrn "" after one with rrn "5" leaves codeResultRrn as "5".
            if(!token.isEmpty()){
            	codeResultToken = token;
            }
            
            if(!coid.isEmpty()){
            	codeResultCoid = coid;
            }
            
            if(!rrn.isEmpty()){
            	codeResultRrn = rrn;
            }
            
            if(!rcode.isEmpty()){
            	codeResultRcode = rcode;
            }
        }
    }
    
    private class TransactionResult {
        Context mContext;
        TransactionResult(Context c) {
            mContext = c;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onTransactionResult(String token, String coid ,String rrn,String rcode) {
           Log.i("onTransactionResult", "token = "+token + " coid = "+coid+" rrn = " + rrn + " rcode = " + rcode );
           // Finishes immediately with the page's values and ignores any interim fields.
           codeResult(token,coid,rrn,rcode);
        }
    }

}
