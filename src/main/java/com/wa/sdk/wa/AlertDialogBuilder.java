package com.wa.sdk.wa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's alert: title, message and up to two buttons, built in a chain and then shown.
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder mBuilder;

    public AlertDialogBuilder(Context context) {
        this(context, false, null);
    }

    /**
     * A cancelable alert closes on back, which calls the cancel listener.
     */
    public AlertDialogBuilder(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        mBuilder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
    }

    public AlertDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public void show() {
        mBuilder.show();
    }
}
