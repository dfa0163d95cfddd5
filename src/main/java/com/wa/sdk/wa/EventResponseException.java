package com.wa.sdk.wa;

/** The server answered an event with something other than a result. */
public class EventResponseException extends Exception {
    public EventResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
