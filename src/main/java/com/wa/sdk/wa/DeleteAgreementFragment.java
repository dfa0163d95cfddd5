/*
 * Shows the account-deletion agreement page and decides what follows once the user agrees.
 * bindViews reads the agreement URL and the buffer-day count from the online client parameters,
 * puts them into the content text and makes the agreement title clickable in two places; both
 * links end in showAgreement, which opens the URL in a web dialog. The next button goes to
 * submitDeletion, which stops until the checkbox is ticked. It then pushes the identity-check page
 * when identity can be checked, or else queries the existing deletion request and pushes the date
 * page with its dates. agreementUrl and checkBox are set in bindViews, so both click handlers rely
 * on onCreateView having run first.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * Agreement page of account deletion.
 */
public class DeleteAgreementFragment extends BaseFragment {

    /**
     * Assigned in bindViews; submitDeletion reads its checked state to gate the whole deletion
     * flow.
     */
    private CheckBox checkBox;
    /**
     * Read once from the client parameters when the view is built; showAgreement only logs when it
     * is empty.
     */
    private String agreementUrl;

    /**
     * Public, as the system recreates the page through it; the code uses newInstance.
     */
    public DeleteAgreementFragment() {

    }

    public static DeleteAgreementFragment newInstance() {
        return new DeleteAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wa_sdk_fragment_deletion_agreement, container, false);

        bindViews(view);

        return view;
    }

    /**
     * Wires every view of the page; it must run before any click, because it fills the fields that
     * the click handlers read.
     */
    private void bindViews(View view) {

        TextView contentView = view.findViewById(R.id.wa_sdk_tv_content);
        checkBox = view.findViewById(R.id.wa_sdk_cb_id_read);
        TextView checkContent = view.findViewById(R.id.wa_sdk_tv_i_read);
        TextView cancel = view.findViewById(R.id.wa_sdk_tv_cancel);
        TextView next = view.findViewById(R.id.wa_sdk_tv_next);


        // The parameters are read once per view creation, so later changes appear only after the
        // page is rebuilt.
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        agreementUrl = clientParameter.getDeleteAccountProtocolURL();
        int bufferDays = clientParameter.getAccountDeleteBufferDays();
        String agreementTitle = getString(R.string.wasdk_ad_agreement_match1);
        // bufferDays fills three placeholders in the content string.
        String content = getString(R.string.wasdk_ad_agreement_content, bufferDays, bufferDays, bufferDays);
        // The day count as plain digits, e.g. 30 becomes "30", which setColor below uses to
        // highlight the number inside the content text.
        String daysText = bufferDays + "";

        SpannableUtils.with(contentView, content)
                .setClick(agreementTitle, new ClickableSpan() {
                    // Replaces the default link look with red text and no underline, so the link
                    // matches the highlighted day count.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(Color.RED);
                    }

                    @Override
                    public void onClick(View widget) {
                        showAgreement();
                    }
                })
                .setColor(daysText, Color.RED)
                .complete();


        SpannableUtils.with(checkContent, getString(R.string.wasdk_ad_agreement_haveread))
                .setClick(agreementTitle, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(Color.RED);
                    }

                    @Override
                    public void onClick(View widget) {
                        showAgreement();
                    }

                })
                .complete();

        // Cancel calls exitApp instead of only closing this page.
        cancel.setOnClickListener(new BaseDialog.ClickListener() {
            @Override
            public void onViewClick(View view) {
                exitApp();
            }
        });

        next.setOnClickListener(new BaseDialog.ClickListener() {
            @Override
            public void onViewClick(View view) {
                submitDeletion();
            }
        });

    }

    /**
     * Without a ticked checkbox, only a toast is shown and nothing is sent or pushed.
     */
    private void submitDeletion() {
        if (!checkBox.isChecked()) {
            showShortToast(R.string.wasdk_ad_agreement_readalert);
            return;
        }

        // Identity checking, when available, comes before any deletion query; otherwise the
        // existing application is queried directly.
        if (WAUserProxy.canCheckIdentity()) {

            addFragment(IdentityCheckParams.newInstance());

        } else {
            AccountDeletionManager.getInstance().queryDeletionApply(new WACallback<WADeleteResult>() {
                public void handleSuccess(int code, String message, WADeleteResult result) {
                    addFragment(DeleteDateFormatter.newInstance(result.getApplyDate(), result.getDeleteDate()));
                }

                public void handleFailure(int code, String message, WADeleteResult result, Throwable error) {
                    showShortToast("Error:" + code + "," + message);
                }

                public void onCancel() {
                    showShortToast(R.string.wa_sdk_cancel);
                }

                // onError and onSuccess forward to the handle methods, so both failure paths show
                // the same toast, e.g. code 500 with message "busy" shows "Error:500,busy".
                public void onError(int code, String message, WADeleteResult result, Throwable error) {
                    handleFailure(code, message, result, error);
                }

                public void onSuccess(int code, String message, WADeleteResult result) {
                    handleSuccess(code, message, result);
                }
            });
        }
    }

    /**
     * Needs both an attached context (getContext is null once detached) and a non-empty URL; if
     * either is missing, only a log line is written.
     */
    private void showAgreement() {
        Context context = getContext();
        String url = agreementUrl;
        if (context != null && !TextUtils.isEmpty(url)) {
            WebLinkDialog webDialog = new WebLinkDialog(context);
            webDialog.setListener(null);
            webDialog.open(getString(R.string.wasdk_ad_agreement_match1), url);
        } else {
            LogUtil.e(LogTags.TAG, "Context:" + context + " url:" + url);
        }
    }
}
