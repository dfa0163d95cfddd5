/*
 * Helpers for pages shown inside an SDK dialog, all using the Context passed in. showToast shows a
 * short toast; both showMessage overloads and showErrorMessage show a long one. At most one
 * loading dialog is tracked at a time, and hideLoading, dismissLoading and setCancelListener are
 * thin wrappers around that one dialog.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Base of the pages shown inside an SDK dialog: messages as toasts, a loading dialog whose cancel
 * reaches the page, and task cancelling.
 */
public class BaseDialog {

    private final Context context;
    private LoadingDialog loadingDialog;

    public BaseDialog(Context context) {
        this.context = context;
    }

    protected void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showMessage(int resId) {
        showMessage(context.getString(resId));
    }

    protected void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    protected void showErrorMessage(int resId) {
        showMessage(resId);
    }

    protected void showLoading(DialogInterface.OnCancelListener listener) {
        // A new loading dialog is made only if none is showing. A call made while one is showing
        // keeps the old dialog, and the new listener is ignored.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null, false, true, listener);
        }
    }

    /**
     * Shows the loading dialog; cancelling it calls the listener.
     */
    protected void setCancelListener(DialogInterface.OnCancelListener listener) {
        // Shows the loading dialog if none is up, under the same rule as showLoading.
        showLoading(listener);
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading builds a fresh
        // one.
        loadingDialog = null;
    }

    protected void dismissLoading() {
        hideLoading();
    }

    protected void cancelTask(AsyncTask task) {
        // Null and already-cancelled tasks are skipped; cancel(true) also interrupts the task's
        // thread if it is running.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Empty subclass that lets pages write BaseDialog.ClickListener while getting
     * LoginViewHelper.ClickListener's behaviour.
     */
    public abstract static class ClickListener extends LoginViewHelper.ClickListener {
    }
}
