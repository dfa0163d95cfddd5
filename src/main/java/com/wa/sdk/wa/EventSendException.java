package com.wa.sdk.wa;

/** An event could not reach the server (no connection, I/O failure); it may be sent again later. */
public class EventSendException extends Exception {
    public EventSendException(String message, Throwable cause) {
        super(message, cause);
    }
}
