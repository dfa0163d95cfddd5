/*
 * Per-channel balance record that can cross Android component boundaries as a Parcelable.
 * writeToParcel and the private Parcel constructor form a pair: they write and read the same six
 * fields in the same order, and CREATOR is how Android rebuilds an instance from that stream.
 * Outside of parceling, callers build one with the no-arg constructor and fill it through the
 * setters.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelBalance implements Parcelable {
    /**
     * Required by the Parcelable contract; the platform looks this field up by name to unparcel
     * single instances and arrays.
     */
    public static final Creator<WAChannelBalance> CREATOR = new Creator<WAChannelBalance>() {
        @Override
        public WAChannelBalance createFromParcel(Parcel in) {
            return new WAChannelBalance(in);
        }

        @Override
        public WAChannelBalance[] newArray(int size) {
            return new WAChannelBalance[size];
        }
    };

    private String channel;
    private int balance;
    private int genBalance;
    private int saveAmount;
    private int firstSave;
    private String rawData;


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeInt(balance);
        dest.writeInt(genBalance);
        dest.writeInt(saveAmount);
        dest.writeInt(firstSave);
        dest.writeString(rawData);
    }

    /**
     * Reads must mirror writeToParcel exactly; adding, removing or reordering a field on one side
     * only shifts every later value, for example reading saveAmount into genBalance.
     */
    private WAChannelBalance(Parcel in) {
        channel = in.readString();
        balance = in.readInt();
        genBalance = in.readInt();
        saveAmount = in.readInt();
        firstSave = in.readInt();
        rawData = in.readString();
    }

    public WAChannelBalance() {
    }

    public int getBalance() {
        return balance;
    }

    public String getChannel() {
        return channel;
    }

    public int getFirstSave() {
        return firstSave;
    }

    public int getGenBalance() {
        return genBalance;
    }

    public String getRawData() {
        return rawData;
    }

    public int getSaveAmount() {
        return saveAmount;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFirstSave(int firstSave) {
        this.firstSave = firstSave;
    }

    public void setGenBalance(int genBalance) {
        this.genBalance = genBalance;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setSaveAmount(int saveAmount) {
        this.saveAmount = saveAmount;
    }

    @Override
    public String toString() {
        return "WAChannelBalance{" +
                "channel='" + channel + '\'' +
                ", balance=" + balance +
                ", genBalance=" + genBalance +
                ", saveAmount=" + saveAmount +
                ", firstSave=" + firstSave +
                ", rawData='" + rawData + '\'' +
                '}';
    }
}
