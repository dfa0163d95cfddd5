/*
 * Tracks failed real-name verification attempts and a freeze deadline for each user id. The data
 * is persisted as one JSON map in shared preferences, keyed by user id, and each entry holds
 * failure_times and frozen_time. getInstance loads the current user's entry. Callers query
 * isFrozen or isOverMaxFailureTimes and mutate the entry with optPlusFailureTimes or
 * optFreezeAuth. Changes stay in memory until save is called.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.LogTags;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CNAuthFailControl {
    private final static int MAX_FAILURE_TIMES = 3;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms.
     */
    private final static long FREEZE_MILLISECOND = 2 * 60 * 60 * 1000; // 2小时
    private final RealNameFailureData data;

    private CNAuthFailControl(RealNameFailureData data) {
        this.data = data;
    }

    /**
     * tips must contain one integer format specifier, which receives the remaining attempts. The
     * -1 "no record" value is clamped to 0. For example, -1 gives 3 - 0 = 3, and 2 gives 3 - 2 =
     * 1.
     */
    public String formatFailureTips(String tips) {
        int failure_times = data.failure_times;
        return String.format(tips, MAX_FAILURE_TIMES - Math.max(failure_times, 0));
    }

    public String formatFrozenTips(String tips) {
        long frozen_time = data.frozen_time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return String.format(tips, sdf.format(new Date(frozen_time)));
    }

    /**
     * Strict comparison with the stored deadline: the -1 default and any past time both count as
     * not frozen.
     */
    public boolean isFrozen() {
        long now = System.currentTimeMillis();
        boolean isFrozen = now < data.frozen_time;
        // Log print
        LogUtil.d(LogTags.SDK,
                "CNAuthFailControl::isFrozen->current:" + now + "  frozen:" + data.frozen_time + "  result->" +
                        isFrozen);
        return isFrozen;
    }

    /**
     * Clearing the count here means that once the deadline passes the user gets a full three
     * attempts again.
     */
    public void optFreezeAuth() {
        // Freeze time to 2 hours
        data.failure_times = 0;
        data.frozen_time = System.currentTimeMillis() + FREEZE_MILLISECOND;
        // Log print
        LogUtil.d(LogTags.SDK,
                "CNAuthFailControl::optFreezeAuth-> freeze after::failure times:" + data.failure_times + " ,frozen time:" + data.frozen_time);
    }

    public void optPlusFailureTimes() {
        // Verify failed, plus failure times
        int failureTimes = Math.max(data.failure_times, 0);
        data.failure_times = ++failureTimes;
        // Log print
        LogUtil.d(LogTags.SDK,
                "CNAuthFailControl::optPlusFailureTimes-> plus failure times after::failure times:" + data.failure_times + " ,frozen time:" + data.frozen_time);
    }

    /**
     * Each call builds a fresh object from preferences, so two instances for the same user do not
     * see each other's unsaved changes.
     */
    public static CNAuthFailControl getInstance(Context context, String userid) {
        return new CNAuthFailControl(new RealNameFailureData(userid).load(context));
    }

    public boolean isOverMaxFailureTimes() {
        return data.failure_times >= MAX_FAILURE_TIMES;
    }

    public boolean save(Context context) {
        return data.save(context);
    }

    /**
     * Holds one user's record; -1 in either field means nothing was stored.
     */
    private static class RealNameFailureData {
        private String userid;
        private int failure_times = -1;
        private long frozen_time = -1;

        private RealNameFailureData() { }

        public RealNameFailureData(String userid) {
            this.userid = userid;
        }

        /**
         * Returns this so it can be chained after the constructor. If the context is null, the
         * user id is empty, the stored JSON is malformed or the user has no entry, both fields
         * keep -1.
         */
        public RealNameFailureData load(Context context) {
            if (context == null || TextUtils.isEmpty(userid)) {
                String format = "CNProtect::loadData Error! context-> %s, userid-> %s";
                String result = String.format(format, context, userid);
                LogUtil.e(LogTags.SDK, result);
                return this;
            }

            WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
            String all_str = spHelper.getString("sp_key_real_name_failure_control", "");

            // Load data
            LogUtil.d(LogTags.SDK, "CNAuthFailControl::load :all->" + all_str);
            try {
                if (!TextUtils.isEmpty(all_str)) {
                    JSONObject all = new JSONObject(all_str);
                    JSONObject user = all.optJSONObject(userid);
                    LogUtil.d(LogTags.SDK, "CNAuthFailControl::load :user->" + (user == null ? "empty!" :
                            user.toString()));

                    if (user != null) {
                        failure_times = user.optInt("failure_times", -1);
                        frozen_time = user.optLong("frozen_time", -1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.d(LogTags.SDK, e);
            }
            return this;
        }

        /**
         * Does a read-modify-write of the whole map so other users' entries survive. new
         * JSONObject("") throws, so an empty or corrupt stored string falls into the catch and
         * starts a fresh map.
         */
        public boolean save(Context context) {
            if (context == null || TextUtils.isEmpty(userid)) {
                String format = "CNProtect::saveData Error! context-> %s, userid-> %s";
                String result = String.format(format, context, userid);
                LogUtil.e(LogTags.SDK, result);
                return false;
            }

            WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
            String all_str = spHelper.getString("sp_key_real_name_failure_control", "");

            // Update this data
            JSONObject all;
            JSONObject user;
            try {
                all = new JSONObject(all_str);
                user = all.optJSONObject(userid);
                if (user == null) {
                    user = new JSONObject();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                all = new JSONObject();
                user = new JSONObject();
            }
            LogUtil.d(LogTags.SDK,
                    "CNAuthFailControl::save before:\n" +
                            "all->" + all.toString() + "\n" +
                            "user->" + user.toString()
            );
            try {
                user.put("failure_times", failure_times);
                user.put("frozen_time", frozen_time);
                // Replaces this user's entry, adding it if absent.
                all.put(userid, user);
                all_str = all.toString();
                LogUtil.d(LogTags.SDK,
                        "CNAuthFailControl::save after:\n" +
                                "all->" + all.toString() + "\n" +
                                "user->" + user.toString()
                );
                // The result reflects whether the preference write succeeded.
                return spHelper.saveString("sp_key_real_name_failure_control", all_str);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
