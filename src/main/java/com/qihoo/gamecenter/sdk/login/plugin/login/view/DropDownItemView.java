/*
 * Draws one remembered account as a row: a name that fills the free width and a × button. The
 * constructor only lays out the row. bind fills it and wires both touch targets to the listener:
 * the row calls onItemSelected and the button calls onItemDeleted.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One remembered account in the login screen's dropdown: its name, marked when selected, and a
 * button that forgets it.
 */
public class DropDownItemView extends LinearLayout {
    public interface DropDownItemListener {
        void onItemSelected(String item);

        void onItemDeleted(String item);
    }

    private final TextView name;
    private final Button delete;

    public DropDownItemView(Context context, String style) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        name = new TextView(context);
        name.setPadding(24, 24, 24, 24);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        delete = new Button(context);
        delete.setText("×");
        addView(delete);
    }

    /**
     * Listeners are set anew on each bind, so a reused row reports the item it was last bound to;
     * a null listener makes taps do nothing.
     */
    public void bind(final String item, String selected, final DropDownItemListener listener, int position, int count) {
        name.setText(item);
        // A null selected leaves the row white; item must be non-null, since equals is called on
        // it.
        setBackgroundColor(item.equals(selected) ? 0xFFDDEEFF : Color.WHITE);
        name.setTextColor(Color.BLACK);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        });
        delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDeleted(item);
            }
        });
    }
}
