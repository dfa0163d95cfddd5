/*
 * Carries the outcome of binding a third-party platform account on top of the WAResult code and
 * message. It holds the platform, its access token, the platform user ID and the mobile number and
 * email tied to it. Each value is a plain string set and read through its own setter and getter,
 * with no checks between them.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 绑定结果.
 */
public class WABindResult extends WAResult {

    /**
     * All five fields start as null and stay null until their setters run. Nothing here validates
     * them or requires any of them.
     */
    private String platform;
    private String accessToken;
    private String platformUserId;
    private String mobile;
    private String email;

    /**
     * 三方平台.
     *
     * @return 三方平台
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * 三方平台Token.
     *
     * @return 三方平台Token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 三方平台用户ID.
     *
     * @return 三方平台用户ID
     */
    public String getPlatformUserId() {
        return platformUserId;
    }

    /**
     * 三方平台绑定的手机号.
     *
     * @return 三方平台绑定的手机号
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * 三方平台绑定的邮箱.
     *
     * @return 三方平台绑定的邮箱
     */
    public String getEmail() {
        return email;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Prints every field, the access token included, then appends WAResult's own text.
        return "WABindResult{" +
                "platform='" + platform + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                "} " + super.toString();
    }
}
