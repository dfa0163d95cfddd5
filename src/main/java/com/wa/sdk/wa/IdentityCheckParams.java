/*
 * Identity step of account deletion. The entered real name and ID number go to
 * AccountDeletionManager.verifyIdentity. On success, queryDeletionApply applies for deletion and
 * DeleteDateFormatter is pushed with the returned dates. A CNAuthFailControl for the current user
 * id gates attempts: a frozen state blocks the request before it is sent, each failure adds one to
 * the count and may freeze, and the state is saved after every failure. Cancel calls exitApp.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.user.WASdkLogin;

/**
 * Identity check page of account deletion: the real name and ID number are checked by the server
 * before the deletion is applied for. Failures are counted per user; too many freeze the check.
 */
public class IdentityCheckParams extends BaseFragment {

    private EditText realName;
    private EditText idCard;

    public static IdentityCheckParams newInstance() {
        return new IdentityCheckParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_identity_check, container, false);
        realName = view.findViewById(R.id.wa_sdk_et_real_name);
        idCard = view.findViewById(R.id.wa_sdk_et_id_card);
        view.findViewById(R.id.wa_sdk_tv_cancel).setOnClickListener(new BaseDialog.ClickListener() {
            @Override
            public void onViewClick(View v) {
                exitApp();
            }
        });
        view.findViewById(R.id.wa_sdk_tv_next).setOnClickListener(new BaseDialog.ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitIdentity();
            }
        });
        return view;
    }

    private void submitIdentity() {
        String name = realName.getText().toString().trim();
        String number = idCard.getText().toString().trim();
        // Both fields are trimmed; a blank name or number shows a prompt and sends nothing.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            showShortToast(R.string.wasdk_ad_identity_input);
            return;
        }
        // Failures are counted per user id taken from the current login session.
        final String userId = WASdkLogin.getInstance().getLoginSession().getUserId();
        // The application context is captured because the callbacks may run after the fragment has
        // left its activity; the error path uses it instead of getString.
        final Context context = requireContext().getApplicationContext();
        final CNAuthFailControl failControl = CNAuthFailControl.getInstance(context, userId);
        // A frozen state stops the check before any request is made.
        if (failControl.isFrozen()) {
            showShortToast(failControl.formatFrozenTips(getString(R.string.wasdk_ad_identity_frozen)));
            return;
        }
        AccountDeletionManager.getInstance().verifyIdentity(name, number, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                applyDeletion();
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable error) {
                // The count goes up first, so the failure that reaches the limit freezes at once
                // and shows the frozen tip instead of the failure tip.
                failControl.optPlusFailureTimes();
                if (failControl.isOverMaxFailureTimes()) {
                    failControl.optFreezeAuth();
                    showShortToast(failControl.formatFrozenTips(context.getString(R.string.wasdk_ad_identity_frozen)));
                } else {
                    showShortToast(failControl.formatFailureTips(context.getString(R.string.wasdk_ad_identity_failed)));
                }
                // Saved after each failure so that the count and freeze outlive this page; the
                // success path does not touch the counter.
                failControl.save(context);
            }

            @Override
            public void onCancel() {
                showShortToast(R.string.wa_sdk_cancel);
            }
        });
    }

    private void applyDeletion() {
        AccountDeletionManager.getInstance().queryDeletionApply(new WACallback<WADeleteResult>() {
            @Override
            public void onSuccess(int code, String message, WADeleteResult result) {
                // The server's apply and delete dates are passed on for the final page to show.
                addFragment(DeleteDateFormatter.newInstance(result.getApplyDate(), result.getDeleteDate()));
            }

            @Override
            public void onError(int code, String message, WADeleteResult result, Throwable error) {
                // The raw error code and message are shown, with no string resource.
                showShortToast("Error:" + code + "," + message);
            }

            @Override
            public void onCancel() {
                showShortToast(R.string.wa_sdk_cancel);
            }
        });
    }
}
