/*
 * String ids of the stat events, passed as eventId to StatReporter; the private constructor means
 * the class is never instantiated and only its constants are used.
 */
package com.qihoo.gamecenter.sdk.common.stat;

/** Names of the stat events the SDK reports. */
public final class StatEventIds {
    public static final String PLUGINMAIN_ACCOUNT_NOTSTRONG_SUCCESS = "pluginmain_account_notstrong_success";
    public static final String PLUGINMAIN_BIND_PHONE_GUIDE_SUCCESSS = "pluginmain_bind_phone_guide_success";
    public static final String PLUGINMAIN_BIND_MAIL_GUIDE_SUCCESS = "pluginmain_bind_mail_guide_success";
    public static final String FLOATICON_SHOW_EVENT = "floaticon_show";
    public static final String FLOATICON_MENU_SHOW = "floaticon_menu_show";

    private StatEventIds() {
    }
}
