/*
 * Carries a player's level progress (current and next WAPlayerLevel, total XP, last level-up time
 * and a max-level flag) and moves it across Android Parcels. writeToParcel and the private Parcel
 * constructor must handle the five fields in the same order, and CREATOR is what
 * Parcel.readParcelable uses to rebuild an instance, as WAPlayer does for its levelInfo field.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds level information for a {@link WAPlayer}.
 */
public final class WAPlayerLevelInfo implements Parcelable {

    private WAPlayerLevel currentLevel;
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    private WAPlayerLevel nextLevel;
    /**
     * Read through isMaxLevel() and written through setMaxLevel(); nothing ties it to nextLevel,
     * so a caller can set both.
     */
    private boolean isMaxLevel;

    public WAPlayerLevelInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format: level, long, long, level, int. writeParcelable records
     * each level's class name first, so a null currentLevel or nextLevel comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.currentLevel, flags);
        dest.writeLong(this.currentXpTotal);
        dest.writeLong(this.lastLevelUpTimestamp);
        dest.writeParcelable(this.nextLevel, flags);
        // Parcel has no plain boolean write here, so the flag travels as 1 or 0.
        dest.writeInt(this.isMaxLevel ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reordering one side alone shifts every later
     * read onto the wrong field. WAPlayerLevel's class loader lets readParcelable find
     * WAPlayerLevel.CREATOR.
     */
    private WAPlayerLevelInfo(Parcel in) {
        this.currentLevel = in.readParcelable(WAPlayerLevel.class.getClassLoader());
        this.currentXpTotal = in.readLong();
        this.lastLevelUpTimestamp = in.readLong();
        this.nextLevel = in.readParcelable(WAPlayerLevel.class.getClassLoader());
        // Only 1 maps to true; any other int reads as false.
        this.isMaxLevel = in.readInt() == 1;
    }

    /**
     * Must stay public, static, final and named CREATOR for Parcel to find it; newArray returns an
     * array of nulls.
     */
    public static final Creator<WAPlayerLevelInfo> CREATOR = new Creator<WAPlayerLevelInfo>() {
        public WAPlayerLevelInfo createFromParcel(Parcel source) {
            return new WAPlayerLevelInfo(source);
        }

        public WAPlayerLevelInfo[] newArray(int size) {
            return new WAPlayerLevelInfo[size];
        }
    };

    /**
     *
     * @return
     * Information on the player's current level.
     */
    public WAPlayerLevel getCurrentLevel() {
        return currentLevel;
    }

    /**
     *
     * @return
     * The player's total current XP.
     */
    public long getCurrentXpTotal() {
        return currentXpTotal;
    }

    /**
     *
     * @return
     * The timestamp (in millis since Epoch, UTC) of the last time a player leveled up.
     */
    public long getLastLevelUpTimestamp() {
        return lastLevelUpTimestamp;
    }

    /**
     *
     * @return
     * Information on the player's next level.
     */
    public WAPlayerLevel getNextLevel() {
        return nextLevel;
    }

    /**
     *
     * @return
     * Indicates whether a player is at max level.
     */
    public boolean isMaxLevel() {
        return isMaxLevel;
    }

    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    public void setMaxLevel(boolean maxLevel) {
        isMaxLevel = maxLevel;
    }

    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    @Override
    public String toString() {
        return "WAPlayerLevelInfo{" +
                "currentLevel=" + currentLevel +
                ", currentXpTotal=" + currentXpTotal +
                ", lastLevelUpTimestamp=" + lastLevelUpTimestamp +
                ", nextLevel=" + nextLevel +
                ", isMaxLevel=" + isMaxLevel +
                '}';
    }
}
