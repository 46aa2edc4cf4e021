/*
 * Holds one salon package: id, name, gender string, an int validity flag, four amounts, the
 * bundled services, the salon, a subcategory, and a count that lets it act as a cart line.
 * writeToParcel writes every field in declaration order, with the service list going through
 * writeTypedList. The Parcel constructor reads each value back in that same order, so any field
 * added or moved must be handled identically in both methods.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Salon package (a priced bundle of services), also used as a cart line; carried as a Parcelable.
 */
public class PackageBean implements Parcelable {
    private String packageId;
    private String packageName;
    private String gender;
    /**
     * Int flag with a setter but no getter. It is still written to and read from the parcel.
     */
    private int isValid;
    /**
     * prevAmt, offlineAmt, onlineAmt and chargedAmt are independent stored doubles. No method here
     * computes one from another or from count.
     */
    private double prevAmt;
    private double offlineAmt;
    private double onlineAmt;
    private double chargedAmt;
    /**
     * The bundled services exist twice, as this ServiceBean list and as servicesStr. Setting one
     * leaves the other unchanged.
     */
    private ArrayList<ServiceBean> services;
    private String servicesStr;
    private String salonId;
    private String salonName;
    private String subCategory;
    /**
     * Quantity as an int with no bounds check.
     */
    private int count;

    /**
     * Rebuilds a package from a Parcel through the Parcel constructor. newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<PackageBean> CREATOR
            = new Parcelable.Creator<PackageBean>() {
        public PackageBean createFromParcel(Parcel in) {
            return new PackageBean(in);
        }

        public PackageBean[] newArray(int size) {
            return new PackageBean[size];
        }
    };

    public PackageBean() {
    }

    /**
     * Reads each slot in exactly the order writeToParcel writes it. Parcel data has no field
     * names, so one misplaced read shifts every later value into the wrong field.
     */
    public PackageBean(Parcel in) {
        packageId = in.readString();
        packageName = in.readString();
        gender = in.readString();
        isValid = in.readInt();
        prevAmt = in.readDouble();
        offlineAmt = in.readDouble();
        onlineAmt = in.readDouble();
        chargedAmt = in.readDouble();
        // ServiceBean.CREATOR pairs with writeTypedList and rebuilds each element through
        // ServiceBean's Parcel constructor. A null list reads back as null.
        services = in.createTypedArrayList(ServiceBean.CREATOR);
        servicesStr = in.readString();
        salonId = in.readString();
        salonName = in.readString();
        subCategory = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(packageId);
        parcel.writeString(packageName);
        parcel.writeString(gender);
        parcel.writeInt(isValid);
        parcel.writeDouble(prevAmt);
        parcel.writeDouble(offlineAmt);
        parcel.writeDouble(onlineAmt);
        parcel.writeDouble(chargedAmt);
        parcel.writeTypedList(services);
        parcel.writeString(servicesStr);
        parcel.writeString(salonId);
        parcel.writeString(salonName);
        parcel.writeString(subCategory);
        parcel.writeInt(count);
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public double getPrevAmt() {
        return prevAmt;
    }

    public void setPrevAmt(double prevAmt) {
        this.prevAmt = prevAmt;
    }

    public double getOfflineAmt() {
        return offlineAmt;
    }

    public void setOfflineAmt(double offlineAmt) {
        this.offlineAmt = offlineAmt;
    }

    public double getOnlineAmt() {
        return onlineAmt;
    }

    public void setOnlineAmt(double onlineAmt) {
        this.onlineAmt = onlineAmt;
    }

    public double getChargedAmt() {
        return chargedAmt;
    }

    public void setChargedAmt(double chargedAmt) {
        this.chargedAmt = chargedAmt;
    }

    /**
     * Returns the stored list itself, so edits made through it change this package.
     */
    public ArrayList<ServiceBean> getServices() {
        return services;
    }

    public void setServices(ArrayList<ServiceBean> services) {
        this.services = services;
    }

    public String getServicesStr() {
        return servicesStr;
    }

    public void setServicesStr(String servicesStr) {
        this.servicesStr = servicesStr;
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

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
