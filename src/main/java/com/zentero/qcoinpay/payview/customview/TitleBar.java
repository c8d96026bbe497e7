/*
 * Builds its two children in code: back text at the left edge, filling the bar's height, and a
 * single-line title centred in the whole bar. The four back-listener setters all end in
 * setOnBackClickListener, so they are interchangeable, and the last one called replaces any
 * earlier listener.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;

/**
 * Title bar of the pay pages: a back button on the left and the title in the middle. The pages
 * set the back listener under several names.
 */
public class TitleBar extends RelativeLayout {
	public final TextView backView;
	public final TextView titleView;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFFB6A00);
		backView = new TextView(context);
		backView.setText(StringRes.getString(StringKey.goback));
		backView.setTextColor(0xFFFFFFFF);
		backView.setTextSize(16);
		backView.setGravity(Gravity.CENTER);
		// 12 dp is converted by density and truncated; at density 3.0 the back text gets 36 px on
		// each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		backView.setPadding(pad, 0, pad, 0);
		// MATCH_PARENT height makes the full height of the bar tappable for back.
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		addView(backView, backParams);
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(18);
		titleView.setSingleLine();
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred in the bar itself, not in the space beside the back text.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	public void setOnBackListener(View.OnClickListener listener) {
		setOnBackClickListener(listener);
	}

	public void setBackListener(View.OnClickListener listener) {
		setOnBackClickListener(listener);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		setOnBackClickListener(listener);
	}
}
