/*
 * A WAResult carrying the two dates of a deletion request as strings, set once by the constructor
 * and never changed.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Dates of an account deletion request.
 */
public class WADeleteResult extends WAResult {

    private final String applyDate;
    private final String deleteDate;

    public WADeleteResult(String applyDate, String deleteDate) {
        this.applyDate = applyDate;
        this.deleteDate = deleteDate;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getDeleteDate() {
        return deleteDate;
    }
}
