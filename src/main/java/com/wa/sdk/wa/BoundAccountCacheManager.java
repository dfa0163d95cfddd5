/*
 * Keeps the login session's list of bound accounts in step with the server or with data the caller
 * supplies. refreshBoundAccounts does nothing when the online client parameter disables binding.
 * Otherwise it queries the server, saves the returned accounts on success and re-queries on
 * failure, with a retry count held on the instance. The two cache methods write straight into the
 * session. A non-empty map or list is saved, and null or empty resets the stored bound accounts.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已关联账号缓存管理
 */
public class BoundAccountCacheManager {

    public void refreshBoundAccounts(){
        // A value of 0 turns binding off, so no query is made and the cache is left untouched.
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) {
            return;
        }
        WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult data) {
                LogUtil.d(LogTags.TAG,"WAAccountBindCacheManager-queryBoundAccount-onSuccess");
                // The returned list goes to saveBoundAccount as it is; unlike the cache methods
                // below, no null or empty check sends it to resetBoundAccount.
                List<WAAccount> list = data.getAccounts();
                WASdkLogin.getInstance().getLoginSession().saveBoundAccount(list);
                // Resetting after a success gives later refresh failures their full set of retries
                // again.
                retryCount = 0;
            }

            @Override
            public void onError(int code, String message, WAAccountResult data, Throwable e) {
                // Each failure re-queries until retryCount exceeds 3. The count is shared by every
                // refresh on this instance and starts again after a success.
                if (retryCount > 3) {
                    return;
                }
                refreshBoundAccounts();
                retryCount++;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only the map's values are kept, in the map's iteration order; the keys are dropped.
     */
    public void cacheBoundAccountMap(Map<?, WAAccount> map){
        if(map!=null && !map.isEmpty()){
            List<WAAccount> list = new ArrayList<>();
            for(WAAccount item:map.values()){
                list.add(item);
            }
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(list);
        }else{
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        }
    }

    public void cacheBoundAccountList(List<WAAccount> list){
        if(list!=null && !list.isEmpty()){
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(list);
        }else{
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        }
    }

    /**
     * 失败重试次数
     */
    private int retryCount = 0;
}
