/*
 * Base of the share targets: a subclass takes the request in shareUrl or shareImage and reports
 * the outcome through answer, which always adds the fixed "-1" extra. Once release has dropped the
 * callback, any later answer is ignored.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

/**
 * A share target. Results go to the ShareCallback as (code, "-1", message): 0 shared, 1
 * cancelled, 3 failed (as ShareDispatcher reports its own errors).
 */
public abstract class BaseSharer {
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 3;

    public interface ShareCallback {
        void onShareResult(int code, String extra, String message);
    }

    protected final String targetId;
    protected ShareCallback callback;

    protected BaseSharer(String targetId, ShareCallback callback) {
        this.targetId = targetId;
        this.callback = callback;
    }

    public abstract void shareUrl(String url, String title, String desc, String icon, boolean toFriends);

    public abstract void shareImage(String image, boolean toFriends);

    public ShareCallback getCallback() {
        return callback;
    }

    public void release() {
        callback = null;
    }

    /**
     * Does nothing after release or when no callback was given.
     */
    protected void answer(int code, String message) {
        if (callback != null) {
            callback.onShareResult(code, "-1", message);
        }
    }
}
