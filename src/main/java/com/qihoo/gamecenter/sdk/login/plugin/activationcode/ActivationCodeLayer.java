/*
 * Shows an activation-code screen inside a host activity. run installs an ActivationControl, and
 * its onCreateControl builds the layout and then starts checkActivationState. That check sends a
 * signed request with no code: an activated account reports true and finishes, an unactivated one
 * goes on to loadConfig, and a failed request offers a retry dialog. loadConfig fetches an
 * optional dialog link and type, then shows the input view, and submitting from it calls
 * submitInviteCode with the same request plus the code. Network calls run in AsyncTask background
 * methods and views change in onPostExecute, while notifyActivationResult sends the host a small
 * JSON string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.PluginEntry;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.PluginControl;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogCallback;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 激活码插件
 */
public class ActivationCodeLayer implements PluginEntry.ActivityLaunchHandler {

    /**
     * Both are set by run before the control is created, and every other method depends on them.
     */
    public Activity activity;
    public Intent intent;

    /**
     * A non-static inner class, so it shares the outer instance's views and helper methods.
     */
    public class ActivationControl extends PluginControl {

        public ActivationControl(ControlHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle extras) {
            super.onCreateControl(extras);
            // The root layout must exist before the check starts, because the dialog and the input
            // view are later added to it.
            rootLayout = new ResizeRelativeLayout(activity);
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            progressView = new ProgressView(activity, null);
            rootLayout.addView(progressView);
            // Kept hidden until showProgress is called.
            progressView.hide();
            activity.setContentView(rootLayout);

            checkActivationState();
        }

        @Override
        public void onDestroyControl() {
            // Reports false on every destroy, even after an earlier true.
            notifyActivationResult(false);
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            // A back press goes to the progress view first, then to a visible dialog, and only
            // then to the default handling.
            if (progressView != null && progressView.consumeBackPress()) {
                return;
            }

            if (isDialogShowing()) {
                dialogView.close();
                return;
            }

            super.onBackPressedControl();
        }
    }

    /**
     * Created in onCreateControl; every view added later is attached to it.
     */
    public ResizeRelativeLayout rootLayout;
    public ProgressView progressView;
    /**
     * Created lazily by showConfirmDialog and reused after that.
     */
    public WhiteDialogViewWithShade dialogView = null;
    /**
     * Assigned each time loadConfig finishes.
     */
    public ActivationCodeInputView inputView;

    @Override
    public void run(ControlHost host, Intent intent) {
        this.intent = intent;
        // This cast sits outside the try, so a host that is not an Activity throws a
        // ClassCastException here.
        this.activity = (Activity) host;

        TraceLog.info("ActivationCodeLayer", "保存数据");

        // When the extra is missing, the screen defaults to portrait.
        boolean isPortrait = intent.getBooleanExtra("screen_orientation", true);
        NetworkUtil.setOrientation(isPortrait, activity);
        // Window features must be requested before setContentView, and that call comes later in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TraceLog.info("ActivationCodeLayer", "设置横竖屏");

        // If the cast or the install throws, it is only logged and no control is installed.
        try {
            ((ActivityCallback) activity).setActivityControl(new ActivationControl((ControlHost) activity));
        } catch (Exception e) {
            TraceLog.error("ActivationCodeLayer", "set control in run error!", e);
        }
    }

