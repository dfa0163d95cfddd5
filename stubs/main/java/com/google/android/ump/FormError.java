/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform).
 */
package com.google.android.ump;

public final class FormError {

    private final int mErrorCode;
    private final String mMessage;

    FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
