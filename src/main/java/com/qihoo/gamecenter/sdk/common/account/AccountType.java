package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

/** The kind of account name a user signed in with. */
public final class AccountType {
    public static final int OTHER = 0;
    public static final int MAIL = 1;
    public static final int PHONE = 2;

    private AccountType() {
    }

    /** 1 for a mail address, 2 for an 11-digit phone number, else 0. */
    public static int getType(String name) {
        if (TextUtils.isEmpty(name)) {
            return OTHER;
        }
        // '@' must follow at least one character, so "@x" is OTHER.
        if (name.indexOf('@') > 0) {
            return MAIL;
        }
        // Exactly 11 digits starting with 1, for example 13800000000.
        return name.matches("1\\d{10}") ? PHONE : OTHER;
    }
}