    /**
     * 创建激活码校验请求地址
     */
    private String createInviteCodeUrl(String signKey, String invitecode) {
        // With a null or empty code the invitecode parameter is left out, which is how
        // checkActivationState asks for the current state without submitting anything.
        String api = Constants.SERVER_URL + "/user/chkinvitecode?";
        List<NetworkUtil.Param> envParams = new ArrayList<NetworkUtil.Param>();
        String appid = CommonUtils.getAppId(activity);
        String nonce = NetworkUtil.randomNonce();
        envParams.add(new NetworkUtil.Param("appid", appid));
        envParams.add(new NetworkUtil.Param("nonce", nonce));
        List<NetworkUtil.Param> postParams = new ArrayList<NetworkUtil.Param>();
        String access_token = AccountInfo.getAccessToken();
        postParams.add(new NetworkUtil.Param("access_token", access_token));
        String sdkver = NetworkUtil.sdkVersion();
        postParams.add(new NetworkUtil.Param("sdkver", sdkver));

        if (!TextUtils.isEmpty(invitecode)) {
            postParams.add(new NetworkUtil.Param("invitecode", invitecode));
            TraceLog.info("ActivationCodeLayer", "invitecode: ", invitecode);
        }

        // A fresh random signKey is made for each request, and the caller passes the same key to
        // HttpUtils.request.
        String url = NetworkUtil.buildSignedUrl(api, envParams, postParams, postParams, signKey);
        TraceLog.info("ActivationCodeLayer", "appid: ", appid);
        TraceLog.info("ActivationCodeLayer", "nonce: ", nonce);
        TraceLog.info("ActivationCodeLayer", "sdkver: ", sdkver);
        TraceLog.info("ActivationCodeLayer", "url: ", url);
        return url;
    }

