package com.wa.sdk.wa.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASdkLoginType implements Parcelable {

    private String platform;
    private String logoUrl;
    private boolean isOfficial;

    public static final Creator<WASdkLoginType> CREATOR = new Creator<WASdkLoginType>() {
        @Override
        public WASdkLoginType createFromParcel(Parcel source) {
            return new WASdkLoginType(source);
        }

        @Override
        public WASdkLoginType[] newArray(int size) {
            return new WASdkLoginType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only platform and logoUrl are written; isOfficial is not, so a copy read back from a
        // Parcel always has isOfficial false.
        dest.writeString(this.platform);
        dest.writeString(this.logoUrl);
    }

    public WASdkLoginType() {
    }

    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    private WASdkLoginType(Parcel in) {
        // Read order must match writeToParcel exactly: platform first, then logoUrl. Adding a
        // field means adding it at the same position in both.
        this.platform = in.readString();
        this.logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "WASdkLoginType{" +
                "platform='" + platform + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }
}
