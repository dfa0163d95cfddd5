/*
 * Holds one payment log entry: a pay channel, a file name and a message. The constructor stores an
 * empty channel as "", and toString shows all three fields under the "WAPayLog" label.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

public class PayLog {
    private String fileName;
    private String payChannel = "";
    private String message;

    public PayLog(String payChannel, String fileName, String message) {
        // A channel that StringUtil.isEmpty judges empty is stored as "".
        this.payChannel = StringUtil.isEmpty(payChannel) ? "" : payChannel;
        this.fileName = fileName;
        this.message = message;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WAPayLog{" +
                "filename='" + fileName + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
