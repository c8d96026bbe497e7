/*
 * A page with no title bar and no content, whose orientation, back-press and content hooks all do
 * nothing; its constructor only runs the base page's initPage.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.payview.customview.TitleBar;

/**
 * a blank page
 */
public class BlankPage extends BasePage {

    public BlankPage(Activity activity) {
        super(activity);
        initPage();
    }


    @Override
    public TitleBar createTitleBar() {
        return null;
    }

    @Override
    public void onOrientationChanged(Configuration newOrientation) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void createContentView(RelativeLayout contentView, Configuration newOrientation) {

    }
}
