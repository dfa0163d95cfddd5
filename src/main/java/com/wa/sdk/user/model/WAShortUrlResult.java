/*
 * Result of a short-link request: the character ID the link was made for, the short URL, the user
 * ID and an extra info string, on top of the WAResult code and message. It is Parcelable through
 * CREATOR. writeToParcel puts the four strings first and code and message last, and the Parcel
 * constructor reads them in that order. Both sides use the inherited code and message fields
 * directly rather than setters.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * 获取短连接结果.
 */
public class WAShortUrlResult extends WAResult implements Parcelable {

    /**
     * 生成到的角色ID.
     */
    private String characterId;
    /**
     * 短连接.
     */
    private String shortUrl;
    /**
     * 用户ID.
     */
    private String uid;
    /**
     * shortUrl 额外存在的参数.
     */
    private String info;

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays.
     */
    public static final Creator<WAShortUrlResult> CREATOR = new Creator<WAShortUrlResult>() {
        @Override
        public WAShortUrlResult createFromParcel(Parcel in) {
            return new WAShortUrlResult(in);
        }

        @Override
        public WAShortUrlResult[] newArray(int size) {
            return new WAShortUrlResult[size];
        }
    };

    public WAShortUrlResult() {

    }
    public WAShortUrlResult(int code, String message){
        super(code,message);
    }
    /**
     * Sets only the four link fields; code and message keep WAResult's defaults.
     */
    public WAShortUrlResult(String characterId, String shortUrl, String uid, String info) {
        this.characterId = characterId;
        this.shortUrl = shortUrl;
        this.uid = uid;
        this.info = info;
    }
    /**
     * Reads characterId, shortUrl, uid, info, code and message in the order writeToParcel writes
     * them; reordering either side swaps values between fields.
     */
    protected WAShortUrlResult(Parcel in) {
        characterId = in.readString();
        shortUrl = in.readString();
        uid = in.readString();
        info = in.readString();
        // Assigns the inherited fields directly, so WAResult's code and message must stay visible
        // to this subclass.
        code = in.readInt();
        message = in.readString();
    }

    /**
     * Mirrors the constructor order: four strings, then code, then message. The inherited data
     * field, which toString prints, is not part of the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(characterId);
        dest.writeString(shortUrl);
        dest.writeString(uid);
        dest.writeString(info);
        dest.writeInt(code);
        dest.writeString(message);
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 生成到的角色ID.
     *
     * @return 生成到的角色ID
     */
    public String getCharacterId() {
        return characterId;
    }
    /**
     * 短连接.
     *
     * @return 短连接
     */
    public String getShortUrl() {
        return shortUrl;
    }
    /**
     * 用户ID.
     *
     * @return 用户ID
     */
    public String getUid() {
        return uid;
    }

    public String getInfo() {
        return info;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Builds the text from the inherited code, message and data fields itself rather than
        // appending WAResult's toString.
        return "WAShortUrlResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", characterId='" + characterId + '\'' +
                ", shortUrl='" + shortUrl + '\'' +
                ", uid='" + uid + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
