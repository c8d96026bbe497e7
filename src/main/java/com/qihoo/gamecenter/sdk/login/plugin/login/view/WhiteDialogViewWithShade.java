/*
 * Covers its parent with a dimmed layer that takes all touches, and centers a ContentView holding
 * a message and two buttons. Callers set the text, the labels and a DialogCallback on the
 * ContentView. The left button calls onCancel, the right button calls onRetry, and close() calls
 * onClose. A button tap never hides the box by itself, so the listener decides what each button
 * does to it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A white message box with two buttons on a dark shade that covers the screen.
 */
public class WhiteDialogViewWithShade extends RelativeLayout {
    private final ContentView content;

    public WhiteDialogViewWithShade(Context context) {
        super(context);
        // 0x99000000 is black at alpha 0x99 (about 60%), so the screen behind stays faintly
        // visible.
        setBackgroundColor(0x99000000);
        // Because it is clickable, the shade takes touches that would otherwise reach the views
        // beneath it.
        setClickable(true);
        content = new ContentView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(content, lp);
    }

    public ContentView getContentView() {
        return content;
    }

    /** Hides the box and tells the listener it was closed. */
    public void close() {
        // The box is hidden before onClose runs, so the listener already sees it gone; with no
        // listener set, close only hides it.
        setVisibility(View.GONE);
        if (content.listener != null) {
            content.listener.onClose();
        }
    }

    public static class ContentView extends LinearLayout {
        private final TextView text;
        public final Button leftButton;
        public final Button rightButton;
        private DialogCallback listener;

        public ContentView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setBackgroundColor(Color.WHITE);
            setPadding(40, 40, 40, 40);
            text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            addView(text);
            LinearLayout buttons = new LinearLayout(context);
            leftButton = new Button(context);
            rightButton = new Button(context);
            buttons.addView(leftButton);
            buttons.addView(rightButton);
            addView(buttons);
            // Taps before setListener, or with a null listener, are ignored.
            leftButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            rightButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRetry();
                }
            });
        }

        public void setText(String message) {
            text.setText(message);
        }

        public CharSequence getText() {
            return text.getText();
        }

        public void setLeftButtonText(String label) {
            leftButton.setText(label);
        }

        public void setRightButtonText(String label) {
            rightButton.setText(label);
        }

        public void setListener(DialogCallback callback) {
            listener = callback;
        }
    }
}