    /**
     * 检测用户是否已经激活
     */
    private void checkActivationState() {
        // The result starts as failed and not activated. It becomes not failed only when errno is
        // 0, and activated only when data.result is 1.
        showProgress("正在检查激活状态...");
        new AsyncTask<Void, Void, String>() {

            boolean activated = false;
            boolean failed = true;

            @Override
            protected String doInBackground(Void... params) {
                String r;
                // With no network the request is skipped and failed stays true, so the retry
                // dialog appears.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    r = ErrorMessages.getMessage(ErrorMessages.ResourceKey.network_not_connected);
                } else {
                    try {
                        String signKey = NetworkUtil.randomKey();
                        String checkUrl = createInviteCodeUrl(signKey, null);
                        String res = HttpUtils.request(activity, checkUrl, signKey);
                        TraceLog.info("ActivationCodeLayer", "res: ", res);
                        try {
                            JSONObject json = new JSONObject(res);
                            int req_errno = json.optInt("errno", -1);
                            // errmsg is captured even on success, but onResult only shows it when
                            // failed is true.
                            r = json.optString("errmsg", "");
                            if (req_errno == 0) {
                                // getJSONObject throws if "data" is missing; the catch below
                                // handles it, and failed stays true.
                                JSONObject data = json.getJSONObject("data");
                                int result = data.optInt("result", 0);
                                if (1 == result) {
                                    activated = true;
                                    // The activation is cached under the current user id so it can
                                    // be looked up later.
                                    ActivationCache.setActivated(activity, AccountInfo.getUserId(), true);
                                }
                                failed = false;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            TraceLog.error("ActivationCodeLayer", "parse server ret error: ", e);
                            r = "解析服务器返回结果异常：" + e.getLocalizedMessage();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        TraceLog.error("ActivationCodeLayer", "checkUserActivationState error: ", e);
                        r = "请求发生异常： " + e.getLocalizedMessage();
                    }
                }
                return r;
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            public void onResult(String errorMessage) {
                hideProgress();
                // Retry hides the dialog and starts the whole check again, progress view included.
                // Cancel and close both report false and finish the activity.
                if (failed) {
                    String errorText = "请求失败：" + (TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
                    showConfirmDialog(errorText, "取消", "重试", new DialogCallback() {
                        @Override
                        public void onCancel() {
                            notifyActivationResult(false);
                            activity.finish();
                        }
                        @Override
                        public void onRetry() {
                            hideDialog();
                            checkActivationState();
                        }
                        @Override
                        public void onClose() {
                            hideDialog();
                            notifyActivationResult(false);
                            activity.finish();
                        }
                    });
                } else {
                    // The check succeeded: an activated account finishes at once, and an
                    // unactivated one moves on to configuration and the code input.
                    if (activated) {
                        notifyActivationResult(true);
                        activity.finish();
                    } else {
                        loadConfig();
                    }
                }
            }
        }.execute();
    }

    /**
     * 加载配置
     */
    public void loadConfig() {
        showProgress("正在拉取配置...");
        // doInBackground always returns null, so a failed fetch is only logged and the input view
        // still appears, just without a dialog type.
        new AsyncTask<Void, Void, String>() {
            String dialogLink;
            String dialogType;
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String api = Constants.SERVER_URL + "/user/betainfo?";
                    List<NetworkUtil.Param> envParams = new ArrayList<NetworkUtil.Param>();
                    String appid = CommonUtils.getAppId(activity);
                    String nonce = NetworkUtil.randomNonce();
                    envParams.add(new NetworkUtil.Param("appid", appid));
                    envParams.add(new NetworkUtil.Param("nonce", nonce));
                    List<NetworkUtil.Param> postParams = new ArrayList<NetworkUtil.Param>();
                    String access_token = AccountInfo.getAccessToken();
                    postParams.add(new NetworkUtil.Param("access_token", access_token));
                    String sdkver = NetworkUtil.sdkVersion();
                    postParams.add(new NetworkUtil.Param("sdkver", sdkver));
                    String signKey = NetworkUtil.randomKey();

                    String url = NetworkUtil.buildSignedUrl(api, envParams, postParams, postParams, signKey);
                    TraceLog.info("ActivationCodeLayer", "appid: ", appid);
                    TraceLog.info("ActivationCodeLayer", "nonce: ", nonce);
                    TraceLog.info("ActivationCodeLayer", "sdkver: ", sdkver);
                    TraceLog.info("ActivationCodeLayer", "url: ", url);
                    String res = HttpUtils.request(activity, url, signKey);
                    TraceLog.info("ActivationCodeLayer", "res: ", res);

                    JSONObject ret = new JSONObject(res);
                    int errno = ret.optInt("errno", -1);
                    // A nonzero errno leaves dialogLink and dialogType null.
                    if (errno == 0) {
                        JSONObject data = ret.getJSONObject("data");
                        JSONObject info = data.getJSONObject("info");
                        dialogLink = info.optString("dlglink", "");
                        dialogType = info.optString("dlgtype", "");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    TraceLog.info("ActivationCodeLayer", "fetchConfig error: ", e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                showInputView(result);
            }
            public void showInputView(String errorMessage) {
                hideProgress();
                String dt = null;
                // The type is passed only when both the link and the type are non-empty. For
                // example, a link with an empty type gives dt null.
                if (!TextUtils.isEmpty(dialogLink) && !TextUtils.isEmpty(dialogType)) {
                    dt = dialogType;
                }
                inputView = new ActivationCodeInputView(activity, dt);
                inputView.setCallback(new ActivationCodeInputView.InputListener() {
                    @Override
                    public void onConfirm() {
                        // Only the link is checked here, so confirming opens the page even when
                        // the type was empty.
                        if (!TextUtils.isEmpty(dialogLink)) {
                            openWebPage(activity, dialogLink);
                        }
                    }
                    @Override
                    public void onSubmitCode(String code) {
                        submitInviteCode(code);
                    }
                });
                // The input view is wrapped in a scroll view centered in the root, so it can
                // scroll when the layout shrinks.
                ScrollView wrapper = new ScrollView(activity);
                RelativeLayout.LayoutParams scrollLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                wrapper.setLayoutParams(scrollLp);
                wrapper.addView(inputView);
                rootLayout.addView(wrapper);
            }
        }.execute();
    }

    private void showProgress(String tip) {
        if (progressView != null) {
            progressView.show(tip);
            // Brought to the front so it covers views added after it, such as the input wrapper
            // and the dialog.
            progressView.bringToFront();
        }
    }

    private void hideProgress() {
        if (progressView != null)
            progressView.hide();
    }

    /**
     * 提交邀请码
     */
    private void submitInviteCode(final String invitecode) {
        // A missing network or an empty code returns before any progress is shown, so the input
        // view stays usable.
        if (!NetworkUtil.checkNetwork(activity,
                ErrorMessages.getMessage(ErrorMessages.ResourceKey.network_not_connected), null)) {
            return;
        }
        if (TextUtils.isEmpty(invitecode)) {
            ToastUtil.show(activity, "请输入激活码");
            return;
        }
        showProgress("处理中...");
        new AsyncTask<Void, Void, String>(){

            boolean success = false;
            @Override
            protected String doInBackground(Void... params) {
                String r;
                try {
                    String signKey = NetworkUtil.randomKey();
                    String checkUrl = createInviteCodeUrl(signKey, invitecode);
                    String res = HttpUtils.request(activity, checkUrl, signKey);
                    TraceLog.info("ActivationCodeLayer", "res: ", res);
                    JSONObject json = new JSONObject(res);
                    int req_errno = json.optInt("errno", -1);
                    // A nonzero errno shows errmsg with the errno in brackets, for example
                    // "bad(5)". A missing errno gives "(-1)" with an empty message.
                    if (req_errno == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (null != data) {
                            int result = data.optInt("result", 0);
                            if (1 == result) {
                                r = null;
                                success = true;
                                ActivationCache.setActivated(activity, AccountInfo.getUserId(), true);
                            } else {
                                r = data.optString("errmsg", "");
                                if (TextUtils.isEmpty(r)) {
                                    r = "激活码验证未通过！";
                                }
                            }
                        } else {
                            r = "请求失败，请稍后再试...";
                        }
                    } else {
                        r = json.optString("errmsg", "") + "(" + req_errno + ")";
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    TraceLog.error("ActivationCodeLayer", "submit error: ", e);
                    r = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试...";
                }
                return r;
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgress();
                // Only success closes the screen. A failure shows a toast and leaves the input in
                // place for another try.
                if (success) {
                    notifyActivationResult(true);
                    ToastUtil.show(activity, "激活成功");
                    activity.finish();
                } else {
                    String errorText = TextUtils.isEmpty(result) ? "验证失败" : result;
                    ToastUtil.show(activity, errorText);
                }
            }
        }.execute();
    }

    /**
     * 加载网页
     */
    private void openWebPage(Context context, String pageUrl) {
        try {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("page_url", pageUrl);
            intent.putExtra("page_from", "jihuoma");
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure to start is only logged, so the input screen stays as it is.
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            TraceLog.info("ActivationCodeLayer", "openWebUrl error: ", e);
        }
    }

    private void notifyActivationResult(boolean activated) {
        TraceLog.info("ActivationCodeLayer", "notifyResult: ", activated);
        // The payload is a fixed literal, either {"activated" : true} or {"activated" : false}.
        String jsonStr = "{\"activated\" : true}";
        if (!activated) {
            jsonStr = "{\"activated\" : false}";
        }
        ((ActivityCallback) activity).execCallback(jsonStr);
    }

    /**
     * 对话框
     */
    private void showConfirmDialog(String message, String letBtnText, String rightBtnText, DialogCallback callback) {
        // The dialog is created once and added to fill the root. Later calls only replace its
        // text, button labels and listener.
        if (dialogView == null) {
            dialogView = new WhiteDialogViewWithShade(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            rootLayout.addView(dialogView, lp);
        }
        dialogView.getContentView().setText(message);
        dialogView.getContentView().setLeftButtonText(letBtnText);
        dialogView.getContentView().setRightButtonText(rightBtnText);
        dialogView.getContentView().setListener(callback);
        dialogView.setVisibility(View.VISIBLE);
    }

    private void hideDialog() {
        if (dialogView != null) {
            // GONE also removes it from layout, and isDialogShowing then returns false, so back
            // presses go on to the default handling.
            dialogView.setVisibility(View.GONE);
        }
    }
    private boolean isDialogShowing() {
        return dialogView != null && dialogView.getVisibility() == View.VISIBLE;
    }
}
