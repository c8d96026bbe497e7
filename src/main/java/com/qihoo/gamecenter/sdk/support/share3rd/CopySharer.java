/*
 * Shares by putting text on the system clipboard. shareUrl builds the text from the title and
 * link, and shareImage copies the image string as it is. Both go through copy, which shows a toast
 * and answers success, or answers failure when the text is empty.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * Shares by copying the link (with its title) or the image address to the clipboard.
 */
public class CopySharer extends BaseSharer {
    private final Context context;

    private CopySharer(Context context, String targetId, ShareCallback callback) {
        super(targetId, callback);
        this.context = context;
    }

    public static CopySharer getInstance(Context context, String targetId, ShareCallback callback) {
        return new CopySharer(context, targetId, callback);
    }

    @Override
    public void shareUrl(String url, String title, String desc, String icon, boolean toFriends) {
        copy(TextUtils.isEmpty(title) ? url : title + " " + url);
    }

    @Override
    public void shareImage(String image, boolean toFriends) {
        copy(image);
    }

    private void copy(String text) {
        // Empty text never reaches the clipboard; it answers code 3 instead.
        if (TextUtils.isEmpty(text)) {
            answer(RESULT_ERROR, "分享内容为空");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        ToastUtil.show(context, "已复制到剪贴板");
        answer(RESULT_OK, "已复制到剪贴板");
    }
}
