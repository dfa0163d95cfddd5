/*
 * Shows a modal grid of payment channels for one order and starts the chosen channel's payment.
 * showPayDialog stores the order id and extra info in static fields, builds the dialog and records
 * it as the static currentDialog, so only one is shown at a time. The constructor fills the grid
 * from PayManager's channel config, filtered by the PAY components registered in WASdkProperties.
 * A tap dispatches by pay method to a channel-specific WAIPay, the web pay component or
 * PayDispatcher. innerCallback relays each component result to the caller's callback and then
 * calls finishPay, while a one-second debounce and a shared loading dialog guard against repeated
 * taps.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.pay.PayManager;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayDialog extends Dialog {
    /**
     * Static and overwritten by each showPayDialog call, so the click handler pays for the most
     * recently requested order.
     */
    private static String orderId;
    private static String extInfo;
    /**
     * The dialog on screen; cleared by its cancel listener and by dismissCurrent, and checked by
     * showPayDialog to refuse a second dialog.
     */
    private static PayDialog currentDialog;
    /**
     * Static so that finishPay can cancel it; nulled after cancelling so the next showLoading
     * builds a new one.
     */
    private static LoadingDialog loadingDialog = null;
    /**
     * True from a channel tap until finishPay runs or the one-second debounce message clears it,
     * whichever comes first; taps while it is true are ignored.
     */
    private boolean paying = false;
    private final DelayHandler handler = new DelayHandler();
    private PayChannelAdapter channelAdapter;
    private WACallback callback;
    private String payChannelName = null;
    private boolean finished = false;
    /**
     * Given to every payment component; it tells the caller's callback first and only then ends
     * the pay state, so the loading dialog closes after the caller has the result.
     */
    private WACallback innerCallback = new WACallback() {

        @Override
        public void onError(int code, String msg, Object data, Throwable tr) {
            handleError(code, msg, (WAPurchaseResult) data, tr);
        }

        @Override
        public void onSuccess(int code, String msg, Object data) {
            handleSuccess(code, msg, (WAPurchaseResult) data);
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
            finishPay();
        }

        public void handleError(int code, String message, WAPurchaseResult data, Throwable tr) {
            if (callback != null) {
                callback.onError(code, message, data, tr);
            }
            finishPay();
        }

        public void handleSuccess(int code, String message, WAPurchaseResult data) {
            if (callback != null) {
                callback.onSuccess(code, message, data);
            }
            finishPay();
        }

    };

    public PayDialog(Context context, String currency) {
        // The theme is looked up by name at runtime; if the style is missing, getIdentifier
        // returns 0 and Dialog uses the context's default dialog theme.
        super(context, getResourceId(context, "WASdkPayDialogTheme", "style"));
        initView(context, currency);
    }

    /**
     * Acts on the static currentDialog, not necessarily this instance, and clears the reference
     * even when that dialog is not showing.
     */
    private void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    /**
     * Leaves the pay dialog open, so the user can pick another channel after a payment ends.
     */
    private void finishPay() {
        resetPaying();

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        finished = true;
    }

    /**
     * Static entry point for code outside the dialog: ends the current dialog's pay state, then
     * dismisses it; does nothing if none is recorded.
     */
    public static void closeCurrent() {
        if (currentDialog != null) {
            currentDialog.finishPay();
            currentDialog.dismissCurrent();
        }
    }

    /**
     * Unwraps at most one ContextWrapper level; a context wrapped more deeply or not backed by an
     * Activity makes this throw, which the method 1 and 2 branches reach when they call it.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    private void startDebounce() {
        paying = true;
        // hasMessages keeps at most one pending reset, so several taps within a second do not push
        // the reset later.
        if (!handler.hasMessages(0)) { // debounce
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void showLoading() {
        // Reuses a showing loading dialog instead of stacking another; cancelling it dismisses the
        // pay dialog through dismissCurrent.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissCurrent();
                }
            });
        }
    }

    private void resetPaying() {
        paying = false;
    }

    public static void showPayDialog(Activity activity, String orderId, String extInfo, WACallback cb) {
        // Returns silently while a dialog is showing, so a second request's order id, extra info
        // and callback are dropped, not queued.
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }

        PayDialog.orderId = orderId;
        PayDialog.extInfo = extInfo;
        currentDialog = new PayDialog(activity, orderId);
        currentDialog.display(cb);
    }

    public void display(WACallback cb) {
        this.callback = cb;
        // Touches outside are ignored; the dialog closes through the back button, the back key or
        // closeCurrent.
        setCanceledOnTouchOutside(false);
        show();
    }

    private void initView(Context context, String currency) {
        setContentView(R.layout.wa_sdk_layout_pay_form);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Sizes the window to its content and centres it on screen.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;

            window.setAttributes(params);
        }

        // The grid adapter must exist before loadChannels, which adds nothing while channelAdapter
        // is null.
        initChannelGrid(context);
        loadChannels(currency);

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing currentDialog lets showPayDialog open a new dialog after a cancel; the
                // caller gets onCancel even when no payment was started.
                currentDialog = null;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    private void initChannelGrid(final Context context) {

        findViewById(R.id.wa_sdk_web_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        TextView mTitle = findViewById(R.id.wa_sdk_recharge);
        GridView mGridView = findViewById(R.id.wa_sdk_gv_pay_form);
        channelAdapter = new PayChannelAdapter(getContext());
        mGridView.setAdapter(channelAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) {
                if (paying) {
                    return;
                }

                // The debounce and the loading dialog start before the channel is read, so each
                // branch below ends in finishPay, directly or through innerCallback, to close the
                // loading dialog again.
                startDebounce();
                showLoading();
                finished = false; // need to finish pay

                WASdkPayChannel channel = channelAdapter.getItem(position);
                if (channel == null) {
                    return;
                }

                // Method 1 uses the PAY component named after the channel, method 2 the shared
                // WEBPAY component with the channel passed to payUI, and method 3 hands off to
                // PayDispatcher; an unsupported component and a null factory result both report
                // -102 through innerCallback.
                switch (channel.getPayMethod()) {
                    case 1: {
                        String channelName = channel.getChannelName();
                        payChannelName = channelName;
                        if (WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) {
                            final WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                            if (payApi == null) {
                                if (innerCallback != null) {
                                    innerCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                                }
                                finishPay();
                            } else {
                                // Only the WECHAT channel reports the payment start here, and it
                                // does so before pay is called.
                                if ("WECHAT".equals(channelName)) {
                                    ReportManager.getInstance().onPayStarted();
                                }

                                payApi.pay(getActivity(), orderId, extInfo, innerCallback);
                            }
                        } else {
                            if (innerCallback != null) {
                                innerCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                            }
                            finishPay();
                        }
                        break;
                    }
                    case 2: {
                        if (WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY")) {
                            final WAIPay payApi = (WAIPay) WAComponentFactory.createComponent("WEBPAY", "PAY");
                            if (payApi == null) {
                                if (innerCallback != null) {
                                    innerCallback.onError(-102, "WebPay is not supported", null, null);
                                }
                                finishPay();
                            } else {
                                // extInfo travels on the channel object because payUI takes no
                                // order fields, unlike pay.
                                channel.setExtInfo(extInfo);
                                payApi.payUI(getActivity(), channel, innerCallback);
                                ReportManager.getInstance().onPayStarted();
                            }
                        } else {
                            if (innerCallback != null) {
                                innerCallback.onError(-102, "WebPay is not supported", null, null);
                            }
                            finishPay();
                        }
                        break;
                    }
                    case 3: {
                        PayDispatcher dispatcher = new PayDispatcher();
                        // The grid's context is cast to Activity directly here; finishPay runs
                        // right away because dispatch is given no callback.
                        dispatcher.dispatch((Activity) context, channel);
                        ReportManager.getInstance().onPayStarted();
                        finishPay();
                        break;
                    }
                    default:
                        if (innerCallback != null) {
                            // Unknown methods report code 400; loadChannels already leaves such
                            // channels out of the grid.
                            innerCallback.onError(400, "Unknown pay method", null, null);
                        }
                        finishPay();
                }
            }
        });
    }

    private void loadChannels(String currency) {
        // Nothing loads when the currency is empty or PayManager reports itself unavailable,
        // leaving an empty grid.
        if (channelAdapter != null && !StringUtil.isEmpty(currency) && !PayManager.getInstance().isUnavailable()) {
            PayChannelConfig channelSource = PayManager.getInstance().getChannelConfig(currency);
            if (channelSource != null && !channelSource.getChannels().isEmpty()) {
                // The adapter is cleared only when the config has channels, so an empty config
                // keeps whatever is shown.
                channelAdapter.clearChannels(true);
                List<WASdkPayChannel> channels = channelSource.getChannels();
                Map<String, ?> components = WASdkProperties.getInstance().getComponentsByModule("PAY");
                // Filtering mirrors the click switch: a method-1 channel named WECHAT is listed
                // only if a PAY component keyed WECHAT is registered, method 2 needs a WEBPAY
                // component, method 3 is always listed and other methods are skipped.
                for (WASdkPayChannel channel: channels) {
                    switch(channel.getPayMethod()) {
                        case 1: {
                            if (components.containsKey(channel.getChannelName())) {
                                // Each add refreshes the grid because fresh is true.
                                channelAdapter.addChannel(channel, true);
                            }
                            break;
                        }
                        case 2: {
                            if (components.containsKey("WEBPAY")) {
                                channelAdapter.addChannel(channel, true);
                            }
                            break;
                        }
                        case 3: {
                            channelAdapter.addChannel(channel, true);
                            break;
                        }
                        default:
                    }
                }
            }
        }
    }

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }


    private class ChannelViewHolder {
        ImageView logoView;
        ProgressBar progressBar;
        TextView nameView;
    }


    private class PayChannelAdapter extends BaseAdapter {

        private Context context;
        /**
         * Raw list; getItem casts entries back to WASdkPayChannel.
         */
        private List channels = new ArrayList();

        public PayChannelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public boolean isEmpty() {
            return channels.isEmpty();
        }

        @Override
        public WASdkPayChannel getItem(int i) {
            return (WASdkPayChannel) channels.get(i);
        }

        /**
         * Null channels are ignored; passing fresh as false lets a caller batch adds and refresh
         * once.
         */
        public void addChannel(WASdkPayChannel channel, boolean fresh) {
            if (channel == null) {
                return;
            }

            channels.add(channel);

            if (fresh) {
                notifyDataSetChanged();
            }
        }

        public void clearChannels(boolean fresh) {
            channels.clear();

            if (fresh) {
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change when the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            final WASdkPayChannel channel;
            final ChannelViewHolder holder;
            // Rows are inflated once and then recycled, with their holder stored as the view tag.
            if (convertView == null) {
                holder = new ChannelViewHolder();
                v = View.inflate(context, R.layout.wa_sdk_item_pay_form, null);
                holder.logoView = v.findViewById(R.id.wa_web_pay_logo);
                holder.progressBar = v.findViewById(R.id.wa_web_pay_progress_bar);
                holder.nameView = v.findViewById(R.id.wa_sdk_tv_item_pay_form_name);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ChannelViewHolder) v.getTag();
            }

            channel = getItem(position);
            String logoUrl = channel.getLogoUrl();
            // Without a logo URL the row shows a placeholder shape with the channel name as text.
            if (StringUtil.isEmpty(logoUrl)) {
                holder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(channel.getChannelName());
                holder.progressBar.setVisibility(View.GONE);
            } else {
                // The image loads asynchronously; on success the name becomes INVISIBLE so it
                // keeps its space in the row, and on failure the row falls back to the placeholder
                // and name.
                ImageUtils.loadImage(context, logoUrl, holder.logoView, new ImageUtils.ImageLoadCallback() {

                    @Override
                    public void success() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.nameView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void fail(Exception e) {
                        holder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(channel.getChannelName());
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            }
            return v;
        }
    }

    private class DelayHandler extends Handler {

        public DelayHandler() {
            // Bound to the main looper so resetPaying runs on the UI thread, the same thread as
            // the click handler that reads paying.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Only what 0, sent by startDebounce, is handled.
                case 0:
                    resetPaying();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
