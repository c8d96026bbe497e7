package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The cashier page that {@code Pay} shows after its prefetch chain: it holds the channel page
 * ({@link APayContainer}) and hands it the page's lifecycle.
 */
public class PayCenter extends FrameLayout {
    private final Intent intent;
    private final APayContainer container;

    public PayCenter(Activity activity, Intent intent, ArrayList coupons) {
        super(activity);
        this.intent = intent;
        container = new APayContainer(activity, intent, coupons);
        addView(container);
    }

    /** An amount the user typed (fen) replaces the caller's; 0 keeps it. */
    public void setUserInputAmount(long amount) {
        // Zero or a negative amount leaves the caller's amount extra as it is; the page is
        // refreshed either way.
        if (amount > 0) {
            // The amount is stored as a decimal string, so 1500 fen becomes "1500".
            intent.putExtra("amount", String.valueOf(amount));
        }
        container.refresh();
    }

    public APayContainer getContainer() {
        return container;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        container.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
    }

    public void onResume() {
        // Only resume reaches the channel page; pause is not passed on.
        container.onResume();
    }

    /** False while a step of the page takes the back key; true when back leaves the cashier. */
    public boolean canGoBack() {
        return container.onBackPressed();
    }
}
