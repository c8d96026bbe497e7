/*
 * Hosts a payment panel inside a root RelativeLayout, with a small SDK version label pinned to the
 * bottom-right corner. setPayInfo must be called before selectPayMethod, because choosing
 * "MOBILE_QCOIN" reads the pay info to pick which state the panel shows. The content is rebuilt
 * only when the selected method changes, while a configuration change only moves the version
 * label.
 */
package com.zentero.qcoinpay.payview.mobileqcoin;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.listener.PayListener2;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.json.models.OrderInfo;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.SdkInfo;
import com.zentero.qcoinpay.utils.ViewUtils;

public class MobileQcoinPage {

    public Activity activity;

    public PayPanel payForm;

    public PayInfo payInfo;

    public RelativeLayout rootLayout;

    public CustomScrollView scrollView;

    public TextView versionText;
    public RelativeLayout.LayoutParams versionParams;
    public String payMethod;

    public PayListener2 callback;

    /**
     * Creates the root layout and the panel right away, so getRootLayout can be called as soon as
     * the constructor returns.
     */
    public MobileQcoinPage(Activity act, OrderInfo orderInfo, PayListener2 cb) {
        activity = act;
        callback = cb;
        createViews();
    }

    public void createViews() {
        rootLayout = new RelativeLayout(activity);
        payForm = new PayPanel(activity, callback);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * Compares floats parsed from the pay info strings, and an equal amount counts as enough:
     * amount "10" with balance "10" gives true. A non-numeric string makes Float.parseFloat throw
     * NumberFormatException.
     */
    public boolean isBalanceSufficient() {
        float qingcoins = Float.parseFloat(payInfo.amount);
        float balance = Float.parseFloat(payInfo.balance);
        return qingcoins <= balance;
    }

    /**
     * Despite the name, this tests the balance and not the amount, so "0" and "0.00" both give
     * true.
     */
    public boolean isAmountZero() {
        float balance = Float.parseFloat(payInfo.balance);
        return balance == 0;
    }

    /**
     * True when neither flag equals "Y"; a null flag counts as not set.
     */
    public boolean hasNoSpecialFlag() {
        return !"Y".equals(payInfo.specialFlag) && !"Y".equals(payInfo.onlyQcoinFlag);
    }

    public boolean isOnlyQcoinFlagSet() {
        return "Y".equals(payInfo.onlyQcoinFlag);
    }

    public void selectPayMethod(String payMethod) {
        // A repeated call with the same method returns without touching the views, so the current
        // panel and its scroll position stay as they are.
        if (this.payMethod == null || !this.payMethod.equals(payMethod)) {
            this.payMethod = payMethod;
            // Clearing the root also detaches the version label, which updateVersionText adds back
            // at the end.
            rootLayout.removeAllViews();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            if (payMethod.equals("MOBILE_QCOIN")) {
                payForm.showPayInfo(payInfo);
                // choose the panel state from the balance and the pay flags
                if (isAmountZero()) {
                    // A zero balance wins over every flag.
                    payForm.showState(4);
                } else if (hasNoSpecialFlag()) {
                    if ("2".equals(payInfo.payType)) {
                        payForm.showState(3);
                    } else {
                        payForm.showState(2);
                    }
                } else if (isBalanceSufficient()) {
                    if (isOnlyQcoinFlagSet()) {
                        payForm.showState(1);
                    } else {
                        payForm.showState(0);
                    }
                } else {
                    payForm.showState(4);
                }
                if (scrollView != null) {
                    // The panel's root view is still a child of the old scroll view. Emptying that
                    // scroll view lets the root be added to the new one, because Android throws
                    // IllegalStateException when a view that already has a parent is added again.
                    scrollView.removeAllViews();
                }
                scrollView = new CustomScrollView(activity);
                scrollView.addView(payForm.getRootLayout(), new ViewGroup.LayoutParams(-1, -2));
                rootLayout.addView(scrollView, lp);
                payForm.setScrollView(scrollView);
            }
            updateVersionText(ViewUtils.getConfiguration(activity));
        }

    }

    /**
     * Builds the label once. Later calls only detach it and add it again, so it gets fresh margins
     * and is drawn last, above the scroll view.
     */
    private void updateVersionText(Configuration config) {
        if (versionText == null) {
            versionText = new TextView(activity);
            versionText.setId(ViewUtils.generateViewId());
            versionText.setSingleLine();
            versionText.setTextColor(0xff333333);
            versionText.setTextSize(10);
            versionText.setText(new StringBuilder(String.valueOf(StringRes.getString(StringKey.version_start))).append(SdkInfo.version).toString());
        } else {
            rootLayout.removeView(versionText);
        }
        int rightMargin = ViewUtils.dipToPx(activity,15);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            rightMargin = ViewUtils.dipToPx(activity, 25);
        versionParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 12 and 11 are RelativeLayout.ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, and -1
        // means true.
        versionParams.addRule(12, -1);
        versionParams.addRule(11, -1);
        versionParams.rightMargin = rightMargin;
        rootLayout.addView(versionText, versionParams);
    }

    /**
     * Only the version label reacts to rotation: its right margin is 15dp in portrait and 25dp in
     * landscape.
     */
    public void onConfigurationChanged(Configuration config) {
        updateVersionText(config);
    }
}
