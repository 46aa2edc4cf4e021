/*
 * Holds one rate-card service: category, subcategory, item name and id, gender string, offline and
 * online prices, charged amount, a count for cart use, and an int timing. writeToParcel writes
 * five strings, three doubles and two ints in declaration order, and the Parcel constructor reads
 * them back in that same order. DealsBean and PackageBean nest lists of this type, so their
 * writeTypedList and createTypedArrayList calls run these methods once per element.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rate-card service, also used as a cart line; carried as a Parcelable.
 */
public class ServiceBean implements Parcelable {
    private String category;
    private String subCategory;
    private String item;
    private String itemId;
    private String gender;
    /**
     * The three amounts are stored independently. Nothing here computes chargedAmount from the
     * prices or from count.
     */
    private double offlinePrice;
    private double onlinePrice;
    private double chargedAmount;
    /**
     * Quantity as an int with no bounds check.
     */
    private int count;
    /**
     * Plain int. This class attaches no unit or range to it.
     */
    private int timing;

    /**
     * Used directly here and by the createTypedArrayList calls in DealsBean and PackageBean.
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<ServiceBean> CREATOR
            = new Parcelable.Creator<ServiceBean>() {
        public ServiceBean createFromParcel(Parcel in) {
            return new ServiceBean(in);
        }

        public ServiceBean[] newArray(int size) {
            return new ServiceBean[size];
        }
    };

    public ServiceBean() {
    }

    /**
     * Reads strings, then doubles, then both ints, matching writeToParcel slot for slot. count
     * must stay read before timing, as it is written.
     */
    public ServiceBean(Parcel in) {
        category = in.readString();
        subCategory = in.readString();
        item = in.readString();
        itemId = in.readString();
        gender = in.readString();
        offlinePrice = in.readDouble();
        onlinePrice = in.readDouble();
        chargedAmount = in.readDouble();
        count = in.readInt();
        timing = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(category);
        parcel.writeString(subCategory);
        parcel.writeString(item);
        parcel.writeString(itemId);
        parcel.writeString(gender);
        parcel.writeDouble(offlinePrice);
        parcel.writeDouble(onlinePrice);
        parcel.writeDouble(chargedAmount);
        parcel.writeInt(count);
        parcel.writeInt(timing);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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

    public int getTiming() {
        return timing;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }
}
