package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.Coupon;

/**
 * A row of the wallet: one coupon, its discount, threshold, validity and state.
 */
public class QiHooWalletRecordListItemView extends TextView {

    public QiHooWalletRecordListItemView(Context context) {
        super(context);
        // Padding is 16 raw pixels on each side, not dp.
        setPadding(16, 16, 16, 16);
    }

    public void a(Coupon coupon, boolean clickable) {
        setText(coupon.getDiscount() + "（满" + coupon.getThreshold() + "可用） " + coupon.getValidBegin() + " - "
                + coupon.getValidEnd() + "  " + coupon.getStatus());
        // A coupon that can't be picked shows disabled and takes no clicks.
        setEnabled(clickable);
    }
}
