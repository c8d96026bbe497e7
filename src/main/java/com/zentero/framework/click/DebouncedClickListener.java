/*
 * Drops clicks that arrive within 500 ms of the last accepted one and passes the rest to
 * onSingleClick, which subclasses implement.
 */
package com.zentero.framework.click;

import android.view.View;

public abstract class DebouncedClickListener implements
		android.view.View.OnClickListener {
	public long lastClickTime = 0;

	@Override
	public final void onClick(View v) {
		long nowTime = System.currentTimeMillis();
		if (Math.abs(nowTime - lastClickTime) > 500) {
			lastClickTime = nowTime;
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
