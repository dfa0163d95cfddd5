/*
 * Holds one ranking entry (id, nickname, score, phone, rank position, avatar, source text and a
 * played-this-game flag) and carries it across Android Parcels. WARankResult keeps these both in
 * its list and as the caller's own entry.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WARankObject implements Parcelable {
    /**
     * Defaults are null strings, zero score and rank, and a false flag; a no-arg instance parcels
     * these values as they are.
     */
    private String id = null;
    private String nick = null;
    private int  score = 0;
    private String phone = null;
    private int rank   = 0;
    
    private String avatar = null;
    private String src = null;

    private boolean isPlayedThisGame = false;
    
    public WARankObject() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wire order is string, string, int, string, int, string, string, int; the Parcel constructor
     * must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(nick);
        parcel.writeInt(score);
        parcel.writeString(phone);
        parcel.writeInt(rank);
        parcel.writeString(avatar);
        parcel.writeString(src);
        // The flag travels as 1 or 0.
        parcel.writeInt(isPlayedThisGame ? 1 : 0);

    }

    /**
     * Public, so besides CREATOR a caller can build an entry straight from a Parcel, provided its
     * read position is at the start of such a record. Reads mirror writeToParcel one for one.
     */
    public WARankObject(Parcel parcel) {
        id = parcel.readString();
        nick = parcel.readString();
        score = parcel.readInt();
        phone = parcel.readString();
        rank = parcel.readInt();
        avatar = parcel.readString();
        src = parcel.readString();
        // Only 1 maps to true; any other int reads as false.
        isPlayedThisGame = parcel.readInt() == 1;

    }

    /**
     * Parcel finds this by its name; newArray returns an array of nulls.
     */
    public static final Creator<WARankObject> CREATOR = new Creator<WARankObject>() {
        public WARankObject createFromParcel(Parcel source) {
            return new WARankObject(source);
        }

        public WARankObject[] newArray(int size) {
            return new WARankObject[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public boolean getIsPlayedThisGame() {
        return isPlayedThisGame;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public String getSrc() {
        return src;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPlayedThisGame(boolean isPlayedThisGame) {
        this.isPlayedThisGame = isPlayedThisGame;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
