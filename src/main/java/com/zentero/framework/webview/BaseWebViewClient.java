package com.zentero.framework.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that hands every URL the page wants to open to handleUrlLoading.
 */
public class BaseWebViewClient extends WebViewClient {
	/**
	 * shouldOverrideUrlLoading passes on its own view argument, not this field.
	 */
	public WebView webView;

	public BaseWebViewClient(WebView webView) {
		this.webView = webView;
	}

	/** Returns true when the URL was handled here; the default lets the WebView load it. */
	public boolean handleUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every navigation the page starts passes through handleUrlLoading.
		return handleUrlLoading(view, url);
	}
}
