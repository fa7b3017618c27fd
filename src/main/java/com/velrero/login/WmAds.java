/*
 * Full-screen activity whose only view is a WebView built in code.
 */
package com.velrero.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra inside the game; back closes it.
 */
public class WmAds extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// JavaScript is off in a WebView by default, so it is turned on here.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this screen instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The page comes only from the "url" extra of the starting Intent.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
