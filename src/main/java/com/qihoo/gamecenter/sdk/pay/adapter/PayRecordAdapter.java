/*
 * Feeds a list view with pay records, building each row as a PayRecordListItemView and reusing
 * recycled rows through a holder kept in the view's tag. At most one position is marked as clicked
 * at a time. getView treats that row apart from the rest and remembers it as expandedView, the
 * same field showExpandView sets. setRecords swaps in the data and refreshes the list, and it
 * clears the clicked state when the new list is null or empty.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

	/**
	 * Raw list of PayRecord items; it may be null after setRecords(null), which getCount reports
	 * as zero.
	 */
	public ArrayList records;

	public Context context = null;
	
	public Intent intent = null;

	/**
	 * Position set by selectPosition; -1 means no row matches in getView.
	 */
	public int clickedPosition = -1;

	public View expandedView = null;
	
	/**
	 * Passed to every row in getView along with its record; set through setExpandDuration.
	 */
	public long expandDuration = 0L;

	@Override
	public Object getItem(int position) {
		return this.getRecord(position);
	}

	public PayRecordAdapter(Context context, Intent intent) {
		super();
		this.context = context;
		this.records = new ArrayList();
		this.intent = intent;
	}

	@Override
	public int getCount() {
		return (this.records != null) ? this.records.size() : 0;
	}

	public PayRecord getRecord(int position) {
		int count = this.getCount();
		// Out-of-range positions give null instead of throwing; with three records, position 3 or
		// -1 returns null.
		if (count <= 0 || position < 0 || position >= count) {
			return null;
		}
		return (PayRecord) records.get(position);
	}

	@Override
	public long getItemId(int position) {
		int count = getCount();
		if (position < 0 || position >= count) {
			return -1;
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayRecordViewHolder holder = null;

		View convertViewTmp = convertView;

		if (convertViewTmp == null) {
			holder = new PayRecordViewHolder();
			PayRecordListItemView itemView = new PayRecordListItemView(this.context, intent);
			holder.itemView = itemView;

			convertViewTmp = holder.itemView;

			convertViewTmp.setTag((Object) holder);
		} else {
			holder = (PayRecordViewHolder) convertViewTmp.getTag();
		}

		// Only the clicked row takes the a(record) branch and becomes expandedView. Every other
		// row gets a(), including a recycled view that used to be the clicked row.
		if (clickedPosition == position) {
			holder.itemView.a(getRecord(position));
			expandedView = holder.itemView;
			TraceLog.log("PayRecordAdapter", "mLastClickedView=", expandedView, " pos=", position);
		} else {
			holder.itemView.a();
		}
		holder.itemView.a(getRecord(position), expandDuration);
		return convertViewTmp;
	}

	public void setRecords(ArrayList recordsc) {
		// A null or empty list has no row left to match, so the clicked position and the
		// remembered view are dropped.
		if (null == recordsc || recordsc.isEmpty()) {
			clickedPosition = -1;
			expandedView = null;
		}
		this.records = recordsc;

		this.notifyDataSetChanged();

		TraceLog.log("PayRecordAdapter", "setData: records size=", getCount());
	}

	public void selectPosition(int pos) {
		// The position is stored even when it is out of range; only an in-range position calls
		// a(true) on its record.
		clickedPosition = pos;

		if (pos >= 0 && pos < getCount()) {
			getRecord(pos).a(true);
		}
	}

	public View getExpandedView() {
		return expandedView;
	}

	public void showExpandView(View v, int pos) {
		TraceLog.log("PayRecordAdapter", "-----------> showExpendview, pos = ", pos);
		if (v instanceof PayRecordListItemView) {
			PayRecordListItemView iv = ((PayRecordListItemView) v);
			iv.a(getRecord(pos));
			expandedView = v;
		}
	}

	public void collapseView(View v) {
		if (v instanceof PayRecordListItemView) {
			PayRecordListItemView iv = ((PayRecordListItemView) v);
			iv.a();
		}
	}

	public boolean isViewExpanded(View v) {
		boolean result = false;
		if (v instanceof PayRecordListItemView) {
			PayRecordListItemView iv = ((PayRecordListItemView) v);
			result = iv.b();
		}
		return result;
	}

	public static class PayRecordViewHolder {
		public PayRecordListItemView itemView;
	}

	public void setExpandDuration(long duration) {
		this.expandDuration = duration;
	}

}
