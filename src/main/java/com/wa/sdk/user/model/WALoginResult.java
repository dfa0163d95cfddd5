/*
 * Login result that carries user identity, session tokens, third-party platform identity, binding
 * and guest flags, real-name and age status, account deletion state and three deprecated lock
 * values, on top of the WAResult code and message. It is Parcelable: writeToParcel flattens code,
 * message and every field in one fixed order. The private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Booleans cross the parcel as the ints 1 or 0, and
 * every other field is filled by setters after one of the two public constructors.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * 登录结果.
 */
public final class WALoginResult extends WAResult implements Parcelable {

    /**
     * 用户ID.
     */
    private String userId;
    /**
     * 用户登录后访问令牌.
     */
    private String token;
    /**
     * 第三方用户ID.
     */
    private String platformUserId;
    /**
     * 第三方登录TOKEN.
     */
    private String platformToken;
    /**
     * 登录平台.
     */
    private String platform;
    /**
     * 用户是否绑定手机.
     */
    private boolean isBindMobile;
    /**
     * 用户是否首次登录.
     */
    private boolean isFirstLogin;
    /**
     * Deprecated but still parceled and printed. userStatus defaults to 1, while loginRna and
     * paymentRna default to 0.
     */
    @Deprecated
    private int userStatus = 1;
    @Deprecated
    private int loginRna = 0;
    @Deprecated
    private int paymentRna = 0;
    /**
     * Stored and parceled as an opaque string; nothing in this class interprets it.
     */
    private String userFlag;
    private boolean isBindUser;
    /**
     * Starts at -1, like age and gameAddiction, so a status that was never set differs from 0.
     */
    private int userRealNameStatus = -1;
    /**
     * Kept as an int, unlike the boolean isBindUser, and parceled with writeInt unchanged;
     * isGuestAccount is handled the same way.
     */
    private int isBindAccount;
    private int isGuestAccount;
    private int age = -1;
    private int gameAddiction = -1;
    /**
     * Defaults to 0, which the getter's rule counts as not being in the deletion state.
     */
    private int applyDeleteStatus;
    /**
     * Kept as a raw string; this class never parses it.
     */
    private String deleteDate;


    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        public WALoginResult createFromParcel(Parcel source) {
            return new WALoginResult(source);
        }

