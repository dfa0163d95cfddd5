package com.wa.sdk.wa;

/** An event misses a required field (event name or app id). */
public class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
