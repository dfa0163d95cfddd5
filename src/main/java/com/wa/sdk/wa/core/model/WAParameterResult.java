/*
 * Target object that Gson fills by field name from the "data" object of the parameter response. A
 * field the server leaves out stays at 0 for ints and null for strings, so each switch reads as
 * off until the server turns it on. Besides the getters, only the bind and unbind switches have
 * setters; they change only this object, and the next parameter load replaces it in
 * WASdkOnlineParameter.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The client parameters served by the WA server (the "data" of the parameter request). Switches are
 * ints as the server sends them: 0 is off.
 */
public class WAParameterResult extends WAResult {

    private int isOpenKefuV2;
    private int isOpenGameReview;
    /**
     * Null when the server does not send it, so callers must handle null, not just "".
     */
    private String kefuEntranceId;
    private String kefuGameReviewEntranceId;
    private int isOpenEventSend;
    private int isOpenAccountDelete;
    /**
     * A count rather than an on/off switch; 0 when not sent.
     */
    private int accountDeleteBufferDays;
    private int deletingAccountRemind;
    /**
     * Null when absent, like the other String fields.
     */
    private String deleteAccountProtocolURL;
    private int loginRna;
    private String mobileCountry;
    private int autoGuestLogin;
    private int enableBindAccount;
    private int enableUnbindAccount;
    private int enableChangeAccount;
    private int enableNewAccount;
    /**
     * Null when absent.
     */
    private String floatingUrl;

    public int getIsOpenKefuV2() {
        return isOpenKefuV2;
    }

    public int getIsOpenGameReview() {
        return isOpenGameReview;
    }

    public String getKefuEntranceId() {
        return kefuEntranceId;
    }

    public String getKefuGameReviewEntranceId() {
        return kefuGameReviewEntranceId;
    }

    public int getIsOpenEventSend() {
        return isOpenEventSend;
    }

    public int getIsOpenAccountDelete() {
        return isOpenAccountDelete;
    }

    public int getAccountDeleteBufferDays() {
        return accountDeleteBufferDays;
    }

    public int getDeletingAccountRemind() {
        return deletingAccountRemind;
    }

    public String getDeleteAccountProtocolURL() {
        return deleteAccountProtocolURL;
    }

    public int getLoginRna() {
        return loginRna;
    }

    public String getMobileCountry() {
        return mobileCountry;
    }

    public int getAutoGuestLogin() {
        return autoGuestLogin;
    }

    public String getFloatingUrl() {
        return floatingUrl;
    }

    public int getEnableBindAccount() {
        return enableBindAccount;
    }

    /**
     * Overrides the server value locally; the override lasts only until the next load installs a
     * new object.
     */
    public void setEnableBindAccount(int enableBindAccount) {
        this.enableBindAccount = enableBindAccount;
    }

    public int getEnableUnbindAccount() {
        return enableUnbindAccount;
    }

    public void setEnableUnbindAccount(int enableUnbindAccount) {
        this.enableUnbindAccount = enableUnbindAccount;
    }

    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    public int getEnableNewAccount() {
        return enableNewAccount;
    }
}
