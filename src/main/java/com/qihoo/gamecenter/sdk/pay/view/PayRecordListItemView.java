package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayRecord;

/**
 * A row of the pay history: product, amount and time; expanded it also shows the order id and the
 * status. a(record, duration) binds the row, a(record) expands it, a() collapses it, b() tells
 * whether it is expanded.
 */
public class PayRecordListItemView extends LinearLayout {
    private final TextView title;
    private final TextView detail;

    public PayRecordListItemView(Context context, Intent intent) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        detail = new TextView(context);
        // The detail starts hidden, so a new row reads as collapsed and b() returns false.
        detail.setVisibility(View.GONE);
        addView(title);
        addView(detail);
    }

    /**
     * Binds only the title line; the detail keeps what it last showed until a(record) sets it
     * again.
     */
    public void a(PayRecord record, long duration) {
        title.setText(record.productName + "  " + record.amount + "  " + record.time);
    }

    public void a(PayRecord record) {
        detail.setText("订单号：" + record.orderId + "\n" + record.status);
        detail.setVisibility(View.VISIBLE);
    }

    public void a() {
        // Collapsing hides the detail but keeps its text.
        detail.setVisibility(View.GONE);
    }

    public boolean b() {
        // Expanded means only that the detail line is visible.
        return detail.getVisibility() == View.VISIBLE;
    }
}
