package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/**
 * What the float icon tells its owner. Events: 1 the menu's first page is shown, 4 its second page
 * is shown, 5 the icon is clicked.
 */
public interface FloatingIconCallback {
    int EVENT_MENU_SHOWN = 1;
    int EVENT_MORE_SHOWN = 4;
    int EVENT_ICON_CLICKED = 5;

    /**
     * eventCode is one of the EVENT_ constants above.
     */
    void onFloatingIconEvent(int eventCode);

    void onMenuItemClick(MenuData menuData);

    /**
     * The value onMenuItemClick gets for a tapped config entry.
     */
    class MenuData {
        /** The clicked config entry (a CurrgameConfigEntity). */
        public Object objParam;

        public MenuData(Object objParam) {
            this.objParam = objParam;
        }
    }
}
