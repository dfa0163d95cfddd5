/*
 * Outcome of reporting an order's status, adding to WAResult an order status from the four
 * constants below plus a noPostEvent value. fromPayStatus turns a raw payment status into one of
 * those constants.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 更新订单状态回调
 */
public final class WAPayReportResult extends WAResult {
    /**
     * 支付成功
     */
    public static final int ORDER_STATUS_SUCCESS = 1;
    /**
     * 支付失败
     */
    public static final int ORDER_STATUS_FAILED = 2;
    /**
     * 取消支付
     */
    public static final int ORDER_STATUS_CANCELED = 3;
    /**
     * 渠道复核支付订单失败
     */
    public static final int ORDER_STATUS_PLATFORM_CHECKING_FAILED = 4;

    /**
     * 订单状态：1，支付渠道支付成功；2，支付渠道支付失败；3，用户取消支付，4，渠道复核支付订单失败
     *
     */
    private int orderStatus;

    private int noPostEvent = 0;

    @Override
    public String toString() {
        // Only orderStatus is listed before WAResult's own text; noPostEvent is left out.
        return "WAPayReportResult{" +
                "orderStatus=" + orderStatus +
                "} " + super.toString();
    }

    /**
     * 200 maps to success, -100 to canceled, anything else to failed
     */
    public static int fromPayStatus(int status) {
        // For example 200 gives 1, -100 gives 3, and 500 or 0 both give 2; the platform-check
        // failure value 4 is never produced here and comes only via setOrderStatus.
        switch (status) {
            case 200:
                return ORDER_STATUS_SUCCESS;
            case -100:
                return ORDER_STATUS_CANCELED;
            default:
                return ORDER_STATUS_FAILED;
        }
    }

    public int getNoPostEvent() {
        return noPostEvent;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
