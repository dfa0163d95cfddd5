/*
 * Reports the outcome of sending a request: the WAResult code and message plus the request id and
 * its recipients.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an invite result.
 * </p>
 */
public class WARequestSendResult extends WAResult {
    private String requestId;
    /**
     * Starts empty, so getRecipients returns null only after setRecipients(null).
     */
    private List<String> recipients = new ArrayList<>();

    @Override
    public String toString() {
        return "WAInviteResult{" +
                "requestId='" + requestId + '\'' +
                ",recipients =" + recipients + '}' +" "+ super.toString();
    }

    public WARequestSendResult() {
    }

    public WARequestSendResult(int code, String message) {
        super(code, message);
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        // Stores the given list itself, so later edits to it by the caller show through
        // getRecipients.
        this.recipients = recipients;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
