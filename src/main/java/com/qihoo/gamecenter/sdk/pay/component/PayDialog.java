package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ResourceStyler;

/**
 * The dialog of the pay pages: a title, a content view and up to two buttons. Type 0 is a message
 * with buttons, 65281 a content page. The int style arguments are the original art's packed ids
 * and go to {@link ResourceStyler}.
 */
public class PayDialog extends Dialog {
    /**
     * Set on every show() that gets past the finishing check. It stays set after dismissal, which
     * is why getCurrent() checks isShowing().
     */
    private static PayDialog current;

    private final Activity activity;
    private final LinearLayout root;
    private final TextView title;
    private final LinearLayout content;
    private final LinearLayout buttons;
    private int dialogType;
    private boolean backPressEnabled = true;
    private boolean forceExit;

    public PayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.GONE);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        buttons = new LinearLayout(activity);
        root.addView(title);
        root.addView(content);
        root.addView(buttons);
        // super is called here because the overridden setContentView only fills the content area.
        super.setContentView(root);
    }

    /** The dialog on screen, if any. */
    public static PayDialog getCurrent() {
        return current != null && current.isShowing() ? current : null;
    }

    public void setDialogType(int type) {
        dialogType = type;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setTitleStyle(int styleId) {
        // The style id is not read; the title always gets 18sp.
        title.setTextSize(18);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        root.setPadding(left, top, right, bottom);
    }

    public void setPositiveButton(String text, View.OnClickListener listener, int[] styleIds) {
        // A one-element array uses the same id for normal and pressed. An empty array throws.
        addButton(text, listener, styleIds[0], styleIds.length > 1 ? styleIds[1] : styleIds[0]);
    }

    public void setNegativeButton(String text, View.OnClickListener listener, int normalId, int pressedId) {
        addButton(text, listener, normalId, pressedId);
    }

    private void addButton(String text, View.OnClickListener listener, int normalId, int pressedId) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        // The normal id also stands for the disabled state.
        ResourceStyler.getInstance(activity).applyButtonStyle(button, normalId, pressedId, normalId);
        // Width 0 with weight 1 shares the row equally between the buttons, in the order they were
        // added.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView createMessageView(String message, int gravity) {
        TextView view = new TextView(activity);
        view.setText(message);
        view.setGravity(gravity);
        view.setPadding(20, 30, 20, 30);
        return view;
    }

    public void setContentWithSize(View view, int width, int height) {
        content.removeAllViews();
        // Replaces whatever content was set before, as setContentView does.
        content.addView(view, new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void setContentView(View view) {
        // Only the middle area is replaced, so the title and buttons stay.
        content.removeAllViews();
        content.addView(view);
    }

    public void setBackPressEnabled(boolean enabled) {
        backPressEnabled = enabled;
    }

    /** True when the page was already closing, so the dialog could not be shown and no choice can be made. */
    public boolean isForceExit() {
        return forceExit;
    }

    @Override
    public void show() {
        if (activity.isFinishing()) {
            // Nothing is shown and current keeps its old value. Callers have to check
            // isForceExit() after show() to learn that no choice will come.
            forceExit = true;
            return;
        }
        current = this;
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back disabled the key is swallowed here and the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backPressEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
