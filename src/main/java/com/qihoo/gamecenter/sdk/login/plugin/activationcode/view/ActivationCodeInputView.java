/*
 * Builds a white vertical form in code: a title, a text field, a submit button and a link button.
 * Both buttons report to the InputListener given by setCallback. Submit passes the field's trimmed
 * text to onSubmitCode, and the link button calls onConfirm. Taps before setCallback are ignored.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The invite-code form: a field, a submit button, and, when the server named a page, a button
 * that opens it.
 */
public class ActivationCodeInputView extends LinearLayout {
    public interface InputListener {
        void onConfirm();

        void onSubmitCode(String code);
    }

    public final EditText codeInput;
    public final Button submitButton;
    public final Button linkButton;
    private InputListener callback;

    public ActivationCodeInputView(Context context, String dialogType) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(40, 40, 40, 40);
        TextView title = new TextView(context);
        title.setText("请输入激活码");
        title.setTextColor(Color.BLACK);
        addView(title);
        codeInput = new EditText(context);
        addView(codeInput);
        submitButton = new Button(context);
        submitButton.setText("激活");
        submitButton.setOnClickListener(v -> {
            if (callback != null) {
                // The text is only trimmed here, not checked, so a field of only spaces arrives as
                // an empty string.
                callback.onSubmitCode(codeInput.getText().toString().trim());
            }
        });
        addView(submitButton);
        linkButton = new Button(context);
        linkButton.setText("获取激活码");
        linkButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });
        // The link button always exists, but it is added only when dialogType is non-empty, so
        // with a null or empty type it never shows.
        if (!TextUtils.isEmpty(dialogType)) {
            addView(linkButton);
        }
    }

    public void setCallback(InputListener callback) {
        this.callback = callback;
    }
}
