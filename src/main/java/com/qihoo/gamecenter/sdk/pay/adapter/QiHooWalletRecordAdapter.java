/*
 * Feeds a list view with Coupon items, one QiHooWalletRecordListItemView per row, reusing recycled
 * rows through a holder kept in the view's tag. A single clickable flag, fixed at construction,
 * decides whether rows are enabled and is passed to each row when it is bound.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;

public class QiHooWalletRecordAdapter extends BaseAdapter {

	public ArrayList records;

	public Context context = null;
	
	public boolean clickable = false;

	@Override
	public Object getItem(int position) {
		return this.getRecord(position);
	}

	public QiHooWalletRecordAdapter(Context context, boolean isClickable) {
		super();
		this.context = context;
		records = new ArrayList();
		this.clickable = isClickable;
	}

	@Override
	public int getCount() {
		return (records != null) ? records.size() : 0;
	}

	public Coupon getRecord(int position) {
		int count = getCount();
		// Positions outside the list give null, as does any position while the list is null or
		// empty.
		if (count <= 0 || position < 0 || position >= count) {
			return null;
		}
		return (Coupon) records.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position gets the same answer, so the rows are either all enabled or all disabled.
		boolean b = false || clickable;
		return b;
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
		WalletRecordViewHolder holder = null;

		View convertViewTmp = convertView;

		// A new row is built only when the list view has none to recycle; otherwise the holder
		// saved in the tag is reused.
		if (null == convertViewTmp) {
			holder = new WalletRecordViewHolder();

			QiHooWalletRecordListItemView itemView = new QiHooWalletRecordListItemView(
					context);
			holder.itemView = itemView;

			convertViewTmp = holder.itemView;

			convertViewTmp.setTag((Object) holder);
		} else {
			holder = (WalletRecordViewHolder) convertViewTmp.getTag();
		}

		holder.itemView.a(getRecord(position), clickable);
		return convertViewTmp;
	}

	public void setRecords(ArrayList recordsc) {
		// A null list is accepted here; getCount then reports zero rows.
		this.records = recordsc;

		notifyDataSetChanged();

		TraceLog.log("QiHooWalletRecordAdapter", "setData: records size=",
				getCount());
	}
	
	public ArrayList getRecords(){
		// Returns the same list object the adapter reads from, not a copy.
		return records;
	}

	public static class WalletRecordViewHolder {
		public QiHooWalletRecordListItemView itemView;
	}

}
