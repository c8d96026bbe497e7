/*
 * Builds rounded GradientDrawable backgrounds from plain colours, radii and stroke widths, and
 * StateListDrawables that switch between them by view state. Each alias method returns exactly
 * what the method it calls returns.
 */
package com.zentero.qcoinpay.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds drawn from colours: a bordered box, a button with normal, disabled and pressed
 * colours, and a row with a pressed colour. The pages call each under several names.
 */
public class DrawableFactory {

	/**
	 * The stroke is drawn inside the fill's corners. A strokeWidth of 0 draws no visible border.
	 */
	public static GradientDrawable createBorderDrawable(int fill, int radius, int strokeColor, int strokeWidth) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		d.setCornerRadius(radius);
		d.setStroke(strokeWidth, strokeColor);
		return d;
	}

	public static Drawable createStrokeDrawable(int fill, int radius, int strokeColor, int strokeWidth) {
		return createBorderDrawable(fill, radius, strokeColor, strokeWidth);
	}

	public static Drawable createBorderedDrawable(int fill, int radius, int strokeColor, int strokeWidth) {
		return createBorderDrawable(fill, radius, strokeColor, strokeWidth);
	}

	public static Drawable createBorderBackground(int fill, int radius, int strokeColor, int strokeWidth) {
		return createBorderDrawable(fill, radius, strokeColor, strokeWidth);
	}

	/**
	 * A StateListDrawable uses the first entry that matches, so disabled is listed before pressed.
	 * A disabled button never shows the pressed colour, and the empty state set must come last as
	 * the fallback.
	 */
	public static Drawable createStateDrawable(int normal, int disabled, int pressed, int radius) {
		StateListDrawable states = new StateListDrawable();
		// The stroke has width 0 and the fill's own colour, so each state shows as a borderless
		// rounded fill.
		states.addState(new int[]{-android.R.attr.state_enabled}, createBorderDrawable(disabled, radius, disabled, 0));
		states.addState(new int[]{android.R.attr.state_pressed}, createBorderDrawable(pressed, radius, pressed, 0));
		states.addState(new int[]{}, createBorderDrawable(normal, radius, normal, 0));
		return states;
	}

	public static Drawable createButtonDrawable(int normal, int disabled, int pressed, int radius) {
		return createStateDrawable(normal, disabled, pressed, radius);
	}

	public static Drawable createRoundedDrawable(int normal, int disabled, int pressed, int radius) {
		return createStateDrawable(normal, disabled, pressed, radius);
	}

	public static Drawable createRoundedBackground(int normal, int disabled, int pressed, int radius) {
		return createStateDrawable(normal, disabled, pressed, radius);
	}

	public static Drawable createButtonBackground(int normal, int disabled, int pressed, int radius) {
		return createStateDrawable(normal, disabled, pressed, radius);
	}

	/**
	 * The border stays the same in both states and only the fill changes while pressed; with no
	 * disabled entry, a disabled row looks normal.
	 */
	public static Drawable createRectDrawable(int fill, int pressedFill, int radius, int strokeColor, int strokeWidth) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, createBorderDrawable(pressedFill, radius, strokeColor, strokeWidth));
		states.addState(new int[]{}, createBorderDrawable(fill, radius, strokeColor, strokeWidth));
		return states;
	}
}
