package com.wa.sdk.common.model;

/**
 * Result callback of the SDK's asynchronous calls.
 */
public interface WACallback<T> {

    void onSuccess(int code, String message, T result);

    void onError(int code, String message, T result, Throwable throwable);

    void onCancel();
}
