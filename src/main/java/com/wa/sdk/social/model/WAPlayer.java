package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds player info.
 */
public final class WAPlayer implements Parcelable {

    private String playerId;
    private String displayName;
    private String name;
    /**
     * Deprecated, but still written to and read from the parcel, so removing it changes the parcel
     * layout.
     */
    @Deprecated
    private String title;

    private WAPlayerLevelInfo levelInfo;

    /**
     * Each image is kept as a Uri and as a deprecated String url in separate fields. Nothing in
     * this class keeps the two in step, so setting one leaves the other unchanged.
     */
    private Uri bannerImageLandScapeUri;
    @Deprecated
    private String bannerImageLandScapeUrl;

    private Uri bannerImagePortraitUri;
    @Deprecated
    private String bannerImagePortraitUrl;

    private Uri hiResImageUri;
    @Deprecated
    private String hiResImageUrl;

    private Uri  iconImageUri;
    @Deprecated
    private String iconImageUrl;

    /**
     * Milliseconds since the epoch, going by the getters. They stay 0 until set.
     */
    private long lastPlayedWithTimestamp;
    private long retrievedTimestamp;

    /**
     * These flags are set on their own and are never derived here from whether the matching Uri or
     * url is non-null.
     */
    private boolean hasHiResImage;
    private boolean hasIconImage;

    private String platform;

    /**
     * Leaves every field unset: strings, Uris, levelInfo and platform are null, timestamps are 0
     * and flags are false.
     */
    public WAPlayer() {
    }

    /**
     * Sets only platform; all other fields keep their defaults.
     */
    public WAPlayer(String platform) {
        this.platform = platform;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * moved in one method must change the same way in the other, or every later field is read from
     * the wrong position.
     */
    private WAPlayer(Parcel in) {
        this.playerId = in.readString();
        this.displayName = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        // The WAPlayerLevelInfo class loader is passed so its CREATOR can be resolved when the
        // nested object is rebuilt.
        this.levelInfo = in.readParcelable(WAPlayerLevelInfo.class.getClassLoader());
        this.bannerImageLandScapeUri = in.readParcelable(Uri.class.getClassLoader());
        this.bannerImageLandScapeUrl = in.readString();
        this.bannerImagePortraitUri = in.readParcelable(Uri.class.getClassLoader());
        this.bannerImagePortraitUrl = in.readString();
        this.hiResImageUri = in.readParcelable(Uri.class.getClassLoader());
        this.hiResImageUrl = in.readString();
        this.iconImageUri = in.readParcelable(Uri.class.getClassLoader());
        this.iconImageUrl = in.readString();
        this.lastPlayedWithTimestamp = in.readLong();
        this.retrievedTimestamp = in.readLong();
        // Booleans travel as ints written as 1 or 0. Any value other than 1 reads back as false.
        this.hasHiResImage = in.readInt() == 1;
        this.hasIconImage = in.readInt() == 1;
        this.platform = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.playerId);
        dest.writeString(this.displayName);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeParcelable(this.levelInfo, flags);
        dest.writeParcelable(this.bannerImageLandScapeUri, flags);
        dest.writeString(this.bannerImageLandScapeUrl);
        dest.writeParcelable(this.bannerImagePortraitUri, flags);
        dest.writeString(this.bannerImagePortraitUrl);
        dest.writeParcelable(this.hiResImageUri, flags);
        dest.writeString(this.hiResImageUrl);
        dest.writeParcelable(this.iconImageUri, flags);
        dest.writeString(this.iconImageUrl);
        dest.writeLong(this.lastPlayedWithTimestamp);
        dest.writeLong(this.retrievedTimestamp);
        dest.writeInt(this.hasHiResImage ? 1 : 0);
        dest.writeInt(this.hasIconImage ? 1 : 0);
        dest.writeString(this.platform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs a public static final field named exactly CREATOR to rebuild instances.
     */
    public static final Creator<WAPlayer> CREATOR = new Creator<WAPlayer>() {
        public WAPlayer createFromParcel(Parcel source) {
            return new WAPlayer(source);
        }

        public WAPlayer[] newArray(int size) {
            return new WAPlayer[size];
        }
    };

    /**
     *
     * @return
     * The URI of the banner image for the player in landscape format. Returns null if not set.
     */
    public Uri getBannerImageLandScapeUri() {
        return bannerImageLandScapeUri;
    }

    /**
     *
     * @return
     * The url of the banner image for the player in landscape format.
     * @deprecated This is a direct url to the image
     */
    @Deprecated
    public String getBannerImageLandScapeUrl() {
        return bannerImageLandScapeUrl;
    }

    /**
     *
     * @return
     * The URI of the banner image for the player in portrait format. Returns null if not set.
     */
    public Uri getBannerImagePortraitUri() {
        return bannerImagePortraitUri;
    }

    /**
     *
     * @return
     * The url of the banner image for the player in portrait format.
     * @deprecated This is a direct url to the image
     */
    @Deprecated
    public String getBannerImagePortraitUrl() {
        return bannerImagePortraitUrl;
    }

    /**
     * @return
     * The player's publicly visible display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     *
     * @return
     * The URI of the player's hi-res profile image. Returns null if not set.
     */
    public Uri getHiResImageUri() {
        return hiResImageUri;
    }

    /**
     *
     * @return
     * The url of the player's hi-res profile image.
     * @deprecated This is a direct url to the image
     */
    @Deprecated
    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    /**
     *
     * @return
     * The URI of the player's profile icon image.
     * It is recommended to use this Uri instead of the deprecated <code>#getIconImageUrl</code>.
     */
    public Uri getIconImageUri() {
        return iconImageUri;
    }

    /**
     *
     * @return
     * The url of the player's profile icon image.
     * @deprecated This is a direct url to the image
     */
    @Deprecated
    public String getIconImageUrl() {
        return iconImageUrl;
    }


    /**
     *
     * @return
     * The timestamp (in millis since Epoch, UTC) of when this player was last played with.
     */
    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }

    /**
     *
     * @return
     * Level information for the player.
     */
    public WAPlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    /**
     *
     * @return
     * The player's full name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get Platform
     * @return {@link #platform}
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * @return The player's playerId.
     */
    public String getPlayerId() {
        return playerId;
    }

    /**
     *
     * @return
     * The timestamp (in millis since Epoch, UTC) of when this player was last updated from the server.
     */
    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }


    public String getTitle() {
        return title;
    }

    /**
     *
     * @return
     * Returns true if there is a hi-res image url for this player.
     */
    public boolean isHasHiResImage() {
        return hasHiResImage;
    }

    /**
     *
     * @return
     * Returns true if there is an icon image url for this player.
     */
    public boolean isHasIconImage() {
        return hasIconImage;
    }

    public void setBannerImageLandScapeUri(Uri bannerImageLandScapeUri) {
        this.bannerImageLandScapeUri = bannerImageLandScapeUri;
    }

    @Deprecated
    public void setBannerImageLandScapeUrl(String bannerImageLandScapeUrl) {
        this.bannerImageLandScapeUrl = bannerImageLandScapeUrl;
    }

    public void setBannerImagePortraitUri(Uri bannerImagePortraitUri) {
        this.bannerImagePortraitUri = bannerImagePortraitUri;
    }

    @Deprecated
    public void setBannerImagePortraitUrl(String bannerImagePortraitUrl) {
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHasHiResImage(boolean hasHiResImage) {
        this.hasHiResImage = hasHiResImage;
    }

    public void setHasIconImage(boolean hasIconImage) {
        this.hasIconImage = hasIconImage;
    }

    public void setHiResImageUri(Uri hiResImageUri) {
        this.hiResImageUri = hiResImageUri;
    }

    @Deprecated
    public void setHiResImageUrl(String hiResImageUrl) {
        this.hiResImageUrl = hiResImageUrl;
    }

    public void setIconImageUri(Uri iconImageUri) {
        this.iconImageUri = iconImageUri;
    }

    @Deprecated
    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setLastPlayedWithTimestamp(long lastPlayedWithTimestamp) {
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public void setLevelInfo(WAPlayerLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Every field is listed, and unset ones print as "null" or 0.
        return "WAPlayer{" +
                "playerId='" + playerId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", levelInfo=" + levelInfo +
                ", bannerImageLandScapeUri=" + bannerImageLandScapeUri +
                ", bannerImageLandScapeUrl='" + bannerImageLandScapeUrl + '\'' +
                ", bannerImagePortraitUri=" + bannerImagePortraitUri +
                ", bannerImagePortraitUrl='" + bannerImagePortraitUrl + '\'' +
                ", hiResImageUri=" + hiResImageUri +
                ", hiResImageUrl='" + hiResImageUrl + '\'' +
                ", iconImageUri=" + iconImageUri +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", lastPlayedWithTimestamp=" + lastPlayedWithTimestamp +
                ", retrievedTimestamp=" + retrievedTimestamp +
                ", hasHiResImage=" + hasHiResImage +
                ", hasIconImage=" + hasIconImage +
                ", platform='" + platform + '\'' +
                '}';
    }
}
