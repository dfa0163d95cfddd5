/*
 * Shows a review prompt as a dialog-sized activity with three choices: review, customer support,
 * or reject. Each path ends in finishWithStatus, which tracks the choice with its duration, sets
 * it as the activity result, and closes the dialog. The review path hides the dialog, hands
 * control to ReviewCallback, and waits for it to call back. The back key tracks a reject but
 * leaves the result to the default.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.csc.WAICsc;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Codes passed to setResult and tracked as "status" in ghw_open_game_review; a failed review passes
 * its error code instead.
 */
public class GameReviewDialogActivity extends BaseActivity {

    public static final int CODE_REJECT = 0;
    public static final int CODE_AIHELP = 1;
    public static final int CODE_REVIEW = 2;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wa_sdk_activity_game_review);
    // The width must be set after the layout is inflated, and onConfigurationChanged sets it again
    // whenever the orientation flips.
    adjustDialogWidth(getResources().getConfiguration().orientation);
    bindViews();
}

private void bindViews() {
    TextView tvTitle = findViewById(R.id.wa_sdk_tv_title);
    TextView tvContent = findViewById(R.id.wa_sdk_tv_content);
    tvTitle.setText(R.string.wa_sdk_game_review_title);
    tvContent.setText(R.string.wa_sdk_game_review_content);

    Button btnReview = findViewById(R.id.wa_sdk_btn_review);
    Button btnAiHelp = findViewById(R.id.wa_sdk_btn_aihelp);
    Button btnReject = findViewById(R.id.wa_sdk_btn_reject);

    btnReview.setOnClickListener(this::onReviewClicked);
    btnAiHelp.setOnClickListener(this::onAiHelpClicked);
    btnReject.setOnClickListener(this::onRejectClicked);
}

private void onReviewClicked(View v) {
    // 立即将当前页面透明化
    findViewById(android.R.id.content).getRootView().setAlpha(0f);
    // 取消窗口背景变暗
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // The tap time goes to ReviewCallback, which subtracts it on success or error, so duration
    // counts from the tap to the end of the review flow.
    long startTime = System.currentTimeMillis();
    WAUserProxy.openReview(this, new ReviewCallback(this, startTime));
}

/**
 * The order matters: tracking runs before finish, and the result is set before finish so that the
 * caller receives it.
 */
final void finishWithStatus(int status, long duration) {
    trackOpenReview(status, duration);
    setResult(status);
    finish();
}

private void trackOpenReview(int status, long duration) {
    new WAEvent.Builder()
            .setDefaultEventName("ghw_open_game_review")
            .addDefaultEventValue("status", status)
            .addDefaultEventValue("duration", duration)
            .build()
            .track(this);
}

private void onAiHelpClicked(View v) {
    WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
    // If no CSC component is available, nothing happens and the dialog stays open.
    if (csc != null) {
        csc.openGameReviewAiHelp();
        // Paths that never start the review flow report a duration of -1.
        finishWithStatus(CODE_AIHELP, -1);
    }
}

private void onRejectClicked(View v) {
    finishWithStatus(CODE_REJECT, -1);
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adjustDialogWidth(newConfig.orientation);
}

private void adjustDialogWidth(int orientation) {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        // For example, a 1080 px wide portrait screen gives int(1080 × 0.85) = 918 px, and a 2400
        // px landscape screen gives 1440 px.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
    } else {
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
    }
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
}

@Override
public void onBackPressed() {
    // The base call finishes without setResult, so the caller gets the default result code; only
    // the tracked event records a reject.
    super.onBackPressed();
    trackOpenReview(CODE_REJECT, -1);
}
}
