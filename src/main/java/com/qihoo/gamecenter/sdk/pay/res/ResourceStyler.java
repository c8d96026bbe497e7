package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Styles the pay pages' buttons. The style ids the pages pass are the packed resource ids of the
 * original art, which is not shipped; each button gets plain colours instead: blue, dark blue
 * when pressed, grey when disabled.
 */
public class ResourceStyler {
    private static ResourceStyler instance;

    /**
     * The context is ignored; one shared instance serves every caller.
     */
    public static synchronized ResourceStyler getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceStyler();
        }
        return instance;
    }

    /**
     * The ids are not read, so every button gets the same three colours.
     */
    public void applyButtonStyle(Button button, int normalId, int pressedId, int disabledId) {
        StateListDrawable states = new StateListDrawable();
        // The first matching state wins. So disabled is listed before pressed, and the empty set,
        // which matches everything, must stay last.
        states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.rgb(0xB0, 0xB0, 0xB0)));
        states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0x1F, 0x4E, 0x99)));
        states.addState(new int[0], new ColorDrawable(Color.rgb(0x2F, 0x7B, 0xE5)));
        button.setBackground(states);
    }
}
