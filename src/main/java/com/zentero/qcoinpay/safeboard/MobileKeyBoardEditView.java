/*
 * Draws six outlined cells across its width and a filled dot in each of the first length cells.
 * setLength stores the typed count and invalidates the view so it redraws, and clear sets the
 * count to zero.
 */
package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Six boxes for the mobile pay password; as many as have been typed on the secure keyboard show a
 * dot.
 */
public class MobileKeyBoardEditView extends View {
	public static final int BOXES = 6;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int length;

	public MobileKeyBoardEditView(Context context) {
		super(context);
		setClickable(true);
		setBackgroundColor(0xFFFFFFFF);
	}

	public void setLength(int length) {
		this.length = length;
		invalidate();
	}

	public int getLength() {
		return length;
	}

	public void clear() {
		setLength(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a width of 600, each cell is 100 px wide, and the dots centre at 50, 150 and so on,
		// with radius 12.5.
		float box = getWidth() / (float) BOXES;
		paint.setColor(0xFFDDDDDD);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < BOXES; i++) {
			// The right and bottom edges are inset by 1 px so the stroke stays inside the view.
			canvas.drawRect(i * box, 0, (i + 1) * box - 1, getHeight() - 1, paint);
		}
		paint.setColor(0xFF333333);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < length; i++) {
			canvas.drawCircle(i * box + box / 2, getHeight() / 2f, box / 8, paint);
		}
	}
}
