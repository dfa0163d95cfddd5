/*
 * Store product entry for one payment channel, parcelable so it can be passed between Android
 * components. It holds the channel, SKU, currency code, a display price string and an optional
 * numeric amount; writeToParcel and the protected Parcel constructor handle them in the same
 * order, and CREATOR rebuilds instances on the receiving side.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelProduct implements Parcelable {
    public static final Creator<WAChannelProduct> CREATOR = new Creator<WAChannelProduct>() {
        @Override
        public WAChannelProduct createFromParcel(Parcel in) {
            return new WAChannelProduct(in);
        }

        @Override
        public WAChannelProduct[] newArray(int size) {
            return new WAChannelProduct[size];
        }
    };

    private String channel;
    private String sku;
    private String priceCurrencyCode;
    private String price;
    /**
     * Boxed Double so that an unknown amount can stay null, separate from the display string in
     * price.
     */
    private Double priceAmount;

    public WAChannelProduct() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(sku);
        dest.writeString(priceCurrencyCode);
        dest.writeString(price);
        // writeValue keeps a null priceAmount as null.
        dest.writeValue(priceAmount);
    }

    /**
     * Protected so subclasses can reuse the read sequence, which must match writeToParcel with
     * priceAmount read last.
     */
    protected WAChannelProduct(Parcel in) {
        channel = in.readString();
        sku = in.readString();
        priceCurrencyCode = in.readString();
        price = in.readString();
        // readValue returns null when a null was written, and the Double cast accepts it, so a
        // missing amount survives the round trip.
        priceAmount = (Double) in.readValue(Double.class.getClassLoader());
    }

    public String getChannel() {
        return channel;
    }

    public String getPrice() {
        return price;
    }

    public Double getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmount(Double priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "WAChannelProduct{" +
                "channel='" + channel + '\'' +
                ", sku='" + sku + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", price='" + price + '\'' +
                ", priceAmount=" + priceAmount +
                '}';
    }

}
