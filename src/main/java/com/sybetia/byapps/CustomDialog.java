/*
 * Shows a window without a platform title. It holds a title text, a message aligned by the given
 * gravity and an OK button, plus a cancel button only when a cancel label is given. The
 * constructors only store their arguments; the views are filled in onCreate, so the values are
 * read when the dialog is first shown. The one-button constructor passes a null cancel label,
 * which hides the cancel button. The dismiss-listener constructor delegates to the two-button one
 * and then registers the listener.
 */
package com.sybetia.byapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's alert: a title, a message with the given gravity, and one or two buttons.
 */
public class CustomDialog extends Dialog {
    private final String title;
    private final String message;
    private final int gravity;
    private final String okLabel;
    private final String cancelLabel;
    private final View.OnClickListener onOk;
    private final View.OnClickListener onCancel;

    // One button. The fourth argument is always "" in the callers.
    public CustomDialog(Context context, String title, String message, String extra, int gravity,
                        String okLabel, View.OnClickListener onOk) {
        this(context, title, message, gravity, okLabel, null, onOk, null);
    }

    // Two buttons.
    public CustomDialog(Context context, String title, String message, int gravity, String okLabel,
                        String cancelLabel, View.OnClickListener onOk, View.OnClickListener onCancel) {
        super(context);
        this.title = title;
        this.message = message;
        this.gravity = gravity;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        this.onOk = onOk;
        this.onCancel = onCancel;
    }

    // Two buttons and a dismiss listener.
    public CustomDialog(Context context, String title, String message, int gravity, String okLabel,
                        String cancelLabel, View.OnClickListener onOk, View.OnClickListener onCancel,
                        DialogInterface.OnDismissListener onDismiss) {
        this(context, title, message, gravity, okLabel, cancelLabel, onOk, onCancel);
        setOnDismissListener(onDismiss);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws. It removes
        // the default window title, so only the layout's dialog_title shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        TextView messageView = findViewById(R.id.dialog_message);
        messageView.setText(message);
        messageView.setGravity(gravity);
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText(okLabel);
        ok.setOnClickListener(onOk);
        Button cancel = findViewById(R.id.dialog_cancel);
        // TextUtils.isEmpty is true for both null and "", so either one hides the cancel button
        // and leaves onCancel unattached.
        if (TextUtils.isEmpty(cancelLabel)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelLabel);
            cancel.setOnClickListener(onCancel);
        }
    }
}
