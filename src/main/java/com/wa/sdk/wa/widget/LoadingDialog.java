/*
 * Builds and shows a modal spinner dialog entirely in code, with no layout resource: a centred
 * vertical layout holds a ProgressBar and, on request, a message under it. The factory returns the
 * dialog already showing, so the caller keeps the returned instance to dismiss it.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress dialog, with an optional message under the spinner.
 */
public class LoadingDialog extends Dialog {

    /**
     * The title feature must be requested before any content is set, so it is requested here,
     * ahead of the factory's setContentView.
     */
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message) {
        // With hasTips false the message is never shown. The dialog cannot be cancelled and has no
        // cancel listener.
        return showLoadingDialog(context, message, false, false, null);
    }

    /**
     * hasTips shows the message (when there is one); cancelable lets back cancel the dialog, which
     * calls the listener.
     */
    public static LoadingDialog showLoadingDialog(Context context, String message, boolean hasTips,
                                                  boolean cancelable, DialogInterface.OnCancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels. At density 2.0 this gives 48 px; at 1.5 it gives 36. The cast
        // truncates any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // The spinner is always added. The text is added only when hasTips is set and the message
        // is neither null nor empty.
        if (hasTips && !TextUtils.isEmpty(message)) {
            TextView tips = new TextView(context);
            tips.setText(message);
            layout.addView(tips);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // A touch outside never cancels the dialog, even when it is cancelable, so only the back
        // key can cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
