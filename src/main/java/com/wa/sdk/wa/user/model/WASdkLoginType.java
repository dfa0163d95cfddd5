/*
 * A parcelable description of one login option: a platform string, a logo URL and an official
 * flag. The object is written to a Parcel field by field and rebuilt through CREATOR, so the write
 * order in writeToParcel and the read order in the private Parcel constructor form a single
 * contract. The setters and the public constructors fill the same three fields the parcel carries.
 */
package com.wa.sdk.wa.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASdkLoginType implements Parcelable {

    private String platform;
    private String logoUrl;
    private boolean isOfficial;

    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays
     * when unparcelling a list of them.
     */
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
        dest.writeString(this.platform);
        dest.writeString(this.logoUrl);
        // The flag travels as an int: true is written as 1, and any other value read back becomes
        // false.
        dest.writeInt(this.isOfficial ? 1 : 0);
    }

    public WASdkLoginType() {
    }

    /**
     * isOfficial keeps its default of false until setOfficial is called.
     */
    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    private WASdkLoginType(Parcel in) {
        // Read order must match writeToParcel exactly: platform, logoUrl, then isOfficial. Adding
        // a field means adding it at the same position in both.
        this.platform = in.readString();
        this.logoUrl = in.readString();
        this.isOfficial = in.readInt() == 1;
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
        // Only platform and logoUrl are printed; isOfficial does not appear in the output.
        return "WASdkLoginType{" +
                "platform='" + platform + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }
}
