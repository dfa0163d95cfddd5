/*
 * Holds a user's profile as plain fields: ID, name, picture, platform, phone, group and platform
 * user ID, plus friend, invited and played-this-game flags with a last-invited time. It is
 * Parcelable: writeToParcel writes the fields in one fixed order, and the private Parcel
 * constructor, called by CREATOR, reads them back the same way. Booleans travel as the ints 1 or
 * 0. The fields have package access, so classes in the same package can read or set them without
 * the getters and setters.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息.
 */
public class WAUser implements Parcelable {

    /**
     * 用户ID.
     */
    String id;
    /**
     * 用户名称.
     */
    String name;
    /**
     * 头像.
     */
    String picture;
    /**
     * 第三方平台.
     */
    String platform;
    /**
     * 是否是朋友.
     */
    boolean isFriend;
    /**
     * 手机.
     */
    String phone;
    /**
     * 是否邀请过.
     */
    boolean isInvited;
    /**
     * 最后邀请的时间.
     */
    long lastInvitedTime;
    /**
     * 是否玩过该游戏.
     */
    boolean isPlayedThisGame;
    /**
     * 分组.
     */
    String group;

    /**
     * 平台用户Id.
     */
    String ghwUserId;

    /**
     * Leaves every string null, every flag false and lastInvitedTime at 0.
     */
    public WAUser() {

    }

    /**
     * Sets only the platform; every other field keeps its default until set.
     */
    public WAUser(String platform) {
        this.platform = platform;
    }

    /**
     * Reads id, name, picture, platform, isFriend, phone, isInvited, lastInvitedTime,
     * isPlayedThisGame, group and ghwUserId in the order writeToParcel writes them. A field added
     * to one side must go at the same place on the other.
     */
    private WAUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        picture = in.readString();
        platform = in.readString();
        // Only 1 becomes true, matching the 1 or 0 that writeToParcel writes; isInvited and
        // isPlayedThisGame follow the same rule.
        isFriend = in.readInt() == 1;
        phone = in.readString();
        isInvited = in.readInt() == 1;
        // Read as a long to match writeLong. Reading any other width would shift isPlayedThisGame,
        // group and ghwUserId.
        lastInvitedTime = in.readLong();
        isPlayedThisGame = in.readInt() == 1;
        group = in.readString();
        ghwUserId = in.readString();
    }

    /**
     * Write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeString(this.platform);
        dest.writeInt(this.isFriend ? 1 : 0);
        dest.writeString(this.phone);
        dest.writeInt(this.isInvited ? 1 : 0);
        // Copied as a raw long; this class fixes no unit for it.
        dest.writeLong(this.lastInvitedTime);
        dest.writeInt(this.isPlayedThisGame ? 1 : 0);
        dest.writeString(this.group);
        dest.writeString(this.ghwUserId);
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild WAUser objects from a Parcel through the private constructor and
     * allocate typed arrays.
     */
    public static final Creator<WAUser> CREATOR = new Creator<WAUser>() {
        @Override
        public WAUser createFromParcel(Parcel in) {
            return new WAUser(in);
        }

        @Override
        public WAUser[] newArray(int size) {
            return new WAUser[size];
        }
    };

    /**
     * 用户ID.
     *
     * @return 用户ID
     */
    public String getId() {
        return id;
    }

    /**
     * 用户名称.
     *
     * @return 用户名称
     */
    public String getName() {
        return name;
    }

    /**
     * 用户头像.
     *
     * @return 用户头像
     */
    public String getPicture() {
        return picture;
    }

    /**
     * 第三方平台.
     *
     * @return 第三方平台
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * 是否是朋友.
     *
     * @return 是否是朋友
     */
    public boolean isFriend() {
        return isFriend;
    }

    /**
     * 绑定的手机.
     *
     * @return 绑定的手机号
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 是否邀请过.
     *
     * @return 是否邀请过
     */
    public boolean isInvited() {
        return isInvited;
    }

    /**
     * 最后邀请的时间.
     *
     * @return 最后邀请的时间
     */
    public long getLastInvitedTime() {
        return lastInvitedTime;
    }

    /**
     * 是否玩过该游戏.
     *
     * @return 是否玩过该游戏
     */
    public boolean isPlayedThisGame() {
        return isPlayedThisGame;
    }

    /**
     * 分组.
     *
     * @return 分组
     */
    public String getGroup() {
        return group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    public void setLastInvitedTime(long lastInvitedTime) {
        // Stores the raw long with no range check; 0 is also what a new object holds.
        this.lastInvitedTime = lastInvitedTime;
    }

    public void setPlayedThisGame(boolean playedThisGame) {
        isPlayedThisGame = playedThisGame;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * 平台用户Id.
     *
     * @return 平台用户Id
     */
    public String getGhwUserId() {
        return ghwUserId;
    }

    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }

    @Override
    public String toString() {
        // Prints only id, name, picture, platform and ghwUserId. Phone, group, the three flags and
        // lastInvitedTime are left out.
        return "WAUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", platform='" + platform + '\'' +
                ", ghwUserId='" + ghwUserId + '\'' +
                '}';
    }
}
