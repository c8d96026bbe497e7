/*
 * Builds, shows and tears down a float icon inside one activity's content view. The single
 * instance is tied to one activity at a time, and switching activities removes the old views
 * first. show rebuilds the whole view tree on each call. A click on the icon toggles the menu,
 * fillMenu fills the menu with one page of entries, and the entries' clicks go to the
 * FloatingIconCallback. The icon picture downloads on a worker thread and is applied on the UI
 * thread only if the same icon is still showing.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.imagedownload.DownloadImageCallback;
import com.qihoo.gamecenter.sdk.suspend.imagedownload.DownloadImageTask;
import com.qihoo.gamecenter.sdk.suspend.model.entity.CurrgameConfigEntity;

import java.util.List;

/**
 * The float icon over the game's activity: a round icon (the float info's image once downloaded)
 * that opens a menu of the config items. With more than five items the menu shows the first four
 * and the "更多" entry, which shows the rest.
 */
public class FloatingIconManager {
    /**
     * Set on the root layout so that the view can be found with findViewWithTag.
     */
    public static final String VIEW_TAG = "qihoo_float_icon";
    /**
     * One instance shared across activities; the activity field says which one it currently draws
     * in.
     */
    private static final FloatingIconManager INSTANCE = new FloatingIconManager();

    /**
     * All four view fields are null when nothing is shown; destroyAndHide clears the three view
     * fields.
     */
    private Activity activity;
    private LinearLayout root;
    private TextView icon;
    private LinearLayout menu;

    public static FloatingIconManager getInstance(Activity activity) {
        // A null activity, or the same activity as before, keeps the current binding and its
        // views. A different activity first removes the views from the old one.
        if (activity != null && INSTANCE.activity != activity) {
            INSTANCE.destroyAndHide();
            INSTANCE.activity = activity;
        }
        return INSTANCE;
    }

    public void show(final List items, final MenuItem more, final FloatingIconCallback callback, FloatInfoRequest.FloatInfo floatInfo) {
        // Clears any earlier icon so that repeated show calls never stack two icons.
        destroyAndHide();
        // Shows nothing until getInstance has been given an activity.
        if (activity == null) {
            return;
        }
        root = new LinearLayout(activity);
        root.setTag(VIEW_TAG);
        root.setGravity(Gravity.CENTER_VERTICAL);
        icon = new TextView(activity);
        icon.setText(activity.getString(com.qihoo.gamecenter.sdk.R.string.support_float_icon));
        icon.setTextColor(Color.WHITE);
        icon.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.rgb(0x2E, 0x9E, 0x48));
        icon.setBackground(round);
        // 48dp in pixels; for example, density 3.0 gives 144 px. This size is used for the icon's
        // width and height and for the menu's height.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        root.addView(icon, new LinearLayout.LayoutParams(size, size));
        menu = new LinearLayout(activity);
        menu.setBackgroundColor(Color.argb(0xE0, 0x20, 0x20, 0x20));
        // Hidden until the first click on the icon.
        menu.setVisibility(View.GONE);
        root.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the menu is open only closes it, and no event is fired.
                if (menu.getVisibility() == View.VISIBLE) {
                    menu.setVisibility(View.GONE);
                    return;
                }
                // The order is: icon-clicked event, then the menu is rebuilt from the first page,
                // then the menu-shown event.
                callback.onFloatingIconEvent(FloatingIconCallback.EVENT_ICON_CLICKED);
                fillMenu(items, more, callback, false);
                callback.onFloatingIconEvent(FloatingIconCallback.EVENT_MENU_SHOWN);
            }
        });
        // The content view is a FrameLayout, so FrameLayout params place the icon at the start
        // edge, vertically centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root, lp);
        // Without an icon URL, the icon stays a green circle with the text label.
        if (floatInfo != null && !TextUtils.isEmpty(floatInfo.iconUrl)) {
            loadIcon(floatInfo.iconUrl);
        }
    }

    private void fillMenu(final List items, final MenuItem more, final FloatingIconCallback callback, boolean secondPage) {
        menu.removeAllViews();
        int count = items.size();
        // Paging example with 7 items: the first page runs from index 0 to 4 (items 0 to 3) and
        // adds the more entry because 4 < 7. The second page runs from 4 to 7. With 5 items the
        // first page shows all of them.
        int from = secondPage ? 4 : 0;
        int to = secondPage || count <= 5 ? count : 4;
        for (int i = from; i < to; i++) {
            // Every item must be a CurrgameConfigEntity, or this cast throws ClassCastException.
            final CurrgameConfigEntity entity = (CurrgameConfigEntity) items.get(i);
            // An empty title falls back to the entry's type.
            addEntry(TextUtils.isEmpty(entity.title) ? entity.getType() : entity.title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the callback runs.
                    menu.setVisibility(View.GONE);
                    callback.onMenuItemClick(new FloatingIconCallback.MenuData(entity));
                }
            });
        }
        // The more entry appears only on the first page, and only when items were cut and a more
        // item was given.
        if (!secondPage && to < count && more != null) {
            addEntry(more.title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refills the same menu in place, replacing the first page.
                    fillMenu(items, more, callback, true);
                    callback.onFloatingIconEvent(FloatingIconCallback.EVENT_MORE_SHOWN);
                }
            });
        }
        menu.setVisibility(View.VISIBLE);
    }

    private void addEntry(String title, View.OnClickListener listener) {
        TextView entry = new TextView(activity);
        entry.setText(title);
        entry.setTextColor(Color.WHITE);
        entry.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        entry.setPadding(24, 0, 24, 0);
        entry.setOnClickListener(listener);
        // MATCH_PARENT height makes each entry as tall as the menu.
        menu.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void loadIcon(String url) {
        // Captures the current icon so that the result can be compared against whatever icon is
        // current when it arrives.
        final TextView target = icon;
        new Thread(new DownloadImageTask(activity, Constants.rewrite(url), new DownloadImageCallback() {
            @Override
            public void onImageDownloaded(final String path, String imageUrl, int retryCount) {
                // An empty path means the download failed, and the icon keeps its text.
                if (TextUtils.isEmpty(path) || activity == null) {
                    return;
                }
                // The callback's thread is not the UI thread necessarily, so the views are changed
                // through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable image = new BitmapDrawable(activity.getResources(), path);
                        // Skips the result if show or destroyAndHide replaced the icon meanwhile,
                        // or if the file did not decode to a bitmap.
                        if (target == icon && image.getBitmap() != null) {
                            // Clears the label so that it does not draw over the image.
                            target.setText("");
                            target.setBackground(image);
                        }
                    }
                });
            }
        })).start();
    }

    /** Removes the icon and its menu from the activity. */
    public void destroyAndHide() {
        // Checks for a parent because a root that was never attached has none.
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // With the fields cleared, setVisible and setText do nothing until the next show.
        root = null;
        icon = null;
        menu = null;
    }

    /**
     * GONE hides both the icon and its menu. The call does nothing when no icon is shown.
     */
    public void setVisible(boolean visible) {
        if (root != null) {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the icon's label; it does nothing when no icon is shown.
     */
    public void setText(String text) {
        if (icon != null) {
            icon.setText(text);
        }
    }
}
