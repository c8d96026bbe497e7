package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A floating tip shown over the pay form at a given place; hidden until setTip.
 */
public class LoadingView extends TextView {
	public LoadingView(Context context) {
		super(context);
		setBackgroundColor(0xEE333333);
		setTextColor(0xFFFFFFFF);
		setTextSize(14);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		// INVISIBLE keeps its layout space, unlike GONE.
		setVisibility(View.INVISIBLE);
	}

	public void setTip(int top, int left, String tip) {
		setText(tip);
		// Offsets in pixels from its laid-out position.
		setTranslationY(top);
		setTranslationX(left);
	}
}
