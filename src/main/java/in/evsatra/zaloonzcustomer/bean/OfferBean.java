/*
 * Holds one salon offer: ids and salon name, description, gender string, offline and online
 * prices, a charged amount, and a count that lets the same object serve as a cart line.
 * writeToParcel writes five strings, three doubles and one int in declaration order. The Parcel
 * constructor reads them in that same order, so both sequences must change together.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Salon offer, also used as a cart line; carried as a Parcelable.
 */
public class OfferBean implements Parcelable {
    private String offerId;
    private String saloonId;
    private String saloonName;
    private String description;
    private String gender;
    /**
     * The three amounts are independent stored doubles. No method here derives chargedAmount from
     * the two prices or from count.
     */
    private double offlinePrice;
    private double onlinePrice;
    private double chargedAmount;
    /**
     * Quantity as an int with no bounds check, so zero or negative values are stored and parcelled
     * as given.
     */
    private int count;

    /**
     * Rebuilds an offer from a Parcel through the Parcel constructor. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<OfferBean> CREATOR
            = new Parcelable.Creator<OfferBean>() {
        public OfferBean createFromParcel(Parcel in) {
            return new OfferBean(in);
        }

        public OfferBean[] newArray(int size) {
            return new OfferBean[size];
        }
    };

    public OfferBean() {
    }

    /**
     * Reads strings, then doubles, then the int, matching writeToParcel slot for slot. Reordering
     * either side misassigns every later field.
     */
    public OfferBean(Parcel in) {
        offerId = in.readString();
        saloonId = in.readString();
        saloonName = in.readString();
        description = in.readString();
        gender = in.readString();
        offlinePrice = in.readDouble();
        onlinePrice = in.readDouble();
        chargedAmount = in.readDouble();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(offerId);
        parcel.writeString(saloonId);
        parcel.writeString(saloonName);
        parcel.writeString(description);
        parcel.writeString(gender);
        parcel.writeDouble(offlinePrice);
        parcel.writeDouble(onlinePrice);
        parcel.writeDouble(chargedAmount);
        parcel.writeInt(count);
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getSaloonId() {
        return saloonId;
    }

    public void setSaloonId(String saloonId) {
        this.saloonId = saloonId;
    }

    public String getSaloonName() {
        return saloonName;
    }

    public void setSaloonName(String saloonName) {
        this.saloonName = saloonName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getOfflinePrice() {
        return offlinePrice;
    }

    public void setOfflinePrice(double offlinePrice) {
        this.offlinePrice = offlinePrice;
    }

    public double getOnlinePrice() {
        return onlinePrice;
    }

    public void setOnlinePrice(double onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    public double getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(double chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
