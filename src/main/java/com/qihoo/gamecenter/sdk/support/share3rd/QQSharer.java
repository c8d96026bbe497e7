package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import standin.apps.QQApp;

/**
 * Shares to QQ friends or QZone through the QQ app (a stand-in: the QQ share SDK can't be had).
 * Without the app the share fails at once.
 */
public class QQSharer extends BaseSharer {
    /**
     * One handler is shared by all instances. Its onActivityResult is empty, so no result ever
     * arrives through it.
     */
    private static final ActivityResultHandler RESULT_HANDLER = new ActivityResultHandler();
    private final Context context;

    /** QQ answers through an activity result; the stand-in app answers the listener directly. */
    public static class ActivityResultHandler {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    private QQSharer(Context context, String targetId, ShareCallback callback) {
        super(targetId, callback);
        this.context = context;
    }

    public static QQSharer getInstance(Context context, String targetId, ShareCallback callback) {
        return new QQSharer(context, targetId, callback);
    }

    public static ActivityResultHandler getActivityResultHandler() {
        return RESULT_HANDLER;
    }

    @Override
    public void shareUrl(String url, String title, String desc, String icon, boolean toFriends) {
        Bundle content = new Bundle();
        content.putString("url", url);
        content.putString("title", title);
        content.putString("summary", desc);
        // All four fields are put even when null. The icon goes to QQ as an image address.
        content.putString("image_url", icon);
        share(content, toFriends);
    }

    @Override
    public void shareImage(String image, boolean toFriends) {
        Bundle content = new Bundle();
        content.putString("image_path", image);
        share(content, toFriends);
    }

    private void share(Bundle content, boolean toFriends) {
        // A false return is reported at once below. A true one leaves the result to the listener.
        boolean sent = QQApp.share(context, toFriends, content, new QQApp.Listener() {
            @Override
            public void onAnswer(int answer, String message) {
                // Any answer other than OK or CANCEL counts as failed, and carries QQApp's own
                // message through.
                answer(answer == QQApp.OK ? RESULT_OK : answer == QQApp.CANCEL ? RESULT_CANCEL : RESULT_ERROR, message);
            }
        });
        if (!sent) {
            answer(RESULT_ERROR, "未检测到QQ客户端，请安装后重试~");
        }
    }
}
