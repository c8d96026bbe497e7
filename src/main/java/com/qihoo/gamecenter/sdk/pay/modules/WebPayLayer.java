package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.ControlHost;

/**
 * The web page of a WAP payment (function code 263, opened by {@code WeixinPay}): the title and the
 * pay page of the extras WEBVIEW_LAYER_EXTRA_TITLE / WEBVIEW_LAYER_EXTRA_URL. Back closes it; the
 * cashier then asks the order status.
 */
public class WebPayLayer implements ActivityControls.ActivityLaunchHandler {

    @Override
    public void run(final ControlHost host, final Intent intent) {
        ((ActivityCallback) host).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                Activity activity = (Activity) host;
                LinearLayout page = new LinearLayout(activity);
                page.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(activity);
                // A missing title extra shows an empty title.
                title.setText(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
                page.addView(title);
                WebView web = new WebView(activity);
                web.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps followed links inside this WebView instead of
                // handing them to a browser.
                web.setWebViewClient(new WebViewClient());
                // Height 0 with weight 1 gives the web view all the height the title leaves.
                page.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                activity.setContentView(page);
                // The URL from the extra goes through Constants.rewrite before it is loaded.
                web.loadUrl(Constants.rewrite(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL")));
            }
        });
    }
}
