package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows the chosen security question; tapping it opens the list.
 */
public class QuestionSelectorView extends TextView {
	public String[] questions;

	public QuestionSelectorView(Context context) {
		super(context);
		setSingleLine();
	}

	public void setQuestions(String[] questions) {
		// Keeps the given array itself; later changes to it show through.
		this.questions = questions;
	}
}
