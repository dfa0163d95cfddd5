/*
 * Sends a payment report for one order to the server and turns the answer into a
 * WAPayReportResult. onPayStarted stores a start time in the shared singleton. The next report
 * uses it to set the bean's duration and then clears it, so only the first report after a start
 * carries a measured duration.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * 支付结果上报：订单状态写回服务器，支付耗时从 onPayStarted 算起
 */
public class ReportManager {
    private static ReportManager sInstance;
    /**
     * Zero means no payment has started since the last report.
     */
    private long mPayStartTime = 0;

    public static synchronized ReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }
        return sInstance;
    }

    public void onPayStarted() {
        mPayStartTime = System.currentTimeMillis();
    }

    public void report(WAPayReportBean bean, final WACallback<WAPayReportResult> callback) {
        if (mPayStartTime > 0) {
            // Example: onPayStarted, then report 4500 ms later, sets the duration to 4500; a
            // second report leaves the bean's duration as it was.
            bean.setDuration(System.currentTimeMillis() - mPayStartTime);
            mPayStartTime = 0;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("orderId", bean.getOrderId());
        params.put("data", bean.toJSON());
        // Only dispatchSuccess is overridden; other outcomes are left to
        // AccountHttpApi.CallbackWrapper with the same callback.
        new HttpTask("/v1/pay/order/report.do", HttpTask.getRequestParams(params), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult data) {
                WAPayReportResult result = new WAPayReportResult();
                result.setCode(code);
                result.setMessage(message);
                JSONObject json = (JSONObject) data.getData();
                // optInt gives 0 for a missing field.
                result.setOrderStatus(json.optInt("orderStatus"));
                result.setNoPostEvent(json.optInt("noPostEvent"));
                callback.onSuccess(code, message, result);
            }
        }).execute();
    }
}
