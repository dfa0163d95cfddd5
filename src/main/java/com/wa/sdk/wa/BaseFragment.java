/*
 * Base fragment that hands common UI jobs to its host activity: showing one loading dialog at a
 * time, toasts, result codes, and back, exit or push navigation. Navigation only takes effect when
 * the host is a BaseActivity. The show, dismiss and cancel methods share a single LoadingDialog
 * reference, and onDestroyView cancels it so no dialog outlives the fragment's view. Most helpers
 * fetch the activity on each call and do nothing when the fragment is detached.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.widget.LoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Current loading dialog, or null; every dismiss or cancel path resets it to null so the next
     * showLoading builds a fresh dialog.
     */
    protected LoadingDialog mProgress = null;

    /**
     * Call only while attached to an activity, as the activity is used here without a null check.
     */
    protected void setResultWithIntent(int code, Intent intent) {
        getActivity().setResult(code, intent);
    }

    protected void setResultCode(final int code) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.setResult(code);
        }
    }

    public void dismissLoadingDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
    }

    /**
     * Does nothing when the fragment is detached or the host is any Activity other than a
     * BaseActivity; goBack and addFragment follow the same rule.
     */
    protected void exitApp() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel rather than dismiss, so an OnCancelListener passed to showLoading still learns
        // that loading ended along with the view.
        cancelLoadingDialog();
    }

    protected void goBack() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popBack();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onReady() {

    }

    /**
     * Unlike dismissLoadingDialog, cancel() also fires the OnCancelListener given to showLoading
     * before the reference is cleared.
     */
    public void cancelLoadingDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
        mProgress = null;
    }

    protected void showLongToast(int msgId) {
        Activity activity = getActivity();
        if(null != activity) {
            Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show();
        }
    }

    protected void showShortToast(int msgId) {
        Activity activity = getActivity();
        if(null != activity) {
            Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void addFragment(Fragment fragment) {
        Activity activity = getActivity();
        if(activity instanceof BaseActivity) {
            ((BaseActivity)activity).addFragmentToStack(fragment);
        }
    }

    protected void showShortToast(CharSequence msg) {
        Activity activity = getActivity();
        if(null != activity) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void cancelTask(AsyncTask task) {
        if(null != task && !task.isCancelled()) {
            // Passing true lets the task's worker thread be interrupted if it is already running.
            task.cancel(true);
        }
    }

    public LoadingDialog showLoading(String msg, boolean hasTips,
                             boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        // Reuses a dialog that is already showing, so msg and the other arguments are ignored
        // while one is visible.
        if (mProgress != null && mProgress.isShowing()) {
            return mProgress;
        }
        mProgress = LoadingDialog.showLoadingDialog(getActivity(), msg, hasTips,
                cancelable, cancelListener);
        return mProgress;
    }

    public LoadingDialog showLoading(String msg, DialogInterface.OnCancelListener cancelListener) {
        // Shows tips, and the dialog cannot be cancelled by the user.
        return showLoading(msg, true, false, cancelListener);
    }

    protected void showLongToast(CharSequence msg) {
        Activity activity = getActivity();
        if(null != activity)
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    protected int getColor(int resId) {
        return this.getResources().getColor(resId);
    }

    /**
     * Replaces any filters already set on the field with this single one.
     */
    protected void setAsciiOnlyFilter(EditText edit) {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted chunk when its byte count in the default charset
                // differs from its character count; under UTF-8, pasting "aé" gives 2 chars but 3
                // bytes, so nothing is inserted, while "ab" passes. Returning null keeps the input
                // as typed.
                if (source.toString().length() != source.toString().getBytes().length) {
                    return "";
                }

                return null;
            }
        };

        // Update the filter
        edit.setFilters(new InputFilter[]{filter});
    }

}
