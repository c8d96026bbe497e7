/*
 * Tests QcoinActivity in MODE_WAP. The intent names the page address, a bridge class, the name to
 * register it under, and its data. The test checks where the page loads, what the bridge received,
 * that the progress indicator hides at 100%, and which addresses stay in the WebView or go to the
 * system. Back from the title bar finishes the activity.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.payview.setpwd.WapPayPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WapPayTest extends QcoinTestSupport {

	/** A page's JS bridge as a caller names it. */
	public static class Bridge {
		final Object data;
		final WapAct act;

		public Bridge(Activity activity, Object data, WapAct act) {
			this.data = data;
			this.act = act;
		}
	}

	@Test
	public void wapPageLoadsWithItsBridgeAndHandsOtherSchemesToTheSystem() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class);
		intent.putExtra("qcoin_mode", QcoinActivity.MODE_WAP);
		intent.putExtra("wap_url", "https://wap.example/pay?order=1");
		intent.putExtra("bridge_class", Bridge.class.getName());
		intent.putExtra("bridge_name", "payBridge");
		intent.putExtra("bridge_data", "order-1");
		QcoinActivity activity = launch(intent);
		WapPayPage page = (WapPayPage) activity.topPage();
		WebView web = page.webView;

		// The wap_url host is replaced by the server's base URL, while its path and query are
		// kept.
		assertEquals(server.baseUrl() + "/pay?order=1", shadowOf(web).getLastLoadedUrl());
		Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("payBridge");
		assertEquals("order-1", bridge.data);
		// The bridge's WapAct points back at this activity through flow.
		assertSame(activity, bridge.act.flow);
		assertTrue(page.isProgressShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(page.isProgressShowing());

		// A non-web scheme is handled outside the page: true is returned and an ACTION_VIEW intent
		// is started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// An address on the same site loads inside the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/done");
		assertEquals(server.baseUrl() + "/done", shadowOf(web).getLastLoadedUrl());
		// an address of another site opens outside the page that holds the bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/pay"));
		assertEquals("http://other.example/pay", shadowOf(activity).getNextStartedActivity().getDataString());
		// The other site's address went to the system, so the last URL loaded in the WebView is
		// unchanged.
		assertEquals(server.baseUrl() + "/done", shadowOf(web).getLastLoadedUrl());

		// The title bar's back view closes the whole activity.
		page.titleBar.backView.performClick();
		assertTrue(activity.isFinishing());
	}
}
