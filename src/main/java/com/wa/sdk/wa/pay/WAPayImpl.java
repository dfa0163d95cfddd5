/*
 * Payment component: pay checks login, creates the order through PayManager, then picks how to pay
 * from that order's stored channels. Exactly one channel whose payMethod is 1 is paid directly
 * through that channel's PAY component; any other channel list goes to PayDialog. Every result
 * from a channel goes through ReportCallback, which fills in the purchase result, reports the
 * order status through ReportManager and only then calls the caller. initialize and queryInventory
 * both load the product list, and the first success makes isPayServiceAvailable return true.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.PayDialog;
import com.wa.sdk.wa.ReportManager;

import java.util.List;

/**
 * WINGA 支付组件：商品列表、下单、选渠道支付（多个渠道时弹出 PayDialog）、上报结果
 */
public class WAPayImpl extends WAIPay {

    @Override
    public void initialize(Context context, final WACallback<WAResult> callback) {
        // Success here means the product list loaded, which is also what enables payment.
        PayManager.getInstance().queryProducts(callback);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        return !PayManager.getInstance().isUnavailable();
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        PayManager.getInstance().queryProducts(callback);
    }

    @Override
    public void pay(final Activity activity, final String productId, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        if (!WASdkProperties.getInstance().isLogin()) {
            // Fails with -202 before any order is created; the callback must not be null.
            callback.onError(-202, "User not login", null, null);
            return;
        }
        PayManager.getInstance().createOrder(productId, extInfo, new WACallback<WAPayOrderResult>() {
            @Override
            public void onSuccess(int code, String message, WAPayOrderResult order) {
                WACallback<WAPurchaseResult> reportCallback = new ReportCallback(productId, order, callback);
                // The config exists because createOrder stores it before calling this onSuccess.
                List<WASdkPayChannel> channels = PayManager.getInstance().getChannelConfig(order.getOrderId()).getChannels();
                // Only a single channel with payMethod 1 skips the dialog; no channels, several,
                // or another method all open PayDialog.
                if (channels.size() == 1 && channels.get(0).getPayMethod() == 1) {
                    String channelName = channels.get(0).getChannelName();
                    WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                    if (payApi == null) {
                        // Going through reportCallback means this failure is reported to the
                        // server as well, with status -102.
                        reportCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                        return;
                    }
                    // onPayStarted is called only on this direct path, not when the dialog is
                    // shown.
                    ReportManager.getInstance().onPayStarted();
                    // The channel component receives the order id where the product id would go.
                    payApi.pay(activity, order.getOrderId(), extInfo, reportCallback);
                } else {
                    PayDialog.showPayDialog(activity, order.getOrderId(), extInfo, reportCallback);
                }
            }

            @Override
            public void onError(int code, String message, WAPayOrderResult order, Throwable tr) {
                // An order that was never created is not reported; the error goes straight to the
                // caller.
                callback.onError(code, message, null, tr);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * 渠道的支付结果先上报服务器（订单状态），再交给调用方
     */
    private static class ReportCallback implements WACallback<WAPurchaseResult> {
        private final String productId;
        private final WAPayOrderResult order;
        private final WACallback<WAPurchaseResult> callback;

        ReportCallback(String productId, WAPayOrderResult order, WACallback<WAPurchaseResult> callback) {
            this.productId = productId;
            this.order = order;
            this.callback = callback;
        }

        @Override
        public void onSuccess(final int code, final String message, final WAPurchaseResult result) {
            // The product id is set both as WA product id and as sku; extInfo and currency come
            // from the order, not from the channel.
            result.setWAProductId(productId);
            result.setOrderId(order.getOrderId());
            result.setSku(productId);
            result.setExtInfo(order.getExtInfo());
            result.setPriceCurrencyCode(order.getDefaultCurrency());
            // Status 200 is reported before the caller's onSuccess runs.
            report(WAPayReportResult.fromPayStatus(200), result, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(code, message, result);
                }
            });
        }

        @Override
        public void onError(final int code, final String message, final WAPurchaseResult result, final Throwable tr) {
            // The channel's error code becomes the reported status.
            report(WAPayReportResult.fromPayStatus(code), result, new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, message, result, tr);
                }
            });
        }

        @Override
        public void onCancel() {
            // A cancel is reported with status -100 and no result, so the platform is sent as "".
            report(WAPayReportResult.fromPayStatus(-100), null, new Runnable() {
                @Override
                public void run() {
                    callback.onCancel();
                }
            });
        }

        /**
         * Whatever the report's outcome, then runs once, so the caller always gets exactly one
         * callback, and only after the report ends.
         */
        private void report(int orderStatus, WAPurchaseResult result, final Runnable then) {
            WASdkProperties properties = WASdkProperties.getInstance();
            // The order's default amount in micros is passed for both amount arguments.
            WAPayReportBean bean = new WAPayReportBean(result == null ? "" : result.getPlatform(),
                    properties.getUserId(), properties.getServerId(), order.getOrderId(),
                    order.getDefaultAmountMicro(), order.getDefaultAmountMicro(),
                    order.getVirtualCoinAmount(), order.getVirtualCurrency(), orderStatus);
            bean.setGameUserId(properties.getGameUserId());
            bean.setDefaultCurrency(order.getDefaultCurrency());
            bean.setProductName(order.getProductName());
            // The platform order id is set only when the channel supplied one.
            if (result != null && result.getPlatformOrderId() != null) {
                bean.setPlatformOrderId(result.getPlatformOrderId());
            }
            ReportManager.getInstance().report(bean, new WACallback<WAPayReportResult>() {
                @Override
                public void onSuccess(int code, String message, WAPayReportResult reportResult) {
                    then.run();
                }

                @Override
                public void onError(int code, String message, WAPayReportResult reportResult, Throwable tr) {
                    then.run();
                }

                @Override
                public void onCancel() {
                    then.run();
                }
            });
        }
    }
}
