/*
 * Opens the forum page inside a host activity, trying several routes in a fixed order. run
 * finishes the activity when offline, then offers page_url to the game-union plugin, then to the
 * bulletin helper, then to the plugin's full-screen webview when the plugin can work at main
 * version 900 or above. Only when none of these applies does it install a BbsControl on the
 * activity by reflection. BbsControl owns a BBSView and forwards back presses, the resume, pause
 * and destroy callbacks, the first window focus and file-chooser results to it. The activity,
 * intent and fullScreen fields are shared with the inner control.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 论坛页面拉起器
 */
public class BbsLauncher implements ActivityControls.ActivityLaunchHandler {
    /**
     * Set by run and read by handleGameUnionIntent and BbsControl, so run must come first.
     */
    public Activity activity;
    public Intent intent;
    /**
     * Not assigned in this class, so both setLandscape and BBSView receive false unless other code
     * sets it.
     */
    public boolean fullScreen = false;

    @Override
    public void run(ControlHost controlHost, Intent intent) {
        activity = (Activity) controlHost;
        this.intent = intent;
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.network_not_connected),
                    Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }
        String pageUrl = intent.getStringExtra("page_url");
        TraceLog.debug("BBS", "start  bbs!!!!!!");
        // The game-union plugin gets the first chance at the URL; when it accepts, the container
        // activity is finished at once.
        if (handleGameUnionIntent(intent)) {
            this.activity.finish();
            return;
        }

        // 如果满足竞技联赛的打开页面条件,则拦截页面跳转
        if (BulletinHelper.isBulletinUrl(pageUrl)) {
            // Unlike the other early exits, this one leaves the activity open.
            BulletinHelper.open(this.activity, pageUrl);
            return;
        }

        // The plugin webview path requires both that the plugin can work and that its main version
        // is at least 900.
        if (ApkPluggingManager.getInstance().isPluginCanWork() && ApkPluggingManager.getInstance().getMainPluginV() >= 900) {
            // 直接打开插件的webview
            TraceLog.debug("BBS", "打开的是插件的webview");
            ApkPluggingManager.getInstance().startPluginFullScreenWebview(intent, activity , new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    TraceLog.debug("BBS", "关闭了插件webview");
                    // On close, the callback and finish are delayed by 100 ms on a Handler bound
                    // to the current thread's looper. The cast assumes the activity implements
                    // ActivityCallback, and execCallback receives null.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            TraceLog.debug("BBS", "关闭ContainerActivity");
                            ((ActivityCallback) activity).execCallback(null);
                            activity.finish();
                        }
                    }, 100);
                }
            });
            return;
        }

        WindowUtils.setLandscape(fullScreen, activity);
        try {
            // The activity must itself declare setActivityControl(ControlHost), because
            // getDeclaredMethod skips inherited methods. Any reflection failure is only logged,
            // which leaves the activity open with no control attached.
            Method setActivityControlMethod = activity.getClass().getDeclaredMethod("setActivityControl",
                    new Class[]{ControlHost.class});
            setActivityControlMethod.invoke(activity, new BbsControl(controlHost));
        } catch (SecurityException e) {
            TraceLog.error("BBS", e.toString());
        } catch (NoSuchMethodException e) {
            TraceLog.error("BBS", e.toString());
        } catch (IllegalArgumentException e) {
            TraceLog.error("BBS", e.toString());
        } catch (IllegalAccessException e) {
            TraceLog.error("BBS", e.toString());
        } catch (InvocationTargetException e) {
            TraceLog.error("BBS", e.toString());
        }
    }

    /**
     * Returns true only when the intent and activity are both present and
     * GameUnionPluginHelper.loadUrl accepts page_url; in that case a stat event records the url
     * and page_from.
     */
    public boolean handleGameUnionIntent(Intent intent) {
        if (intent == null || activity == null) {
            return false;
        }

        String url = intent.getStringExtra("page_url");
        String from = intent.getStringExtra("page_from");

        TraceLog.info("BBS", "[startGameUnionPlugin] url = " + url + ", from=" + from);

        if (GameUnionPluginHelper.loadUrl(activity, url)) {
            TraceLog.info("BBS", "[startGameUnionPlugin] GameUnionPlugin.loadUrl");

            if (activity != null) {
                HashMap pairs = new HashMap();
                pairs.put("url", url);
                pairs.put("from", from);
                StatReporter.report(activity, "360sdk_support_gameunion_plugin_call", pairs);
            }
            return true;
        }
        return false;
    }

    /**
     * 论坛类的control
     */
    public class BbsControl extends BaseActivityControl {
        public BBSView view;
        /**
         * Makes onFirstWindowFocus run at most once per control.
         */
        public boolean focusHandled = false;

        public BbsControl(ControlHost controlHost) {
            super(controlHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            /*bbs界面初始化*/
            if (!intent.hasExtra("ui_background_pictrue")) {
                // The window background is removed unless the ui_background_pictrue extra is
                // present.
                activity.getWindow().setBackgroundDrawable(null);
            }
            view = new BBSView(activity, intent, fullScreen);
            // Request code 1 is the only code onActivityResultControl handles, so the two values
            // must stay equal.
            view.setFileChooserActivityCode(1);//文件选择通道
            activity.setContentView(view);
        }

        @Override
        public void onBackPressedControl() {
            TraceLog.info("BBS", "onBackPressedControl");
            // The activity finishes only when the view exists and does not consume the back press;
            // with a null view nothing happens.
            if (view != null && !view.handleBackPressed()) {
                TraceLog.info("BBS", "onBackPressedControl  do finish.");
                if (activity != null) {
                    activity.finish();
                }
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (view != null) {
                view.resumeView();
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            if (view != null) {
                view.pauseView();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (view != null) {
                view.destroyView();
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // Results for any request code other than the file-chooser code 1 set in
            // onCreateControl are ignored.
            if (1 != requestCode) {//文件选择
                return;
            }
            if (view == null) {
                return;
            }
            // The single-Uri callback is checked first, so if both callbacks were pending, only
            // that one would be answered and cleared.
            ValueCallback<Uri> uploadMsg = view.getUploadMsg();
            ValueCallback<Uri[]> uploadMsg2 = view.getUploadMsg2();

            if (resultCode == Activity.RESULT_OK) {
                // 拍照或者选择照片
                if (uploadMsg != null) {
                    TraceLog.debug("BBS", "5.0以下调用");
                    // A null data intent delivers a null Uri; in the array form this becomes an
                    // array holding one null element.
                    Uri result = data == null ? null : data.getData();
                    uploadMsg.onReceiveValue(result);
                    view.setUploadMsg(null);
                } else if (uploadMsg2 != null) {
                    TraceLog.debug("BBS", "5.0及以上调用");
                    Uri result = data == null ? null : data.getData();
                    uploadMsg2.onReceiveValue(new Uri[]{result});
                    view.setUploadMsg2(null);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 取消拍照或者选择照片
                if (uploadMsg != null) {
                    // A cancellation is answered with Uri.EMPTY rather than null; any other result
                    // code leaves the pending callback untouched.
                    uploadMsg.onReceiveValue(Uri.EMPTY);
                    view.setUploadMsg(null);
                } else if (uploadMsg2 != null) {
                    uploadMsg2.onReceiveValue(new Uri[]{Uri.EMPTY});
                    view.setUploadMsg2(null);
                }
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (focusHandled) {
                return;
            }
            // focusHandled flips only once the view exists, so a focus change before
            // onCreateControl does not use up the one-time call.
            if (view != null) {
                view.onFirstWindowFocus();
                focusHandled = true;
            }
        }
    }
}
