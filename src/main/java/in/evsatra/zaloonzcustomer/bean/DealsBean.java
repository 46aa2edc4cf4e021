/*
 * Holds one deal or coupon: its code and name, discount rules (type, amount, minimum order, cap),
 * validity strings, salon, usage count, cashback rules, and the covered services, both as a
 * ServiceBean list and as a separate string. To cross a Parcel, writeToParcel flattens every field
 * in declaration order and the Parcel constructor reads them back in that same order. The two
 * methods must always be edited together: adding, removing or reordering a field in only one of
 * them misassigns every later value.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Deal (deal type 1) or coupon (deal type 2) record, carried as a Parcelable.
 */
public class DealsBean implements Parcelable {
    private String dealCode;
    private String dealName;
    private String discountType;
    /**
     * Money values here are whole ints, while OfferBean, PackageBean and ServiceBean hold their
     * prices as doubles.
     */
    private int discountAmount;
    private int minOrderAmount;
    private String couponDescription;
    /**
     * Stored and parcelled as a plain int. Nothing in this class limits it to the two values the
     * class comment names.
     */
    private int dealType;
    private int maxDiscountAmount;
    private String validTo;
    private String validFrom;
    private String salonId;
    private String salonName;
    private int usageCount;
    private String cashbackType;
    private int maxCashBack;
    private int cashBackDiscountAmount;
    /**
     * The services are held twice, as this list and as serviceStr. Setting one never updates the
     * other.
     */
    private ArrayList<ServiceBean> serviceBeanArrayList;
    private String serviceStr;

    /**
     * Rebuilds instances on the receiving side by handing the Parcel to the Parcel constructor.
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<DealsBean> CREATOR
            = new Parcelable.Creator<DealsBean>() {
        public DealsBean createFromParcel(Parcel in) {
            return new DealsBean(in);
        }

        public DealsBean[] newArray(int size) {
            return new DealsBean[size];
        }
    };

    public DealsBean() {
    }

    /**
     * Strings and ints alternate here in exactly the sequence writeToParcel writes them. Parcel
     * data carries no field names, so each read simply takes the next slot.
     */
    public DealsBean(Parcel in) {
        dealCode = in.readString();
        dealName = in.readString();
        discountType = in.readString();
        discountAmount = in.readInt();
        minOrderAmount = in.readInt();
        couponDescription = in.readString();
        dealType = in.readInt();
        maxDiscountAmount = in.readInt();
        validTo = in.readString();
        validFrom = in.readString();
        salonId = in.readString();
        salonName = in.readString();
        usageCount = in.readInt();
        cashbackType = in.readString();
        maxCashBack = in.readInt();
        cashBackDiscountAmount = in.readInt();
        // Must use ServiceBean.CREATOR to match writeTypedList, so each element is rebuilt by
        // ServiceBean's own Parcel constructor. A list written as null reads back as null.
        serviceBeanArrayList = in.createTypedArrayList(ServiceBean.CREATOR);
        serviceStr = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(dealCode);
        parcel.writeString(dealName);
        parcel.writeString(discountType);
        parcel.writeInt(discountAmount);
        parcel.writeInt(minOrderAmount);
        parcel.writeString(couponDescription);
        parcel.writeInt(dealType);
        parcel.writeInt(maxDiscountAmount);
        parcel.writeString(validTo);
        parcel.writeString(validFrom);
        parcel.writeString(salonId);
        parcel.writeString(salonName);
        parcel.writeInt(usageCount);
        parcel.writeString(cashbackType);
        parcel.writeInt(maxCashBack);
        parcel.writeInt(cashBackDiscountAmount);
        parcel.writeTypedList(serviceBeanArrayList);
        parcel.writeString(serviceStr);
    }

    public String getDealCode() {
        return dealCode;
    }

    public void setDealCode(String dealCode) {
        this.dealCode = dealCode;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(int minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public void setCouponDescription(String couponDescription) {
        this.couponDescription = couponDescription;
    }

    public int getDealType() {
        return dealType;
    }

    public void setDealType(int dealType) {
        this.dealType = dealType;
    }

    public int getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(int maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getSalonId() {
        return salonId;
    }

    public void setSalonId(String salonId) {
        this.salonId = salonId;
    }

    public String getSalonName() {
        return salonName;
    }

    public void setSalonName(String salonName) {
        this.salonName = salonName;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public String getCashbackType() {
        return cashbackType;
    }

    public void setCashbackType(String cashbackType) {
        this.cashbackType = cashbackType;
    }

    public int getMaxCashBack() {
        return maxCashBack;
    }

    public void setMaxCashBack(int maxCashBack) {
        this.maxCashBack = maxCashBack;
    }

    public int getCashBackDiscountAmount() {
        return cashBackDiscountAmount;
    }

    public void setCashBackDiscountAmount(int cashBackDiscountAmount) {
        this.cashBackDiscountAmount = cashBackDiscountAmount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this deal.
     */
    public ArrayList<ServiceBean> getServiceBeanArrayList() {
        return serviceBeanArrayList;
    }

    public void setServiceBeanArrayList(ArrayList<ServiceBean> serviceBeanArrayList) {
        this.serviceBeanArrayList = serviceBeanArrayList;
    }

    public String getServiceStr() {
        return serviceStr;
    }

    public void setServiceStr(String serviceStr) {
        this.serviceStr = serviceStr;
    }
}
