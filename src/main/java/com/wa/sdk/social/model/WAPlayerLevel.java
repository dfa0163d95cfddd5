package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds level information for a {@link WAPlayer}.
 */
public final class WAPlayerLevel implements Parcelable {

    /**
     * Nothing here checks that minXp is at most maxXp. The setters accept any value.
     */
    private int levelNumber;
    private long maxXp;
    private long minXp;

    /**
     * All values start at 0.
     */
    public WAPlayerLevel() {}

    /**
     * Write order is levelNumber, maxXp, minXp. The Parcel constructor must read in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.levelNumber);
        dest.writeLong(this.maxXp);
        dest.writeLong(this.minXp);
    }

    private WAPlayerLevel(Parcel in) {
        this.levelNumber = in.readInt();
        this.maxXp = in.readLong();
        this.minXp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WAPlayerLevel> CREATOR = new Parcelable.Creator<WAPlayerLevel>() {
        public WAPlayerLevel createFromParcel(Parcel source) {
            return new WAPlayerLevel(source);
        }

        public WAPlayerLevel[] newArray(int size) {
            return new WAPlayerLevel[size];
        }
    };

    /**
     *
     * @return
     * The index of the player level.
     */
    public int getLevelNumber() {
        return levelNumber;
    }

    /**
     *
     * @return
     * The maximum XP for the player to be in this level.
     */
    public long getMaxXp() {
        return maxXp;
    }

    /**
     * The minimum XP required for the player to display in this level.
     * @return
     */
    public long getMinXp() {
        return minXp;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }

    @Override
    public String toString() {
        return "WAPlayerLevel{" +
                "levelNumber=" + levelNumber +
                ", maxXp=" + maxXp +
                ", minXp=" + minXp +
                '}';
    }
}
