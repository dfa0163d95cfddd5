/*
 * A WAResult that carries a raw list of pay report beans, appended through addPayOrder and
 * returned as the same live list by getPayOrders.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

public class PayOrderResult extends WAResult {
    /**
     * Untyped list; getPayOrders hands out this same list, so changes made by callers show up in
     * this result.
     */
    private final List payOrders = new ArrayList();

    public List getPayOrders() {
        return payOrders;
    }

    @Override
    public String toString() {
        return "WAPayOrderResult{" +
                "mOrderData=" + payOrders +
                "} " + super.toString();
    }

    public void addPayOrder(WAPayReportBean bean) {
        payOrders.add(bean);
    }
}
