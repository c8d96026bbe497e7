/*
 * Shows a notice from the server as a system-alert overlay while the app is in the foreground, and
 * takes it down once the app leaves. requestNotice runs a NoticeTask and passes the title and
 * content of a successful response to showNoticeView. showNoticeView attaches the view and starts
 * a one-second polling loop by posting message 100 to the handler. Each tick calls
 * scheduleOrDismiss, which posts the next tick while the app stays in front and otherwise calls
 * dismissNoticeView; the view's close listener also dismisses. One shared instance from
 * getInstance owns the window manager, the layout parameters and the view.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.support.notice.request.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NoticeManager {

    public Context context;
    public WindowManager windowManager;
    public LayoutParams layoutParams;
    public NoticeView noticeView;

    /**
     * Created on the first getInstance call; a context passed to later calls is ignored.
     */
    public static NoticeManager instance;

    public static class NoticeHandler extends Handler {

        /**
         * Held weakly so a queued tick does not keep the manager reachable; if the manager has
         * been collected, the message is dropped.
         */
        public WeakReference<NoticeManager> mNoticeManager;

        public NoticeHandler(NoticeManager instance) {
            mNoticeManager = new WeakReference<NoticeManager>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeManager mNoticeManagers = mNoticeManager.get();
            if (mNoticeManagers == null) {
                return;
            }
            switch (msg.what) {
                // 100 is the polling tick posted by showNoticeView and scheduleOrDismiss.
                case 100:
                    mNoticeManagers.scheduleOrDismiss();
                    break;
                default:
                    break;
            }
        }
    }

    public Handler handler;

    // 应用在前台时每秒重新检查一次，否则关闭公告
    private void scheduleOrDismiss() {
        if(CommonUtils.isAppInForeground(context)){
            handler.sendEmptyMessageDelayed(100, 1000);
        }else{
            dismissNoticeView();
        }
    }

    public NoticeManager(Context context) {
        this.context = context;
        handler = new NoticeHandler(this);
        initNoticeView();
    }

    private void initNoticeView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSPARENT;
        noticeView = new NoticeView(context);
        noticeView.setNoticeGravity(Gravity.TOP | Gravity.LEFT);
        noticeView.setNoticeClosedListener(new NoticeView.NoticeClosedListener() {
            @Override
            public void onNoticeClosed() {
                dismissNoticeView();
            }
        });
    }

    private void dismissNoticeView() {
        // getParent() is non-null only while the view is attached, so removeView is never called
        // on a detached view.
        if (noticeView != null && noticeView.getParent() != null) {
            windowManager.removeView(noticeView);
        }
        // Clearing the pending ticks ends the polling loop, so a later show starts exactly one new
        // loop.
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
        }
    }

    private void showNoticeView(String title, String content) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && CommonUtils.isAppInForeground(context)) {
            noticeView.setNoticeContent(title, content);
            // When the view is already attached, only its text is refreshed; the loop starts only
            // together with addView, so one loop runs per attachment.
            if (noticeView.getParent() == null) {
                windowManager.addView(noticeView, layoutParams);
                handler.sendEmptyMessageDelayed(100, 1000);
            }
        }
    }

    public static NoticeManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeManager(context);
        }
        return instance;
    }

    public void requestNotice(String userId) {
        Intent intent = new Intent();
        // ex_notice_id is not put here, so NoticeTask sends a null value for it.
        intent.putExtra("type_id", "1");
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("user_id", userId);
        }
        new NoticeTask(context, intent).start(new JsonCallback() {

            @Override
            public void onResult(String s, Context context) {
                super.onResult(s, context);
                TraceLog.debug("NoticeManager", " --> NoticeTask.callBack(Context ctx) -- > result = ", s);
                JSONObject jsonObject = getResultJson();
                // optInt returns 0 when error_code is absent, so a response without that key is
                // treated as success; a missing title or content becomes an empty string and
                // showNoticeView rejects it.
                if (null != jsonObject && jsonObject.optInt("error_code") == 0) {
                    JSONObject notice = jsonObject.optJSONObject("notice");
                    if (null != notice) {
                        String title = notice.optString("title");
                        String content = notice.optString("content");
                        showNoticeView(title, content);
                    }
                }
            }
        });
    }
}
