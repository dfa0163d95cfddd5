/*
 * Result of a user-center request, carrying six strings on top of the WAResult code and message:
 * the user-center info, the third-party payment account and password, the app name, the server
 * name and a recharge center domain. It is Parcelable. writeToParcel writes code, message and the
 * six strings through their getters, and the protected Parcel constructor, used by CREATOR, reads
 * them back in that order through the setters.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * 获取用户中心信息结果.
 */
public class WAUserCenterResult extends WAResult implements Parcelable {

    /**
     *用户中心地址
     */
    private String userCenterInfo;
    /**
     *三方支付所需账号
     */
    private String userName;
    /**
     *三方支付所需密码
     */
    private String password;
    /**
     *应用名称
     */
    private String appName;
    /**
     *角色所属服务器名称
     */
    private String serverName;
    /**
     *充值中心域名
     */
    private String rechargeCenterDomain;

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<WAUserCenterResult> CREATOR = new Creator<WAUserCenterResult>() {
        @Override
        public WAUserCenterResult createFromParcel(Parcel in) {
            return new WAUserCenterResult(in);
        }

        @Override
        public WAUserCenterResult[] newArray(int size) {
            return new WAUserCenterResult[size];
        }
    };

    public WAUserCenterResult() {

    }
    /**
     * Sets only code and message; all six strings stay null.
     */
    public WAUserCenterResult(int code,String message){
        super(code,message);
    }
    /**
     * Sets only userCenterInfo, userName and password. appName, serverName and
     * rechargeCenterDomain stay null, and code and message keep WAResult's defaults.
     */
    public WAUserCenterResult(String userCenterInfo, String userName, String password) {
        this.userCenterInfo = userCenterInfo;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Reads code, message, userCenterInfo, userName, password, appName, serverName and
     * rechargeCenterDomain in the order writeToParcel uses. Swapping two lines on one side, such
     * as appName and serverName, swaps those two values after a round trip.
     */
    protected WAUserCenterResult(Parcel in) {
        this.setCode(in.readInt());
        this.setMessage(in.readString());
        this.setUserCenterInfo(in.readString());
        this.setUserName(in.readString());
        this.setPassword(in.readString());
        this.setAppName(in.readString());
        this.setServerName(in.readString());
        this.setRechargeCenterDomain(in.readString());

    }

    /**
     * Goes through the getters, so a subclass that overrides one changes what is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getCode());
        dest.writeString(this.getMessage());
        dest.writeString(this.getUserCenterInfo());
        dest.writeString(this.getUserName());
        dest.writeString(this.getPassword());
        dest.writeString(this.getAppName());
        dest.writeString(this.getServerName());
        dest.writeString(this.getRechargeCenterDomain());
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 用户中心信息.
     *
     * @return 用户中心信息
     */
    public String getUserCenterInfo() {
        return userCenterInfo;
    }
    /**
     * 三方支付所需账号.
     *
     * @return 三方支付所需账号.
     */
    public String getUserName() {
        return userName;
    }
    /**
     * 三方支付所需密码.
     *
     * @return 三方支付密码
     */
    public String getPassword() {
        return password;
    }

    public void setUserCenterInfo(String userCenterInfo) {
        this.userCenterInfo = userCenterInfo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRechargeCenterDomain() {
        return rechargeCenterDomain;
    }

    public void setRechargeCenterDomain(String rechargeCenterDomain) {
        this.rechargeCenterDomain = rechargeCenterDomain;
    }

    @Override
    public String toString() {
        // Prints every field, the password included, then appends WAResult's own text.
        return "WAUserCenterResult{" +
                "userCenterInfo='" + userCenterInfo + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", appName='" + appName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rechargeCenterDomain='" + rechargeCenterDomain + '\'' +
                '}' + super.toString();
    }
}
