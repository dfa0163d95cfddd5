/*
 * Builds the ordered country list for a dialing-code picker. Every country is first read from a
 * bundled JSON asset. The user's country and any server-configured mobile countries are then
 * pulled out, filled with the asset's name and dial code, and placed at the front. The remaining
 * asset countries follow in their original order.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.CountryInfo;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntlDialingCodeUtils {
    /**
     * 初始化列表数据
     *
     * @param context 上下文
     * @return 返回国家数据
     */
    public static List<CountryInfo> initDialingCodeData(Context context) {
        // If reading or parsing the asset fails, whatever was parsed so far is returned without
        // the reordering below.
        ArrayList<CountryInfo> localCountryList = new ArrayList<>();
        // 先从本地json中加载数据
        try {
            String jsonResult = WAUtil.loadDataFromAsset(context, "data/IntlDialingCode.json");
            JSONArray jsonArray = new JSONArray(jsonResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                String countryName = jObj.optString("name");
                String countryCode = jObj.optString("iso2");
                String dialCode = jObj.optString("dialCode");
                CountryInfo countryInfo = new CountryInfo(countryName, countryCode, dialCode);
                localCountryList.add(countryInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LogTags.SDK, "国家区号JSON解析异常：" + e.getMessage());
            return localCountryList;
        }
        // 过滤后台配置的国家
        String userCountry = WAUtil.getUserCountry(context);
        String mobileCountryStr = WASdkOnlineParameter.getInstance().getClientParameter().getMobileCountry();
        // 手机号所属可选国家由接口确定
        String[] mobileCountry;
        if (TextUtils.isEmpty(mobileCountryStr)) {
            mobileCountry = new String[0];
        } else {
            // Entries are not trimmed, so "us, cn" yields " cn", which matches no asset code and
            // is later dropped.
            mobileCountry = mobileCountryStr.split(",");
        }
        LogUtil.v(LogTags.SDK, "用户国家：" + userCountry + ",后台配置：" + mobileCountryStr);
        // 同时，用户国家也被追加入可选国家
        ArrayList<CountryInfo> remoteList = new ArrayList<>();
        if (!TextUtils.isEmpty(userCountry)) {
            // The user's country goes first so it heads the final list.
            remoteList.add(new CountryInfo("", userCountry, ""));
        }
        if (mobileCountry.length > 0) {
            for (String countryCode : mobileCountry) {
                // Only skips repeats of the user's country. A code listed twice in the config
                // stays twice, but the break below fills only the first copy, so the empty second
                // copy is removed later.
                if (!countryCode.equals(userCountry)) {
                    remoteList.add(new CountryInfo("", countryCode, ""));

                }
            }
        }
        List<CountryInfo> resultList = new ArrayList<>();
        // 从本地服务筛选后台可用国家
        for (CountryInfo local : localCountryList) {
            boolean hasAdd = false;
            for (int i = 0; i < remoteList.size(); i++) {
                CountryInfo remote = remoteList.get(i);
                // Only the remote code is lowercased, so "US" becomes "us" and is compared with
                // the asset's iso2 value as stored.
                if (local.getCountryCode().equals(remote.getCountryCode().toLowerCase(Locale.ROOT))) {
                    hasAdd = true;
                    // The matched asset entry is not added to resultList, so the country is moved
                    // to the front rather than shown twice.
                    remote.setName(local.getName());
                    remote.setDialCode(local.getDialCode());
                    break;
                }
            }
            if (!hasAdd) {
                resultList.add(local);
            }
        }
        //筛掉本地服务没有国家名称的国家
        ArrayList<CountryInfo> removeList = new ArrayList<>();
        // Remote codes that matched no asset entry still have an empty name and are dropped here.
        for (CountryInfo country : remoteList) {
            if (TextUtils.isEmpty(country.getName())) {
                removeList.add(country);
            }
        }
        remoteList.removeAll(removeList);
        // Inserting at index 0 keeps the remote order: user country first, then the config order.
        resultList.addAll(0, remoteList);
        return resultList;
    }

    public static int getFlagResId(Context context, String code) {
        // code must be non-null. For example, "US" looks up the drawable named "wa_flag_us".
        String flagName = "wa_flag_" + code.toLowerCase(Locale.ROOT);
        return WAUtil.getIdentifier(context, flagName, "drawable");
    }
}
