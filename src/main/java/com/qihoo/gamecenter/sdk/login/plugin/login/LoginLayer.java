/*
 * Takes over the host activity to run the login screen. run fixes the window and orientation and
 * installs LoginControl. Its onCreateControl builds a LoginLogic, draws the form and may start a
 * login at once. submit and the dropdown feed the same login method. Every result reaches the
 * caller through answer, which sends at most one: the success JSON, the cancel JSON from cancel,
 * or a plain cancel if the activity is destroyed with nothing sent. The error dialog and the
 * progress view lie over the form inside the same root layout.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.PluginControl;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.dropdown.DropDownAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginErrors;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

/**
 * The login handler (function codes 257 and 258, and 268 when the vendor-OS login swaps codes):
 * the account screen with the remembered accounts, run through LoginLogic. A login (not 258) first
 * tries the last saved user's stored qt, without input. The caller hears
 * {errno:0, data{access_token}} once a login succeeded, or errno -1 when the user gave up.
 */
public class LoginLayer implements ActivityControls.ActivityLaunchHandler {
    /**
     * These tags are set on the form's views, so the views can be found with findViewWithTag.
     */
    public static final String TAG_ACCOUNT = "login_account";
    public static final String TAG_PASSWORD = "login_password";
    public static final String TAG_SUBMIT = "login_submit";
    public static final String TAG_DROPDOWN = "login_dropdown";

    private Activity activity;
    private Intent intent;
    private LoginLogic logic;
    private ResizeRelativeLayout root;
    private EditText accountInput;
    private EditText passwordInput;
    private ListView dropDown;
    private DropDownAdapter adapter;
    private ProgressView progress;
    private WhiteDialogViewWithShade dialog;
    /**
     * Set by the first answer; every later answer, including the cancel from onDestroyControl, is
     * dropped.
     */
    private boolean answered;

