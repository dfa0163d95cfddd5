/*
 * Sends three account HTTP requests: the deletion status query, the deletion revocation and the
 * real-name identity check. Each method fills an ordered parameter map, builds an HttpTask for its
 * endpoint and starts it, passing an anonymous CallbackWrapper around the caller's callback. The
 * wrapper casts success and error payloads to WAResult. It forwards errors with the payload
 * dropped and cancels unchanged, and it leaves each request to decide what success data reaches
 * the caller. queryDeletionApply and checkIdentity send the session token, while the revocation
 * request sends only the user ID.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 账号删除相关的 HTTP 接口调用
 */
public abstract class AccountHttpApi {

    /**
     * 请求 delete_apply 接口
     *
     * @param waId     用户 ID
     * @param callback 回调, success 时返回 {@link WADeleteResult}
     */
    public static void queryDeletionApply(String waId, final WACallback callback) {
        final WASdkLogin sdkLogin = WASdkLogin.getInstance();
        // LinkedHashMap keeps insertion order, so the parameters reach HttpTask.getRequestParams
        // in the order they are put here.
        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The token comes from the live session, while userId is whatever the caller passes;
        // AccountDeletionManager passes the session's own user ID.
        params.put("ghwToken", sdkLogin.getLoginSession().getToken());
        params.put("userId", waId);

        new HttpTask(
                "/v1/game/user/delete_apply.do",
                HttpTask.getRequestParams(params),
                new CallbackWrapper(callback) {

                    @Override
                    protected void dispatchSuccess(int code, String message, WAResult result) {
                        // The data is cast straight to JSONObject; optString returns an empty
                        // string for a missing key, so a response without apply_date still yields
                        // a WADeleteResult.
                        JSONObject data = (JSONObject) result.getData();
                        String applyDate = data.optString("apply_date");
                        String deleteDate = data.optString("delete_date");
                        if (callback != null) {
                            callback.onSuccess(code, message, new WADeleteResult(applyDate, deleteDate));
                        }
                    }

                }
        ).execute();
    }

    /**
     * 撤销账号删除申请
     *
     * @param waId     用户 ID
     * @param callback 回调
     */
    public static void cancelAccountDeletion(String waId, final WACallback callback) {
        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Only the user ID is sent; no token is added to this request.
        params.put("userId", waId);

        new HttpTask(
                "/v1/game/user/delete_revocation.do",
                HttpTask.getRequestParams(params),
                new CallbackWrapper(callback) {

                    @Override
                    protected void dispatchSuccess(int code, String message, WAResult result) {
                        if (callback != null) {
                            // On success the raw WAResult is passed through as data, whereas
                            // queryDeletionApply converts it into a WADeleteResult.
                            callback.onSuccess(code, message, result);
                        }
                    }

                }
        ).execute();
    }

    /**
     * CN 实名身份校验。
     *
     * <p>请求参数: ghwToken / userId / realName / idCard。
     *
     * @param realName  用户输入真实姓名
     * @param idCard    用户输入身份证号
     * @param callback  回调; success → {@code callback.onSuccess}, error → {@code onError}
     */
    public static void checkIdentity(String realName, String idCard, final WACallback callback) {
        final WASdkLogin sdkLogin = WASdkLogin.getInstance();
        final WALoginSession session = sdkLogin.getLoginSession();
        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Token and user ID both come from the current session, so the check applies to the
        // logged-in account; only the name and ID number come from the caller.
        params.put("ghwToken", session.getToken());
        params.put("userId", session.getUserId());
        params.put("realName", realName);
        params.put("idCard", idCard);

        new HttpTask(
                "/v1/game/user/identity_check.do",
                HttpTask.getRequestParams(params),
                new CallbackWrapper(callback) {

                    @Override
                    protected void dispatchSuccess(int code, String message, WAResult result) {
                        if (callback != null) {
                            callback.onSuccess(code, message, result);
                        }
                    }

                }
        ).execute();
    }

    /**
     * 调用层回调包装: 将业务层的 onSuccess 结果分发给真实回调
     */
    public abstract static class CallbackWrapper implements WACallback {

        /**
         * The caller's callback; it may be null, and every forwarding path checks for that.
         */
        private final WACallback callback;

        protected CallbackWrapper(WACallback callback) {
            this.callback = callback;
        }

        /**
         * HTTP 成功: 由子类把业务 result 解析后分发给真实回调
         */
        protected abstract void dispatchSuccess(int code, String message, WAResult result);

        @Override
        public void onSuccess(int code, String message, Object data) {
            // The success payload is cast to WAResult before the subclass sees it.
            dispatchSuccess(code, message, (WAResult) data);
        }

        @Override
        public void onError(int code, String message, Object data, Throwable e) {
            // Errors go through the overridable dispatchError; none of the three requests here
            // overrides it, so the default below applies.
            dispatchError(code, message, (WAResult) data, e);
        }

        /**
         * 默认错误处理: 透传原始 error code / message (payload 置 null, cause 透传)。
         */
        protected void dispatchError(int code, String message, WAResult result, Throwable e) {
            // The payload is replaced by null, so callers get the code, the message and the cause
            // but never the WAResult.
            if (callback != null) {
                callback.onError(code, message, null, e);
            }
        }

        @Override
        public void onCancel() {
            // Cancel carries no data and is forwarded unchanged.
            if (callback != null) {
                callback.onCancel();
            }
        }

    }
}