        public WALoginResult[] newArray(int size) {
            return new WALoginResult[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, both tokens included, then appends WAResult's own text.
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", platformToken='" + platformToken + '\'' +
                ", platform='" + platform + '\'' +
                ", isBindMobile=" + isBindMobile +
                ", isFirstLogin=" + isFirstLogin +
                ", userFlag='" + userFlag + '\'' +
                ", isBindUser=" + isBindUser +

                ", isBindAccount=" + isBindAccount +
                ", isGuestAccount=" + isGuestAccount +
                ", userStatus=" + userStatus +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                ", gameAddiction=" + gameAddiction +
                ", applyDeleteStatus=" + applyDeleteStatus +
                ", deleteDate=" + deleteDate +
                '}' + super.toString();
    }

    /**
     * Leaves code and message at WAResult's defaults and every field here at its declared default.
     */
    public WALoginResult() {

    }

    /**
     * Sets only the five identity fields. Flags, statuses and deleteDate keep their declared
     * defaults, and code and message keep WAResult's.
     */
    public WALoginResult(String userId, String token, String platformUserId, String platformToken, String platform) {
        this.userId = userId;
        this.token = token;
        this.platformUserId = platformUserId;
        this.platformToken = platformToken;
        this.platform = platform;
    }

    /**
     * Reads in exactly the order writeToParcel writes: code, message, five strings, two flag ints,
     * three deprecated ints, userFlag, isBindUser, six status ints, then deleteDate. A field added
     * or moved must change both methods the same way, or every later value lands in the wrong
     * field.
     */
    private WALoginResult(Parcel source) {
        setCode(source.readInt());
        setMessage(source.readString());
        userId = source.readString();
        token = source.readString();
        platformUserId = source.readString();
        platformToken = source.readString();
        platform = source.readString();
        // Only 1 maps to true; writeToParcel writes only 1 or 0.
        isBindMobile = source.readInt() == 1;
        isFirstLogin = source.readInt() == 1;
        userStatus = source.readInt();
        loginRna = source.readInt();
        paymentRna = source.readInt();
        userFlag = source.readString();
        isBindUser = source.readInt() == 1;
        userRealNameStatus = source.readInt();
        isBindAccount = source.readInt();
        isGuestAccount = source.readInt();
        age = source.readInt();
        gameAddiction = source.readInt();
        applyDeleteStatus = source.readInt();
        deleteDate = source.readString();
    }

    /**
     * Code and message go first through the WAResult getters, so the constructor can restore them
     * with setCode and setMessage before the login fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(this.userId);
        dest.writeString(this.token);
        dest.writeString(this.platformUserId);
        dest.writeString(this.platformToken);
        dest.writeString(this.platform);
        // Booleans are written as 1 or 0 because the constructor restores them by comparing with
        // 1.
        dest.writeInt(this.isBindMobile ? 1 : 0);
        dest.writeInt(this.isFirstLogin ? 1 : 0);
        dest.writeInt(this.userStatus);
        dest.writeInt(this.loginRna);
        dest.writeInt(this.paymentRna);
        dest.writeString(this.userFlag);
        dest.writeInt(this.isBindUser ? 1 : 0);
        dest.writeInt(this.userRealNameStatus);
        dest.writeInt(this.isBindAccount);
        dest.writeInt(this.isGuestAccount);
        dest.writeInt(this.age);
        dest.writeInt(this.gameAddiction);
        dest.writeInt(this.applyDeleteStatus);
        dest.writeString(this.deleteDate);
    }


    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 用户ID.
     *
     * @return 用户ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 用户登录后访问令牌.
     *
     * @return 访问令牌
     */
    public String getToken() {
        return token;
    }

    /**
     * 第三方用户ID.
     *
     * @return 第三方用户ID
     */
    public String getPlatformUserId() {
        return platformUserId;
    }

    /**
     * 第三方登录TOKEN.
     *
     * @return 第三方登录TOKEN
     */
    public String getPlatformToken() {
        return platformToken;
    }

    /**
     * 登录的渠道类型.
     *
     * @return 渠道类型
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * 用户是否绑定手机.
     *
     * @return 是/否绑定手机
     */
    public boolean isBindMobile() {
        return isBindMobile;
    }

    /**
     * 是否是首次登录.
     *
     * @return 是/否首次登录
     */
    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setBindMobile(boolean bindMobile) {
        isBindMobile = bindMobile;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    /**
     * 用户帐号状态
     * @return 帐号状态
     */
    public int getUserStatus() {
        return userStatus;
    }

    /**
     * 登录处于锁定状态
     * @return 锁的剩余时间
     */
    public int getLoginRna() {
        return loginRna;
    }

    /**
     * 支付处于锁定状态
     * @return 锁的剩余时间
     */
    public int getPaymentRna() {
        return paymentRna;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    /**
     *
     * @return userFlag
     */
    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    /**
     * 是否绑定账号
     * @return 绑定账号，true：已绑定，false：未绑定
     */
    public boolean isBindUser() {
        return isBindUser;
    }

    public void setBindUser(boolean bindUser) {
        isBindUser = bindUser;
    }

    /**
     * 用户实名认证结果.
     * @return 认证结果
     */
    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    /**
     * 是否绑定游戏账号
     *
     * 1:已绑定  其他:未绑定
     * @return 绑定账号，1：已绑定，其他：未绑定
     */
    public int getIsBindAccount() {
        return isBindAccount;
    }
    public void setIsBindAccount(int isBindAccount) {
        this.isBindAccount = isBindAccount;
    }

    /**
     * 游客转正状态
     *
     * @return 游客转正状态
     */
    public int getIsGuestAccount() {
        return isGuestAccount;
    }

    public void setIsGuestAccount(int isGuestAccount) {
        this.isGuestAccount = isGuestAccount;
    }

    public int getAge() {
        return age;
    }

    public int getGameAddiction() {
        return gameAddiction;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGameAddiction(int gameAddiction) {
        this.gameAddiction = gameAddiction;
    }

    /**
     * 是否处于账号删除状态
     *
     * 1:处于账号删除状态  其他:未处于账号删除状态
     * @return 是否处于账号删除状态
     */
    public int getApplyDeleteStatus() {
        // Returns the raw int; under the rule above, 1 means the deletion state and, for example,
        // 0 or 2 mean it is not.
        return applyDeleteStatus;
    }

    public void setApplyDeleteStatus(int applyDeleteStatus) {
        this.applyDeleteStatus = applyDeleteStatus;
    }

    /**
     * 账号删除准备期结束时间
     *
     */
    public String getDeleteDate() {
        // Returns the string exactly as the setter or the parcel stored it, or null if neither
        // did.
        return deleteDate;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }
}
