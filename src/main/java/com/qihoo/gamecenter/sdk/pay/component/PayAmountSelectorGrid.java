package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.qihoo.gamecenter.sdk.pay.util.EditDoneListener;

/**
 * The amount choice: one button per amount (fen, shown in yuan with the unit) and, for an entry
 * that is no number, a field for another amount in yuan.
 */
public class PayAmountSelectorGrid extends GridLayout {
    private final Activity activity;
    private String unit = "";
    private EditDoneListener listener;
    private EditText other;
    private int selected;

    public PayAmountSelectorGrid(Activity activity) {
        super(activity);
        this.activity = activity;
        setColumnCount(3);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPayAmountDataArray(String[] amounts) {
        removeAllViews();
        for (final String value : amounts) {
            // An entry that does not parse to a positive int ("0", a negative number or text)
            // becomes the free-amount field, with the entry as its hint. With several such
            // entries, other holds only the last one.
            final int fen = toInt(value);
            if (fen <= 0) {
                other = new EditText(activity);
                other.setHint(value);
                other.setInputType(InputType.TYPE_CLASS_NUMBER);
                other.setImeOptions(EditorInfo.IME_ACTION_DONE);
                other.setOnEditorActionListener((v, actionId, event) -> {
                    // A typed amount clears the button choice, so getEditPayAmount() falls back to
                    // 0 when the field is emptied again.
                    selected = 0;
                    done(v);
                    return true;
                });
                addView(other);
                continue;
            }
            Button button = new Button(activity);
            // Integer division drops the fen, so 1050 shows as "10" plus the unit.
            button.setText(fen / 100 + unit);
            button.setOnClickListener(v -> {
                selected = fen;
                // Choosing a button empties the field, because a non-empty field wins in
                // getEditPayAmount().
                if (other != null) {
                    other.setText("");
                }
                done(v);
            });
            addView(button);
        }
    }

    public void setEditViewDoneListener(EditDoneListener listener) {
        this.listener = listener;
    }

    /** The chosen amount in fen: the typed yuan amount first, else the chosen button, else 0. */
    public int getEditPayAmount() {
        if (other != null && other.getText().length() > 0) {
            // Typed yuan become fen: "50" gives 5000. Text that does not parse gives 0.
            return toInt(other.getText().toString()) * 100;
        }
        return selected;
    }

    private void done(View view) {
        if (listener != null) {
            // The grid always reports type 0. The view is the button or field that finished.
            listener.onDone(0, view);
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
