/*
 * Shows the web page whose address arrives in the "url" extra, inside a WebView found in a layout
 * looked up by name. onCreate reads the extra, inflates the layout, finds the WebView and enables
 * JavaScript. It then keeps link navigation inside that WebView before loading the start address.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.platform.utils.ResourceIds;

public class AGPPaymentAlipayWebviewAcitivity extends Activity {
    private int wvPaymentAlipayWebviewPageId;
    private String url;
    private WebView wvPaymentAlipayWebviewPage;

    private void initData() {
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
    }

    private void initViews() {
        wvPaymentAlipayWebviewPageId = ResourceIds.getIdId(this,
                "wv_paymentalipaywebview_page");
        wvPaymentAlipayWebviewPage = (WebView) findViewById(wvPaymentAlipayWebviewPageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(ResourceIds.getLayoutId(this,
                "egls_agp_paymentalipaywebview_layout"));
        initViews();
        // JavaScript is switched on before the first load so that the page's scripts run from the
        // start.
        wvPaymentAlipayWebviewPage.getSettings().setJavaScriptEnabled(true);
        wvPaymentAlipayWebviewPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        wvPaymentAlipayWebviewPage.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
