/*
 * A mutable record of one bound account. Platform and platform user ID have setters, while mobile
 * and email are filled only by the constructor that copies a WABindResult.
 */
package com.wa.sdk.user.model;

/**
 * An account bound to the logged-in user: its platform and the user id there.
 */
public class WAAccount {

    private String platform;
    private String platformUserId;
    private String mobile;
    private String email;

    public WAAccount() {
    }

    /**
     * Copies the four values the bind result holds at this moment, so later changes to that result
     * do not reach this account. The no-argument constructor leaves all four null.
     */
    public WAAccount(WABindResult bindResult) {
        platform = bindResult.getPlatform();
        platformUserId = bindResult.getPlatformUserId();
        mobile = bindResult.getMobile();
        email = bindResult.getEmail();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
