package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The welcome shown after an automatic login: the tip and the account name, briefly.
 */
public class LoginView {
    private final Context context;

    private LoginView(Context context) {
        this.context = context;
    }

    /** The second argument, a notice kept from the caller, is not shown. */
    public static LoginView create(Context context, String notice) {
        return new LoginView(context);
    }

    public void show(String userName, String tips) {
        // A null tip becomes empty, so ("Welcome", "abc") shows "Welcome abc", and (null, "abc")
        // shows " abc".
        Toast.makeText(context, (tips == null ? "" : tips) + " " + userName, Toast.LENGTH_SHORT).show();
    }
}
