/*
 * Builds the message list screen: a title row with a close button, above a scrolling list. prepare
 * and release turn the manager's list-showing flag on and off, and setExpandMsg records which
 * message to open. show runs GetSysMsgListTask; showResult turns its result into rows and then
 * saves the result's ids as read. expandId is read when the rows are built, so setExpandMsg must
 * be called before the result arrives.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageItem;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.GetSysMsgListTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.utils.Views;

import org.json.JSONObject;

/**
 * The system message list: loads the user's messages, shows them (the unread ones marked, the one
 * a popup was opened for expanded) and tells the server they are read.
 */
public class SystemMessageWindow extends LinearLayout {

    public interface CloseListener {
        void onClose();
    }

    private final Activity activity;
    private final LinearLayout list;
    /**
     * Id of the message to show opened. It is null when none was given or when the last JSON given
     * could not be parsed.
     */
    private String expandId;

    public SystemMessageWindow(Activity activity, final CloseListener listener, boolean landscape) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.support_panel));
        addView(Views.row(activity, Views.text(activity, activity.getString(R.string.support_messages), 18),
                Views.button(activity, activity.getString(R.string.support_close), v -> listener.onClose())));
        list = new LinearLayout(activity);
        list.setOrientation(VERTICAL);
        int pad = Views.dp(activity, 12);
        list.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** While the list is open, the engine shows no popups. */
    public void prepare() {
        SystemMessageMgr.getInstance(activity).setListShowing(true);
    }

    /** The message (as MessageItem JSON) to show opened. */
    public void setExpandMsg(String message) {
        // An empty message keeps whatever id was set before.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        MessageItem item = new MessageItem();
        try {
            item.parseFromJson(new JSONObject(message));
            expandId = item.id;
        } catch (Exception e) {
            expandId = null;
        }
    }

    public void show() {
        // The task gets the account id, an empty string and "0". Its result is cast to ListResult,
        // and showResult handles a null result.
        new GetSysMsgListTask(activity, new HttpAsyncTask.Callback2() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object results) {
                showResult((GetSysMsgListTask.ListResult) results);
            }
        }).execute(AccountInfo.getAccountId(), "", "0");
    }

    private void showResult(GetSysMsgListTask.ListResult result) {
        // Old rows are removed first, so calling show again replaces the list instead of adding to
        // it.
        list.removeAllViews();
        // A null result shows the no-messages text, and a login error asks the user to sign in
        // again. Neither case marks anything read.
        if (result == null || result.isLoginError()) {
            list.addView(Views.text(activity, activity.getString(result == null ? R.string.support_no_messages
                    : R.string.support_login_again), 14));
            return;
        }
        // An empty list shows the same text but still goes on to save the ids.
        if (result.getMessages().isEmpty()) {
            list.addView(Views.text(activity, activity.getString(R.string.support_no_messages), 14));
        }
        for (MessageItem item : result.getMessages()) {
            addMessage(item);
        }
        // The ids are saved as read once the rows are built, whether or not a message was opened.
        SystemMessageMgr.getInstance(activity).saveReadedIds(result.getMsgIds());
    }

    private void addMessage(final MessageItem item) {
        TextView title = Views.text(activity, item.title + "  " + item.time, 15);
        // Only the title of an unread message gets the unread colour.
        if (!item.read) {
            title.setTextColor(getResources().getColor(R.color.support_unread));
        }
        final TextView content = Views.text(activity, item.content, 13);
        // Only the message whose id matches expandId starts opened; the others start hidden.
        content.setVisibility(item.id.equals(expandId) ? View.VISIBLE : View.GONE);
        title.setOnClickListener(v -> {
            // A message with a url opens it in the BBS page instead of toggling its text.
            if (!TextUtils.isEmpty(item.url)) {
                BbsLauncher.launch(activity, new Intent(), item.url, "sysmsg", null);
            } else {
                content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        list.addView(title);
        list.addView(content);
    }

    /** The list closes: popups and background queries go on. */
    public void release() {
        SystemMessageMgr.getInstance(activity).setListShowing(false);
    }
}
