package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView of the pay pages; a plain WebView with a Context constructor.
 */
public class WebViewEx extends WebView {
	/**
	 * There is only a Context constructor, so this view cannot be inflated from an XML layout.
	 */
	public WebViewEx(Context context) {
		super(context);
	}
}
