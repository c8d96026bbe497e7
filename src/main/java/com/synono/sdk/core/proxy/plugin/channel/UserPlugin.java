/*
 * Implements the user module of a channel plugin on top of the platform Matrix SDK: login opens
 * the platform login screen, takes the access_token from its JSON result and hands it to a
 * background verification that yields the user id. The access token in mAccess_token is the shared
 * state: the login and account-switch callbacks write it, startLogin skips the platform screen
 * when it is non-empty, and the verification's finish callback clears it. Login and logout are
 * moved to the UI thread before any platform call, and a failed login or verification shows a
 * dialog offering exit or retry. Role events are forwarded to uploadRoleData with a fixed event
 * name each.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.synono.sdk.channel.library.helper.ConfirmDialogHelper;
import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.channel.library.helper.PlatformLoginHelper;
import com.synono.sdk.channel.library.listener.VerifyLoginListener;
import com.synono.sdk.core.proxy.plugin.base.UserBasePlugin;
import com.synono.sdk.core.proxy.plugin.tiktok.helper.M360Helper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Map;

/**
 * 类描述：用户模块
 */
public class UserPlugin extends UserBasePlugin {

    /**
     * Access token from the latest platform login or account switch; null or empty makes
     * startLogin open the platform login screen, otherwise the token is verified directly.
     */
    public String mAccess_token;

    /**
     * Hands the switch callback to the helper, whose init callback passes it to the platform when
     * a switch is requested; until this runs the helper's stored callback is null.
     */
    @Override
    public void initUser(Application application) {
        // 设置账号切换回调
        M360Helper.setAccountSwitchCallback(mAccountSwitchCallback);
    }

