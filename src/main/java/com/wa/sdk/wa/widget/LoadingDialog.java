package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            content.addView(messageView);
        }
        setContentView(content);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable,
                                                  boolean canceledOnTouchOutside, OnCancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
