/*
 * Final page of account deletion. It fills one string resource with the apply date and the delete
 * date taken from its arguments. Confirming sets RESULT_OK and then calls exitApp.
 * IdentityCheckParams builds it from the dates in the server's deletion result.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Dates page of account deletion: the day the deletion was applied for and the day the account
 * will be deleted. Confirming ends the deletion flow as a success.
 */
public class DeleteDateFormatter extends BaseFragment {

    private static final String ARG_APPLY_DATE = "apply_date";
    private static final String ARG_DELETE_DATE = "delete_date";

    public static DeleteDateFormatter newInstance(String applyDate, String deleteDate) {
        Bundle args = new Bundle();
        args.putString(ARG_APPLY_DATE, applyDate);
        args.putString(ARG_DELETE_DATE, deleteDate);
        DeleteDateFormatter fragment = new DeleteDateFormatter();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_deletion_date, container, false);
        // requireArguments throws if no bundle was set; newInstance always sets one, so the page
        // must be created through it.
        Bundle args = requireArguments();
        TextView content = view.findViewById(R.id.wa_sdk_tv_content);
        // The format string gets the apply date first and the delete date second; a missing key
        // yields null here.
        content.setText(getString(R.string.wasdk_ad_date_content,
                args.getString(ARG_APPLY_DATE), args.getString(ARG_DELETE_DATE)));
        view.findViewById(R.id.wa_sdk_tv_confirm).setOnClickListener(new BaseDialog.ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The result code is set before exitApp so that the flow ends as a success.
                setResultCode(Activity.RESULT_OK);
                exitApp();
            }
        });
        return view;
    }
}
