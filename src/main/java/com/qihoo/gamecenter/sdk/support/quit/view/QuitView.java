/*
 * Builds the exit panel in this order: the title, the platform quit item only when
 * SupportConfig.isAdsSuccess() holds, the notice text when set, then the stay and exit buttons.
 * Each button answers the activity callback with JSON holding which and label, reports the close,
 * and finishes the activity. answer runs at most once, so after a back press a button still
 * reports and finishes, but the caller has only the first answer. The quit link button reports a
 * click and opens its url in the web container.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.utils.Views;
import com.qihoo.stat.QHStatDo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * The exit dialog: the quit item of the platform (image, text, notices and its button), the
 * customer-service note, and the two answers {@code {which, label}}: 0 stays in the game, 1 exits.
 */
public class QuitView extends LinearLayout {
    /**
     * The values sent as which in the JSON answer.
     */
    public static final int STAY = 0;
    public static final int EXIT = 1;

    private final Activity activity;
    /**
     * Set by the first answer; any later answer is dropped.
     */
    private boolean answered;

    public QuitView(final Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.support_dim));
        LinearLayout panel = Views.panel(activity);
        panel.addView(Views.text(activity, activity.getString(R.string.support_quit_title), 18));
        if (SupportConfig.isAdsSuccess()) {
            addQuitItem(panel);
        }
        if (!TextUtils.isEmpty(SupportConfig.getNoticeText())) {
            panel.addView(Views.text(activity, SupportConfig.getNoticeText(), 12));
        }
        final String stay = activity.getString(R.string.support_quit_stay);
        final String exit = activity.getString(R.string.support_quit_exit);
        panel.addView(Views.row(activity,
                Views.button(activity, stay, v -> choose(STAY, stay)),
                Views.button(activity, exit, v -> choose(EXIT, exit))));
        addView(panel, new LayoutParams(Views.dp(activity, 300), LayoutParams.WRAP_CONTENT));
    }

    private void addQuitItem(LinearLayout panel) {
        // The image is read from the path SupportConfig.getQuitDirectory returns. When that is not
        // a file or does not decode, no image shows and the rest still builds.
        File image = new File(SupportConfig.getQuitDirectory());
        if (image.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
            if (bitmap != null) {
                ImageView view = new ImageView(activity);
                view.setImageBitmap(bitmap);
                view.setAdjustViewBounds(true);
                panel.addView(view);
            }
        }
        if (!TextUtils.isEmpty(SupportConfig.getQuitTitle())) {
            panel.addView(Views.text(activity, SupportConfig.getQuitTitle(), 14));
        }
        // Each non-empty string becomes one line of text; empty ones are skipped.
        if (SupportConfig.extraKeys != null) {
            for (String notice : SupportConfig.extraKeys) {
                if (!TextUtils.isEmpty(notice)) {
                    panel.addView(Views.text(activity, notice, 12));
                }
            }
        }
        // The link button needs both a label and a url; if either is empty, no button appears.
        final String url = SupportConfig.getQuitBackground();
        if (!TextUtils.isEmpty(SupportConfig.getQuitLink()) && !TextUtils.isEmpty(url)) {
            panel.addView(Views.button(activity, SupportConfig.getQuitLink(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This report carries the channel as type and the url as label.
                    report("360sdk_quit_item_click", SupportConfig.getChannel(), url);
                    BbsLauncher.launch(activity, new Intent(), url, "quit", null);
                }
            }));
        }
        // this item was shown: the next fetch moves on to the one after it
        SupportConfig.clearQuitShowState(activity);
    }

    /**
     * The callback is answered before the activity finishes. Stay is reported as type 1 and exit
     * as type 2.
     */
    private void choose(int which, String label) {
        answer(which, label);
        reportClose(activity, which == STAY ? 1 : 2, label);
        activity.finish();
    }

    private void answer(int which, String label) {
        if (answered) {
            return;
        }
        answered = true;
        JSONObject json = new JSONObject();
        try {
            // put returns the object, so the calls chain. Example for exit:
            // {"which":1,"label":<exit text>}.
            json.put("which", which).put("label", label);
        } catch (JSONException e) {
            // keys and values are plain
        }
        ((ActivityCallback) activity).execCallback(json.toString());
    }

    /** Back: the player stays in the game. */
    public void handleBack() {
        // Back only answers: it neither reports nor finishes the activity.
        answer(STAY, activity.getString(R.string.support_quit_stay));
    }

    /** Reports how the dialog was closed: 0 back or X, 1 stay, 2 exit. */
    public void reportClose(Activity activity, int type, String label) {
        // The type goes out as text; for example, 2 becomes "2".
        report("360sdk_quit_close", String.valueOf(type), label);
    }

    /**
     * Each event goes to both QHStatDo.event and StatReporter with the same map of type and label.
     */
    private void report(String event, String type, String label) {
        HashMap<String, String> values = new HashMap<>();
        values.put("type", type);
        values.put("label", label);
        QHStatDo.event(event, values);
        StatReporter.report(activity, event, values);
    }
}
