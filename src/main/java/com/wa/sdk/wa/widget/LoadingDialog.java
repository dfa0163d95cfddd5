package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress spinner, with a message when tips are asked for.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog showLoadingDialog(Context context, String msg, boolean hasTips, boolean cancelable,
                                                  DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        if (hasTips && msg != null) {
            TextView tips = new TextView(context);
            tips.setText(msg);
            layout.addView(tips);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
