/*
 * Shows PrivacyNewDialog with no PrivacyModel over a plain activity. It checks the title, the
 * start of the description and a button text, and that the agree button runs its listener. The
 * description carries two clickable links; clicking the one at offset 12 starts ContainerActivity
 * with function code 2049 and a page URL.
 */
package com.qihoo.gamecenter.sdk.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNewDialogTest {
    @Test
    public void showsItsTextsAndALinkOpensThePageInTheContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast to PrivacyModel selects the constructor; with a null model the dialog shows the
        // texts asserted below.
        PrivacyNewDialog dialog = new PrivacyNewDialog(activity, (PrivacyModel) null);
        AtomicBoolean agreed = new AtomicBoolean();
        dialog.setPositiveButton("同意", v -> agreed.set(true));
        dialog.setNegativeButton("不同意", null);
        dialog.show();
        // Runs work the dialog posted while showing, before its views are read.
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私政策", dialog.titleView.getText().toString());
        assertTrue(dialog.descView.getText().toString().startsWith("请认真阅读《用户协议》和《隐私政策》"));
        assertEquals("不同意", dialog.disagreeButton.getText().toString());
        dialog.agreeButton.performClick();
        assertTrue(agreed.get());

        Spanned text = (Spanned) dialog.descView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // getSpans gives no fixed order, so the link is chosen by its start; offset 12 is where
        // the second bracketed title in the description begins.
        ClickableSpan privacy = text.getSpanStart(links[0]) == 12 ? links[0] : links[1];
        privacy.onClick(dialog.descView);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2049, started.getIntExtra("function_code", 0));
        assertEquals("http://sdk.example/ue_plan.html", started.getStringExtra("page_url"));
    }
}
