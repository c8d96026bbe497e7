/*
 * Stores per-account guide flags through SpUtils under keys ending in the current qid, so each
 * account keeps its own state. Only the phone flag has a setter.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;

/** Whether the bind-phone and bind-mail guides were shown to the current account (1 = shown). */
public final class BindGuideState {
    private BindGuideState() {
    }

    public static int getPhoneGuideState(Context context) {
        // With no qid the key ends in "null", shared by every signed-out call. A flag never set
        // reads 0.
        return SpUtils.getInt(context, "bind_phone_guide_" + AccountInfo.getQid(), 0);
    }

    public static void setPhoneGuideState(Context context, int state) {
        SpUtils.putInt(context, "bind_phone_guide_" + AccountInfo.getQid(), state);
    }

    public static int getMailGuideState(Context context) {
        return SpUtils.getInt(context, "bind_mail_guide_" + AccountInfo.getQid(), 0);
    }

}
