package com.wa.sdk.user.model;

/**
 * Outcome of the game review prompt.
 */
public interface WAGameReviewCallback {

    void onReviewComplete();

    void onOpenAiHelp();

    void onReject();

    void onError(int code, String message);
}
