/*
 * Lazily created singleton that turns drawable resource IDs into Drawables through ImageResources
 * and applies them to views: directly, as state lists, or as placeholders for network images
 * loaded by ImageLoader. getInstance keeps the application context of the first non-null context
 * it receives, and every resource lookup uses that stored context. Most view-setting methods catch
 * any exception and only log it, so a failed lookup is reported in the log instead of reaching the
 * caller.
 */
package com.qihoo.gamecenter.sdk.support.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.image.core.ImageLoader;
import com.qihoo.gamecenter.sdk.common.res.ImageResources;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class ResourceLoader
{
	/**
	 * Both fields are set together, only on the first call that passes a non-null context.
	 */
	public static ResourceLoader instance;
	public static Context appContext;

	/**
	 * A null context returns null even when the instance already exists. Later calls ignore their
	 * context, so appContext always comes from the first caller's application.
	 */
	public static ResourceLoader getInstance(Context context)
	{
		if (context == null) {
			return null;
		}
		if (instance == null)
		{
			instance = new ResourceLoader();
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	public void setImageFromResource(ImageView imageView, int resId)
	{
		try
		{
			imageView.setImageDrawable(getDrawable(resId));
			return;
		}
		catch (Exception e)
		{
			TraceLog.error("LoadResource", e.toString());
		}
	}

	public void setBackgroundFromResource(View backgroundView, int resId)
	{
		try
		{
			setBackground(backgroundView, getDrawable(resId));
			return;
		}
		catch (Exception e)
		{
			TraceLog.error("LoadResource", e.toString());
		}
	}

	/**
	 * An ID of 0 returns null without a lookup, so callers can pass 0 to mean "no drawable". Other
	 * IDs are resolved with appContext, which only getInstance sets.
	 */
	public Drawable getDrawable(int resId) {
		if (resId == 0)
			return null;
		return ImageResources.getDrawable(appContext, "", resId);
	}

	/**
	 * Any ID of 0 leaves the drawable for that state null.
	 */
	public void setStateBackground(View backgroundView, int normalDrawId, int pressedDrawId, int originalDrawId)
	{
		try
		{
			Drawable normalDrawable = getDrawable(normalDrawId);
			Drawable pressedDrawable = getDrawable(pressedDrawId);
			Drawable originalDrawable = getDrawable(originalDrawId);

			// StateListDrawable uses the first state set that matches, so the order matters. The
			// two-state sets come before the single ones, and the empty set comes last because it
			// matches any state, which makes originalDrawable the fallback. Moving the empty set
			// earlier would hide every entry after it.
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { 16842919, 16842910 }, pressedDrawable);
			stateList.addState(new int[] { 16842910, 16842908 }, pressedDrawable);
			stateList.addState(new int[] { 16842910 }, normalDrawable);
			stateList.addState(new int[] { 16842908 }, pressedDrawable);
			stateList.addState(new int[0], originalDrawable);

			setBackground(backgroundView, stateList);
			return;
		}
		catch (Exception e)
		{
			TraceLog.error("LoadResource", e.toString());
		}
	}

	/**
	 * Builds the same state list as setStateBackground, but from ready Drawables, so no resource
	 * lookup happens.
	 */
	public void setStateBackgroundDrawables(View backgroundView, Drawable normalDrawable, Drawable pressedDrawable, Drawable originalDrawable)
	{
		try
		{
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { 16842919, 16842910 }, pressedDrawable);
			stateList.addState(new int[] { 16842910, 16842908 }, pressedDrawable);
			stateList.addState(new int[] { 16842910 }, normalDrawable);
			stateList.addState(new int[] { 16842908 }, pressedDrawable);
			stateList.addState(new int[0], originalDrawable);

			setBackground(backgroundView, stateList);
			return;
		}
		catch (Exception e)
		{
			TraceLog.error("LoadResource", e.toString());
		}
	}

	/**
	 * Not wrapped in try, so a null view throws to the caller here, while the wrappers above catch
	 * and log it.
	 */
	public void setBackground(View view, Drawable backgroundDrawable)
	{
		view.setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * Uses the same state order as setStateBackground, but sets the list as the image content
	 * instead of the background.
	 */
	public void setStateImage(ImageView imageView, int normalDrawId, int pressedDrawId, int originalDrawId)
	{
		try
		{
			Drawable normalDrawable = getDrawable(normalDrawId);
			Drawable pressedDrawable = getDrawable(pressedDrawId);
			Drawable originalDrawable = getDrawable(originalDrawId);

			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { 16842919, 16842910 }, pressedDrawable);
			stateList.addState(new int[] { 16842910, 16842908 }, pressedDrawable);
			stateList.addState(new int[] { 16842910 }, normalDrawable);
			stateList.addState(new int[] { 16842908 }, pressedDrawable);
			stateList.addState(new int[0], originalDrawable);
			imageView.setImageDrawable(stateList);
			return;
		}
		catch (Exception e)
		{
			TraceLog.error("LoadResource", "", e);
		}
	}

	/**
	 * A null view returns before any lookup. Otherwise the three IDs become the default, failure
	 * and loading drawables passed to ImageLoader, with 0 meaning none for that slot.
	 */
	public void loadNetworkImage(ImageView imageView, String uri, int defaultResId, int failResId, int loadingResId)
	{
		if (imageView == null) {
			return;
		}

		try
		{
			ImageLoader.displayImage(uri, imageView, ImageLoader.buildOptions(getDrawable(defaultResId), getDrawable(failResId), getDrawable(loadingResId)));
			return;
		}
		catch (Exception e)
		{
			TraceLog.error("LoadResource", "", e);
		}
	}
}
