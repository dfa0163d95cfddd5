/*
 * Reports a share outcome as a WAResult code and description plus one extra string.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Holds a share result.
 * </p>
 */
public class WAShareResult extends WAResult {
    private String extra;

    @Override
    public String toString() {
        // This class's field comes first, then the WAResult text after a space.
        return "GhwShareResult{" +
                "extra='" + extra + '\'' +
                '}' +" "+ super.toString();
    }

    public WAShareResult() {
    }

    public WAShareResult(int code, String desc) {
        super(code, desc);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