    @Override
    public void run(ControlHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // This must come before setContentView, which runs later in buildScreen;
        // requestWindowFeature fails once content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A true screen_orientation extra gives sensor landscape; false or a missing extra gives
        // sensor portrait.
        activity.setRequestedOrientation(intent.getBooleanExtra("screen_orientation", false)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ((ActivityCallback) activity).setActivityControl(new LoginControl(host));
    }

    private class LoginControl extends PluginControl {
        LoginControl(ControlHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            // A missing function_code extra counts as 257.
            int code = intent.getIntExtra("function_code", 257);
            CoolCloudLoginManager coolCloud = CoolCloudLoginManager.getInstance();
            coolCloud.init(activity);
            coolCloud.updateFunctionCodes(activity);
            AccountInfo.vendorDevice = coolCloud.isEnabled();
            // With the vendor login enabled, any code other than its Qihoo code opens the web
            // login page. The form below is still built behind it, but no automatic login is
            // tried.
            boolean webLogin = coolCloud.isEnabled() && code != coolCloud.getQihooFunctionCode();
            if (webLogin) {
                coolCloud.launchLoginPage(activity);
            }
            logic = new LoginLogic(activity, intent);
            // The account manager must exist before buildScreen, which reads its remembered user
            // names.
            logic.createAccountManager(null);
            buildScreen(code == 258 ? "切换账号" : "账号登录");
            // the last saved user with a stored qt logs in again without input; 258 keeps the form
            if (code != 258 && !webLogin && logic.tryAutoLogin(true)) {
                login(logic.getUserName(), null);
            }
            // The stat names the entry: "switch" for 258, "login" for every other code.
            new LoginStatSender(activity, intent).sendLoginStat(code == 258 ? "switch" : "login");
            AppStoreMinVerUpdater.getInstance(activity.getApplicationContext()).updateMinVersion();
        }

        @Override
        public void onBackPressedControl() {
            // Back first goes to the progress view. If the progress view does not take the press,
            // a visible error dialog is closed, and only otherwise is the login cancelled.
            if (progress.consumeBackPress()) {
                return;
            }
            if (dialog != null && dialog.getVisibility() == View.VISIBLE) {
                // close hides the dialog and calls onClose, which the listener set in showError
                // leaves empty, so back just returns to the form.
                dialog.close();
                return;
            }
            cancel(null);
        }

        @Override
        public void onDestroyControl() {
            // Leaving without an answer, for example when the system destroys the activity, still
            // gives the caller errno -1 with the default cancel text.
            if (!answered) {
                answer(LoginErrors.result(LoginErrors.CANCEL, null).toString());
            }
        }
    }

    private void buildScreen(String title) {
        root = new ResizeRelativeLayout(activity);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        form.setPadding(40, 40, 40, 40);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        form.addView(titleView);

        LinearLayout accountRow = new LinearLayout(activity);
        accountInput = new EditText(activity);
        accountInput.setHint("手机号/邮箱/用户名");
        accountInput.setSingleLine();
        accountInput.setTag(TAG_ACCOUNT);
        accountRow.addView(accountInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(activity);
        more.setText("▼");
        // The arrow toggles the list: a visible list hides, and a hidden list opens only if it has
        // entries, so with 0 accounts it stays hidden.
        more.setOnClickListener(v -> dropDown.setVisibility(
                dropDown.getVisibility() == View.VISIBLE || adapter.getCount() == 0 ? View.GONE : View.VISIBLE));
        accountRow.addView(more);
        form.addView(accountRow);

        dropDown = new ListView(activity);
        dropDown.setTag(TAG_DROPDOWN);
        adapter = new DropDownAdapter(activity, null, new DropDownItemView.DropDownItemListener() {
            @Override
            public void onItemSelected(String item) {
                accountInput.setText(item);
                adapter.setSelectedItem(item);
                dropDown.setVisibility(View.GONE);
            }

            @Override
            public void onItemDeleted(String item) {
                // Forgetting an account removes it from storage and from the list, and empties the
                // field if it held that name.
                logic.getAccountManager().removeUser(true, item);
                adapter.removeItem(item);
                if (item.equals(accountInput.getText().toString())) {
                    accountInput.setText("");
                }
            }
        });
        dropDown.setAdapter(adapter);
        dropDown.setVisibility(View.GONE);
        form.addView(dropDown);
        // The first remembered name is both marked selected and filled in, so a returning user
        // only types the password; when names is null the field stays empty.
        String[] names = logic.getAccountManager().getUsernames();
        if (names != null) {
            adapter.setItems(names, names[0]);
            accountInput.setText(names[0]);
        }

        passwordInput = new EditText(activity);
        passwordInput.setHint("密码");
        passwordInput.setSingleLine();
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTag(TAG_PASSWORD);
        form.addView(passwordInput);

        Button submit = new Button(activity);
        submit.setText("登录");
        submit.setTag(TAG_SUBMIT);
        submit.setOnClickListener(v -> submit());
        form.addView(submit);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(form, lp);
        progress = new ProgressView(activity, null);
        root.addView(progress, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        progress.hide();
        activity.setContentView(root);
    }

    /**
     * The account is trimmed but the password is taken as typed, since spaces may be part of it.
     * The checks run in order, so with both fields empty only the account prompt shows.
     */
    private void submit() {
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(activity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(activity, "请输入密码");
            return;
        }
        // The previous attempt's state is cleared before the user, login type 2 and the typed
        // credentials are set for the new attempt.
        logic.resetLoginState();
        logic.setUserName(account);
        logic.setLoginType(2);
        logic.setCredentials(new LoginLogic.Credentials(account, password, null));
        login(account, password);
    }

    /** Runs the login LoginLogic is set up for, with the progress shown; a refusal shows on the form. */
    private void login(final String account, final String password) {
        progress.show("正在登录...");
        // This is needed because an error dialog added to root after the progress view would
        // otherwise lie over it.
        progress.bringToFront();
        logic.startLogin(new LoginListener() {
            @Override
            public void onResult(JSONObject result) {
                progress.hide();
                // A missing errno reads as -1, so a result without one is shown as an error, not a
                // success.
                if (result.optInt("errno", -1) == 0) {
                    logic.onLoginSuccess(result, account, password, false);
                    // answer comes before finish, so onDestroyControl finds answered set and sends
                    // no cancel on top of the success.
                    answer(result.toString());
                    Matrix.prefetch(activity, intent);
                    activity.finish();
                } else {
                    // The server's errmsg wins when it is non-empty; otherwise LoginErrors maps
                    // the errno, for example -2 to the network message.
                    showError(LoginErrors.getErrorMessage(result.optInt("errno", -1), result.optString("errmsg")));
                }
            }
        }, logic.buildLoginParam(true, true, null, null));
    }

    /** The refusal, with "cancel" (the caller hears errno -1) and "retry" (back to the screen). */
    private void showError(final String message) {
        // One dialog is created on first use and reused; each later call only rewrites its text,
        // labels and listener.
        if (dialog == null) {
            dialog = new WhiteDialogViewWithShade(activity);
            root.addView(dialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        dialog.getContentView().setText(message);
        dialog.getContentView().setLeftButtonText("取消");
        dialog.getContentView().setRightButtonText("重试");
        // Cancel reports the shown message as errmsg with errno -1. Retry only hides the dialog
        // and leaves the typed account and password in place.
        dialog.getContentView().setListener(new DialogCallback() {
            @Override
            public void onCancel() {
                cancel(message);
            }

            @Override
            public void onRetry() {
                dialog.setVisibility(View.GONE);
            }

            @Override
            public void onClose() {
            }
        });
        dialog.setVisibility(View.VISIBLE);
        dialog.bringToFront();
    }

    /**
     * A null message gives the caller the default cancel text; a message, such as one from the
     * error dialog, is sent instead.
     */
    private void cancel(String message) {
        answer(LoginErrors.result(LoginErrors.CANCEL, message).toString());
        activity.finish();
    }

    /**
     * execCallback is reached at most once per screen, by whichever of success, cancel or destroy
     * comes first.
     */
    private void answer(String json) {
        if (!answered) {
            answered = true;
            ((ActivityCallback) activity).execCallback(json);
        }
    }
}
