/*
 * Adapts the host app's application and activity callbacks to the Matrix SDK. Lifecycle forwarders
 * pass a non-null activity straight to the matching Matrix call, and several callbacks are left
 * empty. init stores the activity and InitListener in M360Helper, then registers the activity with
 * Matrix on the UI thread. onBackPressed opens the SDK's exit dialog through ContainerActivity and
 * exits the process unless the dialog reports button 0. The splash hooks report start and end at
 * once without showing anything.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.core.proxy.plugin.base.APIBasePlugin;
import com.synono.sdk.core.proxy.plugin.tiktok.helper.M360Helper;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Map;

/**
 * 简介：渠道的API插件类
 */
public class APIPlugin extends APIBasePlugin {

    /**
     * 厂商Context - 在attachBaseContext中调用
     */
    @Override
    public void attachBaseContext(Context base) {
        // Only the log tag is set; the base context itself is not used.
        PlatformLogHelper.setLogTag("360 SDK");
    }

    /**
     * 厂商Application - 在应用Application的onCreate回调中调用
     */
    @Override
    public void applicationOnCreate(Application application) {
        // Runs from the application's onCreate, which comes ahead of any activity callback that
        // reaches Matrix.
        Matrix.initInApplication(application);
    }

    /**
     * 应用Application - 在应用Application的onConfigurationChanged回调中调用
     */
    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 应用Application - 在应用Application的onLowMemory回调中调用
     */
    @Override
    public void applicationOnLowMemory() {

    }

    /**
     * 应用Application - 在应用Application的onTerminate回调中调用
     */
    @Override
    public void applicationOnTerminate() {

    }

    /**
     * 应用Application - 在应用Application的onTrimMemory回调中调用
     */
    @Override
    public void applicationOnTrimMemory(int level) {

    }


    /**
     * Activity生命周期方法 - 在应用Activity的onStart回调中调用
     */
    @Override
    public void onStart(Activity activity) {
        // Null activities are dropped here and in every other forwarder below, so Matrix never
        // receives a null activity from this class.
        if (activity != null) {
            Matrix.onStart(activity);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onResume回调中调用
     */
    @Override
    public void onResume(Activity activity) {
        if (activity != null) {
            Matrix.onResume(activity);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onPause回调中调用
     */
    @Override
    public void onPause(Activity activity) {
        if (activity != null) {
            Matrix.onPause(activity);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onRestart回调中调用
     */
    @Override
    public void onRestart(Activity activity) {
        if (activity != null) {
            Matrix.onRestart(activity);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onStop回调中调用
     */
    @Override
    public void onStop(Activity activity) {
        if (activity != null) {
            Matrix.onStop(activity);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onCreate回调中调用
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Activity生命周期方法 - 在应用Activity的onSaveInstanceState回调中调用
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Activity生命周期方法 - 在应用Activity的onRestoreInstanceState回调中调用
     */
    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Activity生命周期方法 - 在应用Activity的onActivityResult回调中调用
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity != null) {
            Matrix.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onRequestPermissionsResult回调中调用
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Activity生命周期方法 - 在应用Activity的onNewIntent回调中调用
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity != null) {
            Matrix.onNewIntent(activity, intent);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onConfigurationChanged回调中调用
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    /**
     * Activity生命周期方法 - 在应用Activity的onWindowFocusChanged回调中调用
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    /**
     * Activity生命周期方法 - 在应用Activity的onBackPressed回调中调用
     * <p>
     * 展示退出确认框后直接通知返回键已处理
     */
    @Override
    public void onBackPressed(Activity activity, final BackPressedListener backPressedListener) {
        if (activity != null) {
            // Posting to the UI thread lets this run from any caller thread; the listener is
            // answered inside showExitConfirm, not here.
            activity.runOnUiThread(() -> showExitConfirm(activity, backPressedListener));

        }

    }

    /**
     * 展示退出确认框
     */
    private void showExitConfirm(final Activity activity,
                                 final BackPressedListener backPressedListener) {

        // Receives the dialog result as JSON text with the keys which and label.
        IDispatcherCallback exitDispatcherCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Map<String, String> map = JsonUtils.getKeyMap(data);
                try {
                    // 获取扩展数据内容
                    int which = Integer.parseInt(map.get("which"));
                    String label = map.get("label");
                    PlatformLogHelper.d("退出游戏：按钮标识：" + which + "，按钮描述:" + label);
                    // Only button 0 cancels; any other value, say 1, finishes the activity and
                    // ends the process.
                    switch (which) {
                        case 0:
                            PlatformLogHelper.i("取消退出游戏");
                            break;
                        default:
                            // 退出动作
                            PlatformLogHelper.i("退出游戏");
                            activity.finish();
                            // The process is killed right after finish is requested, so onDestroy
                            // and later callbacks of this activity may not run.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The current orientation goes to the SDK as screen_orientation, which is true only for
        // landscape; portrait and undefined both give false.
        boolean isLandSpace = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Bundle b = new Bundle();
        b.putBoolean("screen_orientation", isLandSpace);
        b.putInt("function_code", 2050);
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(b);
        // The exit callback above fires later, once the SDK dialog reports a choice.
        Matrix.invokeActivity(activity, intent, exitDispatcherCallback);
        // The listener hears handled=true right after the dialog is launched, before the user's
        // choice and regardless of it.
        if (backPressedListener != null) {
            backPressedListener.handleBackPressed(true);
        }
    }

    /**
     * Activity生命周期方法 - 在应用Activity的onDestroy回调中调用
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activity != null) {
            // Matrix.destroy is tied to the activity's onDestroy, so it runs once for each
            // destroyed activity.
            Matrix.destroy(activity);
        }
    }

    /**
     * 展示App闪屏 - 直接回调闪屏开始与结束
     */
    @Override
    public void showAppSplash(int s, AppSplashListener splashListener) {
        // No splash is shown and s is ignored: start and end are reported back-to-back on the
        // calling thread.
        if (splashListener != null) {
            splashListener.onSplashStart();
            splashListener.onSplashEnd();
        }
    }

    /**
     * 对外开放 - 闪屏启动页回调属性
     */
    @Override
    public void onAppSplashListener(AppSplashListener appSplashListener) {

    }

    /**
     * 厂商SDK初始化方法
     */
    @Override
    public void init(Activity activity, InitListener initListener) {
        // With a null activity nothing runs and the InitListener is never called.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The activity and listener are stored in M360Helper before Matrix.setActivity, so
                // they are already in place if M360Helper.mInitCallBack needs them.
                M360Helper.setActivity(activity);
                M360Helper.setInitListener(initListener);
                Matrix.setActivity(activity, M360Helper.mInitCallBack, false);
            });
        }
    }

    /**
     * 获取当前App的渠道号
     */
    @Override
    public String getChannel(Context context) {
        // Always returns null, so callers must cope with getting no channel id from this plugin.
        return null;
    }

}
