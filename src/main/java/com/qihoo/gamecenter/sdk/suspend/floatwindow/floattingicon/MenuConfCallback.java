package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.appcheck.AppCheckInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;

import java.util.List;

/**
 * FloatMenuManager calls this on the main thread, including when the request failed.
 */
public interface MenuConfCallback {
    /** menuList holds the menu's CurrgameConfigEntity items; it is empty when none were loaded. */
    void onMenuConfReady(List menuList, AppCheckInfo info, FloatInfoRequest.FloatInfo floatInfo);
}
