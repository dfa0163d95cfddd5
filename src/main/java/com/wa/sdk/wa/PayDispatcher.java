/*
 * Hands a channel's payment URL to an app that handles browsable VIEW intents; when the channel
 * has no URL, it logs an error and does nothing.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.pay.model.WASdkPayChannel;

/**
 * 外部支付（payMethod 3）：把渠道的支付地址交给浏览器，结果不回调
 */
public class PayDispatcher {

    public void dispatch(Activity activity, WASdkPayChannel channel) {
        String payUrl = channel.getPayUrl();
        if (StringUtil.isEmpty(payUrl)) {
            LogUtil.e(LogTags.TAG, "PayDispatcher", "No pay url for " + channel.getChannelName());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
