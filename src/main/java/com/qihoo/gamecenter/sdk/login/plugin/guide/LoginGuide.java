/*
 * Shows a shaded bind-phone prompt over the caller's activity after a login and reports how it
 * ended. show either posts an immediate close with {"guide":"none"} or adds the prompt. The
 * prompt's buttons either close with {"guide":"skip"} or go to bindPhone, which runs
 * SmsBindPhoneHelper and closes with the parsed bind result. Every path ends in close, which
 * removes the view and hands the result to the callback stored by show.
 */
package com.qihoo.gamecenter.sdk.login.plugin.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.BindGuideState;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.BindResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.SmsBindPhoneHelper;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms.SmsBindUrls;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import org.json.JSONObject;

import java.util.Map;

/**
 * After a login, offers to bind a phone (guide flag 2) by the upstream SMS. Skipping, closing or
 * the bind's outcome closes the guide; the callback then hears onGuideClosed and onGuideResult.
 */
public class LoginGuide {
    public static final int FLAG_BIND_PHONE = 2;

    public interface GuideCallback {
        /** False when the login this guide belongs to was replaced. */
        boolean onGuideClosed();

        void onGuideResult(JSONObject result);

        void cancel();
    }

    private final Context context;
    private final int flag;
    private WhiteDialogViewWithShade view;
    private GuideCallback callback;

    public LoginGuide(Context context, boolean canAutoLogin, boolean allowAutoRelogin, int flag) {
        this.context = context;
        this.flag = flag;
    }

    public void show(String account, GuideCallback callback) {
        this.callback = callback;
        // Without an Activity to attach to, or without the bind-phone bit in flag, the close is
        // posted to the main looper, so the callback hears {"guide":"none"} after show returns
        // rather than inside it.
        if (!NetworkUtil.hasFlag(flag, FLAG_BIND_PHONE) || !(context instanceof Activity)) {
            new Handler(Looper.getMainLooper()).post(() -> close(result("none")));
            return;
        }
        final Activity activity = (Activity) context;
        BindGuideState.setPhoneGuideState(activity, 1);
        view = new WhiteDialogViewWithShade(activity);
        view.getContentView().setText("绑定手机号，账号更安全");
        view.getContentView().setLeftButtonText("跳过");
        view.getContentView().setRightButtonText("绑定手机");
        // The left button and closing the box both report a skip; the right button starts the
        // bind.
        view.getContentView().setListener(new DialogCallback() {
            @Override
            public void onCancel() {
                close(result("skip"));
            }

            @Override
            public void onRetry() {
                bindPhone(activity);
            }

            @Override
            public void onClose() {
                close(result("skip"));
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void bindPhone(final Activity activity) {
        view.getContentView().setText("正在绑定手机，请稍候...");
        // The qid is read before the bind starts, so the bound flag is stored under the account
        // that was current when the user chose to bind.
        final String qid = AccountInfo.getQid();
        new SmsBindPhoneHelper().start(activity, activity.getIntent(), new BindResultCallback() {
            @Override
            public void onBindResult(Map<String, String> result) {
                JSONObject json;
                // The helper's "result" entry is itself JSON; a missing or malformed one becomes
                // an empty object, which reads as not bound.
                try {
                    json = new JSONObject(result.get("result"));
                } catch (Exception e) {
                    json = new JSONObject();
                }
                // Only the exact string "yes" counts, so "true" or an absent field gives the
                // failure toast and stores no flag.
                boolean bound = "yes".equals(json.optString("isBindSuccess"));
                if (bound) {
                    SmsBindUrls.setPhoneBound(activity, qid);
                }
                Toast.makeText(activity, bound ? "绑定成功" : "绑定失败", Toast.LENGTH_SHORT).show();
                close(json);
            }
        });
    }

    private void close(JSONObject result) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The callback is taken and cleared before use, so only the first close of a guide reaches
        // it, and any later close is silent.
        GuideCallback cb = callback;
        callback = null;
        // onGuideResult follows only when onGuideClosed returns true; false drops the result.
        if (cb != null && cb.onGuideClosed()) {
            cb.onGuideResult(result);
        }
    }

    private static JSONObject result(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("guide", action);
        } catch (Exception e) {
            // a String value does not throw
        }
        return json;
    }
}
