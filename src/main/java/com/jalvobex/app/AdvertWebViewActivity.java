/*
 * Shows an advert's page inside the app: the intent's "title" extra becomes the action bar title,
 * and its "href" extra is loaded in a WebView with JavaScript enabled.
 */
package com.jalvobex.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * La pagina del anuncio (href) dentro de la aplicacion.
 */
public class AdvertWebViewActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_webview);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient makes links load inside this WebView rather than in an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("href"));
	}
}
