/*
 * Feeds a fixed array of question strings to a list, one TextView row each. setSelectedPosition
 * moves the highlight and redraws the rows.
 */
package com.zentero.qcoinpay.payview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The security questions as list rows; the selected one is highlighted.
 */
public class QuestionAdapter extends BaseAdapter {
	private final Context context;
	private final String[] questions;
	/**
	 * Starts at 0, so the first question is highlighted before any choice is made.
	 */
	private int selected = 0;

	public QuestionAdapter(Context context, String[] questions) {
		this.context = context;
		this.questions = questions;
	}

	public void setSelectedPosition(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questions.length;
	}

	@Override
	public Object getItem(int position) {
		return questions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; otherwise a new one is made.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// This is 12 dp in pixels, truncated; at density 2.0 it is 24.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setText(questions[position]);
		// The selected row uses the same accent color as TitleBar's background; the other rows are
		// dark grey.
		row.setTextColor(position == selected ? 0xFFFB6A00 : 0xFF333333);
		return row;
	}
}
