package com.wa.sdk.wa.user.ui.activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Holds the dialog and the tap time from onReviewClicked; onSuccess and onError finish the dialog.
 */
class ReviewCallback implements WACallback<Boolean> {
    final GameReviewDialogActivity activity;
    final long startTime;

    ReviewCallback(GameReviewDialogActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(int code, String message, Boolean data) {
        handleReviewSuccess(code, message, data);
    }

    @Override
    public void onError(int code, String message, Boolean data, Throwable throwable) {
        handleReviewError(code, message, data, throwable);
    }

    /**
     * Cancel leaves the dialog running but still transparent and undimmed, and nothing is tracked.
     */
    @Override
    public void onCancel() {

    }

    public void handleReviewSuccess(int code, String message, Boolean data) {
        // Milliseconds from tap to success, e.g. start 1000, now 4500 gives 3500.
        long duration = System.currentTimeMillis() - startTime;
        activity.finishWithStatus(GameReviewDialogActivity.CODE_REVIEW, duration);
    }

    public void handleReviewError(int code, String message, Boolean data, Throwable throwable) {
        // The error code is the dialog's result, which openGameReview reports as an error.
        long duration = System.currentTimeMillis() - startTime;
        activity.finishWithStatus(code, duration);
    }
}
