/*
 * Carries a status code, a message and an optional typed payload. Code and message can change
 * after construction, while data has no setter and comes from the three-argument constructor.
 */
package com.wa.sdk.common.model;

/**
 * Base result of SDK calls: a code, a message and an optional payload.
 */
public class WAResult<T> {

    protected int code;
    protected String message;
    protected T data;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public WAResult(int code, String message, T data) {
        this(code, message);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // A null message or data prints as the text null.
        return "code=" + code + ", message=" + message + ", data=" + data;
    }
}
