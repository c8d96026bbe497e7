/*
 * The constructor builds a centred vertical box holding a spinner and a white text line, and the
 * view starts hidden. show fills the text and reveals the overlay, and hide removes it. The host
 * asks consumeBackPress from its back handling.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A busy overlay: a spinner and a line of text over the page, which takes the touches. */
public class ProgressView extends FrameLayout {
    private final TextView text;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Being clickable, the visible overlay takes taps so views beneath it do not receive them.
        setClickable(true);
        setVisibility(View.GONE);
    }

    public void show(String message) {
        text.setText(message);
        // A null or empty message hides the text line, leaving only the spinner centred.
        text.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** While it shows, a back press only keeps it (returns true). */
    public boolean consumeBackPress() {
        // This only reports visibility and does not hide the overlay; the caller must call hide
        // itself.
        return getVisibility() == View.VISIBLE;
    }
}
