/*
 * Builds a web view with JavaScript and DOM storage on, and loads the intent's page_url through
 * Constants.rewrite, or the configured forum address when that extra is empty. Every link click
 * goes through handleLink. The plugin may take a web link; any other scheme opens only through a
 * package from the deep-link whitelist. A file request from the page starts a system image picker
 * under the code set by setFileChooserActivityCode. The request's callback is kept in uploadMsg or
 * uploadMsg2, where the host reads and resets it through the getters and setters.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;

import java.util.HashMap;

/**
 * The forum and web page screen: shows {@code page_url} (or the forum address of the user config),
 * hands game-union links to the plugin, opens white-listed app links, and picks files for the page.
 */
public class BBSView extends WebView {
    private final Activity activity;
    /**
     * Request code for the picker. It stays 0 until setFileChooserActivityCode is called, so the
     * host sets it before a page can ask for a file.
     */
    private int fileChooserCode;
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> uploadMsg2;
    /**
     * Guards destroyView so the caller's callback runs at most once, even if the view is destroyed
     * more than once.
     */
    private boolean answered;

    public BBSView(Activity activity, Intent intent, boolean fullScreen) {
        super(activity);
        this.activity = activity;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from loading the link itself.
                return handleLink(url);
            }
        });
        setWebChromeClient(new ChromeClient());
        String url = intent.getStringExtra("page_url");
        if (TextUtils.isEmpty(url)) {
            url = SupportConfig.getBbsUrl(activity);
        }
        TraceLog.debug("BBS", "load ", url);
        loadUrl(Constants.rewrite(url));
    }

    /**
     * Returns false only for an http or https link the plugin does not take; the web view then
     * loads it. Any other scheme is consumed even when no app opens it. Example: a scheme found in
     * the whitelist opens in the package named by its value; an unlisted scheme does nothing.
     */
    private boolean handleLink(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return GameUnionPluginHelper.handleUrl(activity, url);
        }
        // The map holds scheme to package name; a null map means no app link opens.
        HashMap whitelist = SupportConfig.getDeeplinkWhitelist(activity);
        Object pkg = whitelist == null ? null : whitelist.get(scheme);
        if (pkg != null) {
            // setPackage limits the view intent to that one app, and a missing app is only logged.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(pkg.toString()));
            } catch (ActivityNotFoundException e) {
                TraceLog.error("BBS", "no app for ", url);
            }
        }
        return true;
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Returning true tells the web view the request is taken; a new request replaces the
            // stored callback.
            uploadMsg2 = callback;
            return pickFile();
        }

        /** The file chooser of web views older than 5.0. */
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            uploadMsg = callback;
            pickFile();
        }
    }

    private boolean pickFile() {
        // Only images are offered, and a null chooser title leaves the system's default title.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, null), fileChooserCode);
        return true;
    }

    public void setFileChooserActivityCode(int code) {
        fileChooserCode = code;
    }

    /** Goes back in the page history; false when there is none, and the screen should close. */
    public boolean handleBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void resumeView() {
        // resumeView and pauseView pass the host's lifecycle on to the web view.
        onResume();
    }

    public void pauseView() {
        onPause();
    }

    /** The page closes: the caller's callback is answered, once. */
    public void destroyView() {
        // Only an activity that implements ActivityCallback is answered, and it receives null.
        if (!answered && activity instanceof ActivityCallback) {
            answered = true;
            ((ActivityCallback) activity).execCallback(null);
        }
        // destroy runs on every call, after the answer.
        destroy();
    }

    public void onFirstWindowFocus() {
        requestFocus();
    }

    public ValueCallback<Uri> getUploadMsg() {
        return uploadMsg;
    }

    public void setUploadMsg(ValueCallback<Uri> msg) {
        uploadMsg = msg;
    }

    public ValueCallback<Uri[]> getUploadMsg2() {
        // One callback of each kind is kept at a time.
        return uploadMsg2;
    }

    public void setUploadMsg2(ValueCallback<Uri[]> msg) {
        uploadMsg2 = msg;
    }
}
