package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu;

/**
 * A fixed entry of the float menu that is not a config item, such as the trailing "更多".
 */
public class MenuItem {
    /**
     * The entry's text; for "更多" it is the label that opens the second page.
     */
    public String title;
    public boolean isMoreEntry;
}
