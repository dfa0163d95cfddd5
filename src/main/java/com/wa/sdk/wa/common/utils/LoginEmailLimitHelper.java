/*
 * Counts failed email logins in shared preferences, as one counter for the app rather than per
 * account. Each failure is recorded through recordFailureTimes, which shows a warning dialog from
 * the third failure. On the fifth failure it clears the count, stores a deadline two hours ahead
 * and shows a frozen dialog. isFrozen compares the current time with that stored deadline, and
 * reset clears both values.
 */
package com.wa.sdk.wa.common.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginEmailLimitHelper {
    private final static int MAX_FAILURE_TIMES = 5;     // 达到5次，提示本次登录失败并冻结
    private final static int WARNING_FAILURE_TIMES = 3; // 达到3次，提示即将被冻结
    private final static long FREEZE_MILLISECOND = 2 * 60 * 60 * 1000; // 2小时

    /**
     * Used to build AlertDialogs, so it must be a context that can show dialogs.
     */
    private final Context mContext;
    private final WASharedPrefHelper mSpHelper;

    public LoginEmailLimitHelper(Context context) {
        mContext = context;
        mSpHelper = WASharedPrefHelper.newInstance(mContext, "wa_sdk_config");
    }

    /**
     * 是否已经被冻结
     *
     * @return true, 已被冻结
     */
    public boolean isFrozen() {
        long frozenTime = getFrozenTime();
        long now = System.currentTimeMillis();
        // The default of 0 and reset's 0 both read as not frozen.
        boolean isFrozen = now < frozenTime;
        LogUtil.d(LogTags.SDK,
                "LoginEmailLimitHelper::isFrozen->current:" + now + "  frozen:" + frozenTime + "  result->" +
                        isFrozen
        );
        return isFrozen;
    }

    /**
     * 记录失败次数
     */
    public void recordFailureTimes() {
        // 登录失败了，失败次数+1
        saveFailureTimes(getFailureTimes() + 1);
        // 如果达到最大失败次数
        if (isOverFailureTimes()) {
            // 重置失败次数
            reset();
            // 设置冻结时间
            saveFrozenTime(System.currentTimeMillis() + FREEZE_MILLISECOND);
            // 并提示已被冻结
            showOverTips();
        } else if (isWarnFailureTimes()) { // 如果达到3次，但是小于最大次数，提示即将冻结
            // Reached on the 3rd and 4th failures; showWarningTips reports 5 - 3 = 2 and then 5 -
            // 4 = 1 attempts left.
            showWarningTips();
        }
    }

    /**
     * 重置失败次数和冻结时间
     */
    public void reset() {
        // 重置失败次数
        saveFailureTimes(0);
        // 重置冻结时间
        saveFrozenTime(0);
    }

    public void showOverTips() {
        // 已被冻结的提示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String frozenTimeStr = sdf.format(new Date(getFrozenTime()));
        String tips = mContext.getString(R.string.wa_sdk_login_email_fialed_times_limit_reached);
        // The string resource takes one %s for the formatted deadline.
        tips = String.format(tips, frozenTimeStr);
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(tips)
                .setPositiveButton(R.string.wa_sdk_ok, null)
                .show();
    }

    public void showWarningTips() {
        // 即将冻结的提示
        int remainingTimes = MAX_FAILURE_TIMES - getFailureTimes();
        String tips = mContext.getString(R.string.wa_sdk_login_email_fialed_times_limit_warning);
        tips = String.format(tips, remainingTimes);
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(tips)
                .setPositiveButton(R.string.wa_sdk_ok, null)
                .show();
    }

    private int getFailureTimes() {
        return mSpHelper.getInt("sp_key_login_email_failure_times", 0);
    }

    private void saveFailureTimes(int failureTimes) {
        mSpHelper.saveInt("sp_key_login_email_failure_times", failureTimes);
    }

    private long getFrozenTime() {
        return mSpHelper.getLong("sp_key_login_email_frozen_time", 0);
    }

    private void saveFrozenTime(long frozenTime) {
        mSpHelper.saveLong("sp_key_login_email_frozen_time", frozenTime);
    }

    private boolean isOverFailureTimes() {
        return getFailureTimes() >= MAX_FAILURE_TIMES;
    }

    private boolean isWarnFailureTimes() {
        return getFailureTimes() >= WARNING_FAILURE_TIMES;
    }
}
