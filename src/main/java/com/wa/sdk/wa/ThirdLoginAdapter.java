/*
 * Fills a RecyclerView with login methods. addLoginType appends non-null WASdkLoginType entries,
 * and each row inflates a rect layout that LoginViewHolder.bind fills. A platform with a bundled
 * drawable shows its icon at once, while any other platform shows a progress bar until the
 * ImageUtils callback reveals the icon or falls back to the channel's display name. Each bind
 * reads the listener then in place, so setListener must be called before rows are bound. Clicks
 * then reach that listener through a one-second per-row guard.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方登录方式 RecyclerView 适配器。
 * <p>
 * 主要功能：
 * <ul>
 * <li>每个 ViewHolder 加载一个矩形布局（R.layout.wa_sdk_item_third_login_rect）</li>
 * <li>通过 {@link ImageUtils#loadImage} 加载 Logo URL</li>
 * <li>内置点击防抖（1000ms），连续快速点击将被忽略</li>
 * <li>通过 {@link OnLoginClickListener} 将点击事件回调给外部</li>
 * </ul>
 *
 * @see ImageUtils
 * @see WASdkLoginType
 */
public class ThirdLoginAdapter extends RecyclerView.Adapter<ThirdLoginAdapter.LoginViewHolder> {

    /**
     * Rows are kept in insertion order, so a list index is the same as the adapter position used
     * in onBindViewHolder.
     */
    private final List<WASdkLoginType> loginTypes;
    private OnLoginClickListener listener;

    public ThirdLoginAdapter() {
        this.loginTypes = new ArrayList<>();
    }

    public void setListener(OnLoginClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null entry is dropped silently, but a duplicate is kept and gets its own row.
     */
    public void addLoginType(WASdkLoginType loginType) {
        if (loginType == null) {
            return;
        }

        loginTypes.add(loginType);
    }

    /**
     * Lets the caller check whether any method was added before showing the list.
     */
    public boolean isEmpty() {
        return loginTypes.isEmpty();
    }

    @Override
    public LoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wa_sdk_item_third_login_rect, parent, false);
        return new LoginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoginViewHolder holder, int position) {
        // The listener field is passed by value at bind time, so rows bound before setListener
        // keep the old listener.
        holder.bind(loginTypes.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return loginTypes.size();
    }

    public interface OnLoginClickListener {
        void onLoginTypeClicked(WASdkLoginType loginType);
    }

    public static class LoginViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final ProgressBar progressBar;

        public LoginViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.wa_sdk_iv_icon);
            nameView = itemView.findViewById(R.id.wa_sdk_tv_name);
            progressBar = itemView.findViewById(R.id.wa_sdk_pb_progress);
        }

        public void bind(WASdkLoginType loginType, OnLoginClickListener listener) {
            Context context = itemView.getContext();
            String platform = loginType.getPlatform();
            String logoUrl = loginType.getLogoUrl();
            // getIconResId returns 0 for any platform string other than the three it knows, and 0
            // means no bundled drawable, so showIcon is false. For example, "GOOGLE" gives a
            // drawable and shows the icon at once.
            int resId = getIconResId(platform);
            boolean showIcon = resId != 0;

            if (showIcon) {
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's and name's layout space, so the row
                // does not change size while the logo loads.
                iconView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }

            // The name is set on every bind, even while hidden, so the failure path can reveal it
            // without looking it up again.
            nameView.setText(WASdkProperties.getInstance().getChannelDisplayName(platform));

            // 加载图标
            ImageUtils.ImageLoadCallback imageLoadCallback = new ImageUtils.ImageLoadCallback() {
                @Override
                public void success() {
                    iconView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                }

                // When a bundled drawable exists the icon stays shown; otherwise the icon is
                // removed and the display name takes its place.
                @Override
                public void fail(Exception e) {
                    if (showIcon) {
                        iconView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.GONE);
                    } else {
                        iconView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The overload that takes resId is used only when a bundled drawable exists, and both
            // overloads report through the same callback.
            if (showIcon) {
                ImageUtils.loadImage(context, logoUrl, resId, iconView, imageLoadCallback);
            } else {
                ImageUtils.loadImage(context, logoUrl, iconView, imageLoadCallback);
            }

            // 设置背景
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.wa_sdk_ripple_login_dialog_btn);
            // The background is reset on every bind because row views are recycled between
            // positions.
            itemView.setBackground(drawable);

            // 点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                /** 上次点击的时间戳（毫秒），用于防抖判断 */
                private long lastClickTime = 0;

                // A new listener is created on each bind, so a recycled row starts with
                // lastClickTime at 0, and the first click passes once uptime exceeds one second.
                @Override
                public void onClick(View v) {
                    // 防抖处理：连续快速点击会被忽略
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1_000) {
                        return;
                    }
                    // The timestamp is updated only for accepted clicks. With clicks at 10,000 ms
                    // and 10,400 ms, the second is dropped (400 < 1000), and a click at 11,100 ms
                    // passes because 1100 is not under 1000.
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.onLoginTypeClicked(loginType);
                }
            });
        }

        /**
         * The platform must match one of these uppercase strings exactly; every other string maps
         * to 0.
         */
        private int getIconResId(String platform) {
            switch (platform) {
                case "GUEST":
                    return R.drawable.ic_login_guest;
                case "FACEBOOK":
                    return R.drawable.ic_login_facebook;
                case "GOOGLE":
                    return R.drawable.ic_login_google;
                default:
                    return 0;
            }
        }
    }
}
