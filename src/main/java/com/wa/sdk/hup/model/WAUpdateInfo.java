/*
 * Result object for a hot-update check, adding to WAResult's fields whether a patch exists,
 * whether it is forced, and the patch's checksum, identifiers, module and download location.
 * WAHupProxy.checkUpdate(callback) delivers it to the caller and startUpdate takes one back, so a
 * caller can inspect it before updating. All fields are plain get/set values with no validation.
 */
package com.wa.sdk.hup.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 热更新信息
 */
public class WAUpdateInfo extends WAResult {

    /**
     * 是否有更新 true表示有更新 false表示无热更新，后续变量不用看。
     */
    private boolean hasUpdate = false;

    /**
     * 是否强制更新：true表示强制更新，false则不强制更新
     */
    private boolean forceUpdate = false;

    /**
     * 更新文件的MD5值
     */
    private String md5;

    /**
     * 补丁包ID
     */
    private int patchId;

    /**
     * 补丁包版本
     */
    private int patchVersion;

    /**
     * 该补丁所属模块Id
     */
    private String moduleId;

    /**
     * 下载地址
     */
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * Until setPatchId or setPatchVersion is called, both numeric getters return 0, while the
     * String getters return null.
     */
    public int getPatchId() {
        return patchId;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setPatchId(int patchId) {
        this.patchId = patchId;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    @Override
    public String toString() {
        // Lists this class's fields, then appends WAResult's toString after the closing brace so
        // the inherited fields appear in the same line.
        return "GhwSdkUpdateInfo{" +
                "hasUpdate=" + hasUpdate +
                ", forceUpdate=" + forceUpdate +
                ", md5='" + md5 + '\'' +
                ", patchId=" + patchId +
                ", patchVersion=" + patchVersion +
                ", moduleId='" + moduleId + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                "} " + super.toString();
    }
}
