/*
 * Looks up a launch-handler class for the intent's function code, creates it through its
 * no-argument constructor and runs it with this activity and the intent. During that run the
 * handler may install a control through setActivityControl. From then on, each lifecycle, back,
 * result, new-intent and focus event is passed to the control after the framework's own handling.
 * An unknown code, or a handler that cannot be created, answers the caller with null and closes
 * the activity.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The one activity of the SDK: runs the handler of the intent's function code, hands its lifecycle
 * to the control the handler sets, and answers the caller's callback.
 */
public class ContainerActivity extends Activity implements ControlHost, ActivityCallback {

    /** function_code → the handler that builds the screen. */
    static final Map<Integer, Class<? extends ActivityControls.ActivityLaunchHandler>> HANDLERS = new HashMap<>();

    static {
        // Several codes share one class, such as 257, 258 and 268. Each launch creates a fresh
        // instance, so launches share no handler state.
        HANDLERS.put(2049, com.qihoo.gamecenter.sdk.support.launcher.BbsLauncher.class);
        HANDLERS.put(2050, com.qihoo.gamecenter.sdk.support.launcher.QuitLauncher.class);
        HANDLERS.put(2051, com.qihoo.gamecenter.sdk.support.launcher.SystemMessageLauncher.class);
        HANDLERS.put(2052, com.qihoo.gamecenter.sdk.support.launcher.MemoryClearLauncher.class);
        HANDLERS.put(2053, com.qihoo.gamecenter.sdk.suspend.setting.SettingLayer.class);
        HANDLERS.put(2054, com.qihoo.gamecenter.sdk.suspend.setting.SettingPanel.class);
        HANDLERS.put(2055, com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginLayer.class);
        HANDLERS.put(2056, com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboBindLayer.class);
        HANDLERS.put(257, com.qihoo.gamecenter.sdk.login.plugin.login.LoginLayer.class);
        HANDLERS.put(258, com.qihoo.gamecenter.sdk.login.plugin.login.LoginLayer.class);
        HANDLERS.put(268, com.qihoo.gamecenter.sdk.login.plugin.login.LoginLayer.class);
        HANDLERS.put(2060, com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer.class);
        HANDLERS.put(1025, com.qihoo.gamecenter.sdk.pay.modules.Pay.class);
        HANDLERS.put(1035, com.qihoo.gamecenter.sdk.pay.modules.Pay.class);
        HANDLERS.put(1036, com.qihoo.gamecenter.sdk.pay.modules.Pay.class);
        HANDLERS.put(1028, com.qihoo.gamecenter.sdk.pay.modules.AccountSettingModule.class);
        HANDLERS.put(1030, com.qihoo.gamecenter.sdk.pay.modules.AccountSettingModule.class);
        HANDLERS.put(1040, com.qihoo.gamecenter.sdk.pay.modules.PayControlModule.class);
        HANDLERS.put(263, com.qihoo.gamecenter.sdk.pay.modules.WebPayLayer.class);
    }

    /**
     * Stays null unless the handler sets it during onCreate. Each forwarding method checks for
     * null, so without a control the activity keeps its default behaviour.
     */
    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // functionCode may write the code back into this intent, so the handler sees it as a plain
        // function_code extra.
        int code = functionCode(intent);
        Class<? extends ActivityControls.ActivityLaunchHandler> handler = HANDLERS.get(code);
        if (handler == null) {
            execCallback(null);
            finish();
            return;
        }
        try {
            // Only reflection errors are caught here, such as a missing or inaccessible
            // constructor. Anything that run() throws propagates out of onCreate.
            handler.getDeclaredConstructor().newInstance().run(this, intent);
        } catch (ReflectiveOperationException e) {
            execCallback(null);
            finish();
            return;
        }
        // Runs after run(), so it reaches the control installed there and gets the same saved
        // state the activity received.
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        }
    }

    /** The function code, from the extra or from the JSON extra {@code params}; it is put back as the extra. */
    static int functionCode(Intent intent) {
        // The JSON is consulted only when the extra is missing or 0. A non-zero extra wins even
        // when params is present.
        int code = intent.getIntExtra("function_code", 0);
        String params = intent.getStringExtra("params");
        if (code == 0 && !TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                JSONObject inner = json.optJSONObject("params");
                // Example: {"params":{"function_code":257}} gives 257 from the nested object,
                // {"function_code":1025} gives 1025, and a missing key gives 0.
                code = (inner != null ? inner : json).optInt("function_code");
                intent.putExtra("function_code", code);
            } catch (Exception e) {
                // Unparsable params give 0, which has no handler, so onCreate answers null and
                // finishes.
                return 0;
            }
        }
        return code;
    }

    public void setActivityControl(ControlHost control) {
        // The argument must be a BaseActivityControl; anything else fails the cast.
        this.control = (BaseActivityControl) control;
    }

    @Override
    public void execCallback(String data) {
        // Uses callback id 0 when the caller sent none. On the failure paths in onCreate, data is
        // null.
        Matrix.answer(getIntent().getLongExtra("callback_id", 0), data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is told only after the activity's own teardown.
        super.onDestroy();
        if (control != null) {
            control.onDestroyControl();
        }
    }

    @Override
    public void onBackPressed() {
        // With a control set, back is up to the control; BaseActivityControl's default finishes
        // the activity.
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (control != null) {
            control.onNewIntentControl(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (control != null) {
            control.onWindowFocusChangedControl(hasFocus);
        }
    }
}
