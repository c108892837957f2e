/*
 * Shows the authorization page passed in the "extra_url" extra inside a WebView and watches each
 * navigation for the callback URL, which TwitterCoreActivity stores in the static callbackUrl
 * before starting this activity. When a URL containing the callback is reached, it reads the
 * verifier query parameter, returns it as a RESULT_OK extra, and finishes. A progress dialog shown
 * on creation is dismissed when a page finishes loading.
 */
package com.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.util.FacebookResourceUtil;

public class TwitterAuthActivity extends Activity {

    private WebView webView;
    private static ProgressDialog pDialog;
    public static String callbackUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(FacebookResourceUtil.getLayoutId(this, "com_twitter_auth_layout"));

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        String authURL = getIntent().getStringExtra("extra_url");

        if (authURL == null) {
            finish();
        }

        webView = (WebView) findViewById(FacebookResourceUtil.getId(this, "auth_web_view"));
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(authURL);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean authComplete = false;

            // The match is a substring test, so any URL that has the callback anywhere in it, for
            // example the callback followed by a query string, ends the flow.
            if (url.contains(callbackUrl)) {
                Uri uri = Uri.parse(url);
                // The string resource com_twitter_oauth_verifier is the query parameter name here
                // and also the result extra key, which TwitterCoreActivity reads back through its
                // oAuthVerifier field.
                String oauthVerifier = uri.getQueryParameter(getString(FacebookResourceUtil.getStringId(getApplicationContext(), "com_twitter_oauth_verifier")));
                authComplete = true;
                Intent resultIntent = new Intent();
                resultIntent.putExtra(getString(FacebookResourceUtil.getStringId(getApplicationContext(), "com_twitter_oauth_verifier")), oauthVerifier);
                setResult(RESULT_OK, resultIntent);
                finish();

            }
            // Returning true tells the WebView the callback was handled, so the callback page
            // itself is not loaded; every other URL returns false and loads normally.
            return authComplete;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }
}
