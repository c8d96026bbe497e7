/*
 * Shows a payment step as a full-screen web page under a title bar, whose back button hides the
 * keyboard and hands control to the pay flow's goBack. A caller loads a URL through one of two
 * load methods, which can first attach a JavaScript bridge object created by reflection from a
 * class name. Links that share the current page's scheme and authority stay in this web view, and
 * all other links go to the system through a VIEW intent. The progress indicator closes once
 * loading reaches 100. The load methods and handleBack use webView, which stays null until
 * buildLayout has run.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.framework.webview.BaseWebViewClient;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.flow.PayFlow;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class WapPayPage extends BasePage {
	public final String TAG = "WapPayPage";
	public WebViewEx webView;
	public TitleBar titleBar;

	public PayFlow payInfo;

	public WapPayPage(Activity ac, PayFlow payinfo) {
		super(ac);
		// payInfo is set before initialize() so that any callback created during initialization
		// finds it already set.
		payInfo = payinfo;
		initialize();
	}

	@Override
	public TitleBar initTitleBar() {
		TraceLog.log(TAG, "enter initTileBar.");
		titleBar = new TitleBar(activity, null);
		titleBar.setId(ViewUtils.generateViewId());
		titleBar.setOnBackClickListener(new DebouncedClickListener() {
			@Override
			public void onSingleClick(View v) {
				ViewUtils.hideSoftInput(activity);
				payInfo.goBack();
			}
		});
		return titleBar;
	}

	/**
	 * 设置栏目标题.
	 */
	public void setTitle(String text) {
		titleBar.setTitle(text);
	}

	/**
	 * 加载带桥接的页面.
	 */
	public void loadUrlWithBridge(String url, String clsname, String name) {
		// An empty class name skips the bridge. Otherwise the class needs a public constructor
		// taking exactly an Activity, and any failure is only logged, so the page still loads
		// without a bridge.
		if (!TextUtils.isEmpty(clsname)) {
			try {
				Class<?> cls = Class.forName(clsname);
				Constructor<?> constructor = cls
						.getConstructor(Activity.class);
				Object obj = constructor.newInstance(activity);
				webView.addJavascriptInterface(obj, name);
			} catch (Exception ex) {
				TraceLog.log(TAG, ex.getClass().getSimpleName(), ex);
			}
		}
		webView.loadUrl(url);
		// Focus is requested after loading starts so that input fields in the page can take the
		// soft keyboard.
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	/**
	 * 加载带桥接的页面.
	 */
	public void loadPageWithBridge(String url, String clsname, String name,
			Object obj, WapAct act) {
		if (!TextUtils.isEmpty(clsname)) {
			try {
				Class<?> cls = Class.forName(clsname);
				// The constructor is looked up by its declared types (Activity, Object, WapAct),
				// so a class declaring narrower parameter types is not found and the bridge is
				// skipped.
				Constructor<?> constructor = cls.getConstructor(Activity.class,
						Object.class, WapAct.class);
				Object o = constructor.newInstance(activity, obj, act);
				webView.addJavascriptInterface(o, name);
			} catch (Exception ex) {
				TraceLog.log(TAG, ex.getClass().getSimpleName(), ex);
			}
		}
		webView.loadUrl(url);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	@Override
	public void onOrientationChanged(Configuration config) {
	}

	@Override
	public void buildLayout(RelativeLayout parent, Configuration config) {
		webView = new WebViewEx(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		parent.addView(webView, params);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		/* 启用DOM存储.
		 * WebView 若将内容加载到每个页面的本地存储。 如果本地存储最终并未使
		 * 用，则可以选择禁用以减小磁盘空间使用量。 但是请注意，localStorage 
		 * 默认识别为一个持久功能。 要使 localStorage 正常使用，
		 * JavaScript 必须只有在启用 DOM 存储的情况下才会解析它。*/
		webSettings.setDomStorageEnabled(true);

		// 提高渲染的优先级 ,不设置为高,有些手机无法加载图片
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webView.setWebViewClient(new BaseWebViewClient(webView) {
			@Override
			public boolean handleUrlLoading(WebView view, String url) {
				TraceLog.log(TAG, "loading -- url = " + url);
				try {
					// 与当前页同源的网络地址才加载到带桥接的webview来, 其余交给系统打开.
					Uri page = Uri.parse(String.valueOf(view.getUrl()));
					Uri next = Uri.parse(url);
					// The lowercase "http" prefix test also admits https. Same host but https on
					// the page and http on the link fails the scheme check, so that link opens
					// outside.
					if (TextUtils.isEmpty(url)
							|| !url.toLowerCase(Locale.US).startsWith("http")
							|| !TextUtils.equals(page.getScheme(), next.getScheme())
							|| !TextUtils.equals(page.getAuthority(), next.getAuthority())) {
						Intent intent = new Intent("android.intent.action.VIEW", next);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component leaves the choice of handling app to the system.
						intent.setComponent(null);
						activity.startActivity(intent);
					} else {
						view.loadUrl(url);
					}
				} catch (Exception e) {
					TraceLog.log(TAG, "Exception", e);
				}
				// Returning true stops the WebView from loading on its own, because same-origin
				// links were already loaded explicitly above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				TraceLog.log(TAG, "Finish -- url = " + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				TraceLog.log(TAG, "Start -- url = " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the title changes on error, and the web view keeps whatever it shows.
				titleBar.setTitle(StringRes
						.getString(StringRes.StringKey.alipay_wap_error));
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Intermediate progress values are ignored, and the dialog is dismissed only if it
				// is showing.
				if (newProgress == 100) {
					boolean temp = isProgressShowing();
					if (temp) {
						dismissProgress();
					}
				}
			}
		});
	}

	/**
	 * True means the web history consumed the back press, and false leaves it to the caller.
	 */
	public boolean handleBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else
			return false;
	}

	/**
	 * Left empty, so back handling runs only through handleBack and the title bar's back button.
	 */
	@Override
	public void onBackPressed() {
	}
}
