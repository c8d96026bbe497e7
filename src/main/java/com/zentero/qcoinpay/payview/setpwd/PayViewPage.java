/*
 * Shows a MobileQcoinPage as the body of a BasePage screen and adds a title bar whose back action
 * hides the keyboard and asks the PayListener2 to show the exit prompt. The constructor stores the
 * order model and callback before initPage, and initView builds the MobileQcoinPage from those
 * fields. Rotation and new pay info are passed down to that page.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.json.models.OrderInfo;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.listener.PayListener2;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.payview.mobileqcoin.MobileQcoinPage;
import com.zentero.qcoinpay.utils.ViewUtils;

public class PayViewPage extends BasePage {

    public MobileQcoinPage mobileQcoinPage;
    public OrderInfo dataModel;
    public PayListener2 callback;

    public PayViewPage(Activity activity, OrderInfo dataModel, PayListener2 callback) {
        super(activity);
        this.dataModel = dataModel;
        this.callback = callback;
        this.initPage();
    }

    /**
     * Needs mobileQcoinPage to be built first, because it adds that page's root view.
     */
    private LinearLayout buildContentLayout() {
        LinearLayout contentLayout = new LinearLayout(this.activity);
        contentLayout.setOrientation(1);
        RelativeLayout outerLayout = new RelativeLayout(this.activity);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(-1, -1);
        contentLayout.addView(outerLayout, outerParams);
        RelativeLayout innerLayout = new RelativeLayout(this.activity);
        RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(-1, -1);
        innerLayout.addView(this.mobileQcoinPage.getRootLayout(), innerParams);
        outerLayout.addView(innerLayout, new RelativeLayout.LayoutParams(-1, -1));
        return contentLayout;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The page's payForm is told about the new configuration before the page itself.
        this.mobileQcoinPage.payForm.onConfigurationChanged(configuration);
        this.mobileQcoinPage.onConfigurationChanged(configuration);
    }

    public void updateModel(PayInfo payInfo) {
        this.mobileQcoinPage.setPayInfo(payInfo);
    }

    @Override
    public TitleBar createTitleBar() {
        TitleBar titleBar = new TitleBar(this.activity, null);
        titleBar.setId(ViewUtils.generateViewId());
        titleBar.setOnBackClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The keyboard is hidden before the exit prompt is shown.
                ViewUtils.hideSoftInput(PayViewPage.this.activity);
                PayViewPage.this.callback.showExitPop();
            }
        });
        return titleBar;
    }

    @Override
    public void initView(RelativeLayout layout, Configuration configuration) {
        // Built here from the fields that the constructor set before calling initPage.
        this.mobileQcoinPage = new MobileQcoinPage(this.activity, this.dataModel, this.callback);
        this.mobileQcoinPage.getRootLayout().setId(ViewUtils.generateViewId());
        LinearLayout contentLayout = this.buildContentLayout();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 10 aligns the content to the parent's top.
        params.addRule(10, -1);
        layout.addView(contentLayout, params);
    }

}