    /**
     * Runs when the account-switch screen returns; a new token is stored but not verified here, so
     * the next login call finds it and goes straight to startVerifyLogin. Failures are only
     * logged.
     */
    public IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        // 平台切换账号回调
        @Override
        public void onFinished(String jsonString) {
            PlatformLogHelper.d("平台切换账号回调：" + jsonString);
            if (M360Helper.isSuccess(jsonString)) {
                // 切换账号成功
                PlatformLogHelper.d("平台切换账号成功");
                // getData parses the nested data object; a missing access_token key leaves the
                // token null, which startLogin treats the same as empty.
                mAccess_token = M360Helper.getData(jsonString).get("access_token");
                // 自己发个回调
                SDKGlobalListener sdkGlobalListener = SDKGlobalListenerHelper.getInstance().getInnerSDKGlobalListener();
                if (sdkGlobalListener != null) {
                    // Code 3000 with an empty error is reported only if an inner global listener
                    // is set.
                    sdkGlobalListener.onResult(3000, null, SDKGlobalListener.Error.Builder.create().build());
                }
            }
        }
    };

    @Override
    public void login(Activity activity, final LoginListener loginListener) {
        // With a null activity nothing happens and the listener gets no callback at all.
        if (activity != null) {
            activity.runOnUiThread(() -> startLogin(activity, loginListener));
        }
    }

    private void startLogin(final Activity activity, final LoginListener loginListener) {
        // Stores the activity in the helper so its init callback has an activity to open the
        // switch screen on.
        M360Helper.setActivity(activity);
        IDispatcherCallback loginCallback = new IDispatcherCallback() {
            // 平台登录回调
            @Override
            public void onFinished(String jsonString) {
                PlatformLogHelper.d("平台登录回调：" + jsonString);
                // Any result that is not a success, including -9999 for an unparsable result, is
                // handled as a failure here.
                if (!M360Helper.isSuccess(jsonString)) {
                    // 登录失败 - 自行处理
                    String content = String.format(ResourcesUtils.getStringFromResources(activity, "jychannel_library_sdk_login_failure_content"), M360Helper.getErrno(jsonString));
                    String btnNo = ResourcesUtils.getStringFromResources(activity, "jychannel_library_sdk_login_failure_exitgame");
                    String btnYes = ResourcesUtils.getStringFromResources(activity, "jychannel_library_sdk_login_failure_continue");
                    // The exit button finishes the activity and ends the process; the continue
                    // button calls login again, rerunning this whole flow.
                    ConfirmDialogHelper.showConfirmDialog(activity, null, content, btnNo, btnYes, -1, v -> {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }, v -> retryLogin(activity, loginListener, v));
                    // The listener hears of the failure at once, while the dialog is still open,
                    // so a retry can later deliver a second result to the same listener.
                    if (loginListener != null) {
                        loginListener.onLoginFailure(M360Helper.getErrno(jsonString), M360Helper.getErrmsg(jsonString));
                    }
                } else {
                    // 登录成功，系统自动后台验证
                    mAccess_token = M360Helper.getData(jsonString).get("access_token");
                    startVerifyLogin(activity, loginListener);
                }
            }

        };
        // A token left by the switch callback skips the platform screen; only an empty or null
        // token leads to a fresh platform login.
        if (!TextUtils.isEmpty(mAccess_token)) {
            // 已有令牌，直接后台验证
            startVerifyLogin(activity, loginListener);
        } else {
            // 登录
            Intent intent = M360Helper.getLoginIntent(activity);
            // getLoginIntent cannot return null here, since login only schedules this with a
            // non-null activity.
            Matrix.execute(activity, intent, loginCallback);
        }
    }

    /**
     * The clicked view is not used; retrying is simply a fresh login with the same listener.
     */
    private void retryLogin(Activity activity, final LoginListener loginListener, View v) {
        login(activity, loginListener);
    }

    @Override
    public void loginFinish(JYGameInfo gameInfo) {

    }

    @Override
    public void logout(Activity activity, LogoutListener logoutListener) {
        PlatformLogHelper.d("注销账号");
        if (activity != null) {
            activity.runOnUiThread(() -> startLogout(activity, logoutListener));
        }
    }

    /**
     * Asks the platform to log out and, without waiting for its result, reports an exitServer
     * event using the SDK's context activity and the stored game info.
     */
    private void startLogout(final Activity activity, final LogoutListener logoutListener) {
        IDispatcherCallback logoutCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String jsonString) {
                // On success the given listener takes precedence; code 3000 goes to the inner
                // global listener only when no listener was supplied. A failed logout produces no
                // callback.
                if (M360Helper.isSuccess(jsonString)) {
                    // 注销账号成功
                    if (logoutListener != null) {
                        logoutListener.onLogoutSuccess();
                    } else {
                        SDKGlobalListener sdkGlobalListener = SDKGlobalListenerHelper.getInstance().getInnerSDKGlobalListener();
                        if (sdkGlobalListener != null) {
                            sdkGlobalListener.onResult(3000, null, SDKGlobalListener.Error.Builder.create().build());
                        }
                    }
                }
            }
        };
        Intent intent = M360Helper.getLogoutIntent();
        Matrix.execute(activity, intent, logoutCallback);
        // 通知游戏服
        Activity contextActivity = JYSDK.getInstance().getContextActivity();
        uploadRoleData(contextActivity, "exitServer", GameInfoHelper.getInstance().getGameInfo());
    }

    /**
     * 验证登录
     *
     * @param activity
     */
    private void startVerifyLogin(final Activity activity, LoginListener loginListener) {
        // With a null activity nothing is verified and no listener is called.
        if (activity != null) {
            // Only the access token carries login data: the first argument is empty and the third
            // null.
            PlatformLoginHelper.loginVerify("", mAccess_token, null, new VerifyLoginListener() {
                @Override
                public void onVerifyLoginSuccess(Map<String, String> map) {
                    // The id from the verify response becomes both the helper's stored user id and
                    // the UserInfo user id.
                    String userId = map.get("id");
                    M360Helper.setUserId(userId);
                    UserInfo userInfo = UserInfo.Builder.create().setUserId(userId).build();
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(userInfo);
                    }
                }

                @Override
                public void onVerifyLoginFailure(int errorCode, String errorMsg) {
                    String content = String.format(ResourcesUtils.getStringFromResources(activity, "jychannel_library_sdk_login_failure_content"), errorCode);
                    String btnNo = ResourcesUtils.getStringFromResources(activity, "jychannel_library_sdk_login_failure_exitgame");
                    String btnYes = ResourcesUtils.getStringFromResources(activity, "jychannel_library_sdk_login_failure_continue");
                    // Same exit-or-retry dialog as a failed platform login, using the verification
                    // error code in the message.
                    ConfirmDialogHelper.showConfirmDialog(activity, null, content, btnNo, btnYes, -1, v -> {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }, v -> retryLogin(activity, loginListener, v));
                    if (loginListener != null) {
                        loginListener.onLoginFailure(errorCode, errorMsg);
                    }
                }

                // Clearing the token makes the next login open the platform screen instead of
                // re-verifying the same token.
                @Override
                public void onVerifyLoginFinish() {
                    // 登录和验证登录结束
                    mAccess_token = "";
                }
            });
        }
    }

    /**
     * The loading-stage hooks and loginFinish do nothing for this channel.
     */
    @Override
    public void loadingStart() {

    }

    @Override
    public void stageStart(int loadingStage) {

    }

    @Override
    public void stageEnd(int loadingStage, boolean loadingSuccess) {

    }

    @Override
    public void loadingEnd() {

    }

    /**
     * Event names sent to uploadRoleData: createRole here, enterServer from enterGame, levelUp
     * from roleLevel, and exitServer after logout.
     */
    @Override
    public void createRole(JYGameInfo gameInfo) {
        PlatformLogHelper.d("创建角色上报");
        // 通知游戏服
        Activity contextActivity = JYSDK.getInstance().getContextActivity();
        uploadRoleData(contextActivity, "createRole", gameInfo);
    }


    @Override
    public void enterGame(JYGameInfo gameInfo) {
        PlatformLogHelper.d("进入游戏上报");
        // 通知游戏服
        Activity contextActivity = JYSDK.getInstance().getContextActivity();
        uploadRoleData(contextActivity, "enterServer", gameInfo);
    }

    @Override
    public void roleLevel(JYGameInfo gameInfo) {
        PlatformLogHelper.d("等级升级上报");
        // 通知游戏服
        Activity contextActivity = JYSDK.getInstance().getContextActivity();
        uploadRoleData(contextActivity, "levelUp", gameInfo);
    }
}
