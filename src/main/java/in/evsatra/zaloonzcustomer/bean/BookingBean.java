/*
 * Holds one booking: salon and customer identity, status and code, date and time, price totals,
 * tax, discount, cash used, an image reference, and lists of booked services and packages. It
 * implements Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order, so both methods must change together. The rest
 * of the class is plain getters and setters that store and return references directly.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookingBean implements Parcelable {
    private String bookingId;
    private String saloonName;
    private String saloonId;
    private String saloonAddress;
    private String customerId;
    private String customerName;
    private double taxAmount;
    private String bookingStatus;
    private String bookingCode;
    private ArrayList<ServiceBean> services;
    private ArrayList<PackageBean> packageBeanArrayList;
    private String bookingDateAndTime;
    private String loginId;
    private double totalOnlinePrice;
    private double totalOfflinePrice;
    private double totalAmountToPay;
    private double discountedAmount;
    private double myCashUsed;
    private double postingDateTime;
    private String imageRefUrl;
    /**
     * The Parcelable contract looks up this static CREATOR to rebuild bookings and to size typed
     * arrays.
     */
    public static final Parcelable.Creator<BookingBean> CREATOR
            = new Parcelable.Creator<BookingBean>() {
        public BookingBean createFromParcel(Parcel in) {
            return new BookingBean(in);
        }

        public BookingBean[] newArray(int size) {
            return new BookingBean[size];
        }
    };


    /**
     * Reads values positionally in the same sequence writeToParcel writes them. customerName and
     * bookingCode come last, after the two lists, even though they are declared earlier in the
     * class.
     */
    public BookingBean(Parcel in) {
        services = new ArrayList<>();
        packageBeanArrayList = new ArrayList<>();
        bookingId = in.readString();
        saloonName = in.readString();
        saloonId = in.readString();
        saloonAddress = in.readString();
        customerId = in.readString();
        // taxAmount follows customerId directly; customerName is not read here but at the end.
        taxAmount = in.readDouble();
        bookingStatus = in.readString();
        bookingDateAndTime = in.readString();
        loginId = in.readString();
        totalOnlinePrice = in.readDouble();
        totalOfflinePrice = in.readDouble();
        totalAmountToPay = in.readDouble();
        // postingDateTime comes before discountedAmount and myCashUsed here, matching the write
        // order rather than the declaration order.
        postingDateTime = in.readDouble();
        discountedAmount = in.readDouble();
        myCashUsed = in.readDouble();
        imageRefUrl = in.readString();
        // readArrayList uses BookingBean's class loader to resolve the element classes that
        // writeList recorded, and the result is assigned without a type check to the typed list
        // fields.
        services=in.readArrayList(BookingBean.class.getClassLoader());
        packageBeanArrayList=in.readArrayList(BookingBean.class.getClassLoader());
        customerName = in.readString();
        bookingCode = in.readString();


    }

    /**
     * Strings stay null, numbers stay 0, and both lists stay null until their setters run.
     */
    public BookingBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bookingId);
        parcel.writeString(saloonName);
        parcel.writeString(saloonId);
        parcel.writeString(saloonAddress);
        parcel.writeString(customerId);
        parcel.writeDouble(taxAmount);
        parcel.writeString(bookingStatus);
        parcel.writeString(bookingDateAndTime);
        parcel.writeString(loginId);
        parcel.writeDouble(totalOnlinePrice);
        parcel.writeDouble(totalOfflinePrice);
        parcel.writeDouble(totalAmountToPay);
        parcel.writeDouble(postingDateTime);
        parcel.writeDouble(discountedAmount);
        parcel.writeDouble(myCashUsed);
        parcel.writeString(imageRefUrl);
        // writeList writes each element with writeValue, so every ServiceBean and PackageBean has
        // to be a type Parcel can write, such as a Parcelable.
        parcel.writeList(services);
        parcel.writeList(packageBeanArrayList);
        parcel.writeString(customerName);
        parcel.writeString(bookingCode);


    }
    public double getMyCashUsed() {
        return myCashUsed;
    }

    public void setMyCashUsed(double myCashUsed) {
        this.myCashUsed = myCashUsed;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }


    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getSaloonName() {
        return saloonName;
    }

    public void setSaloonName(String saloonName) {
        this.saloonName = saloonName;
    }

    public String getSaloonId() {
        return saloonId;
    }

    public void setSaloonId(String saloonId) {
        this.saloonId = saloonId;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    public void setBookingCode(String bookingCode) {
        this.bookingCode = bookingCode;
    }


    public String getSaloonAddress() {
        return saloonAddress;
    }

    public void setSaloonAddress(String saloonAddress) {
        this.saloonAddress = saloonAddress;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this booking.
     */
    public ArrayList<ServiceBean> getServices() {
        return services;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setServices(ArrayList<ServiceBean> services) {
        this.services = services;
    }

    public ArrayList<PackageBean> getPackageBeanArrayList() {
        return packageBeanArrayList;
    }

    public void setPackageBeanArrayList(ArrayList<PackageBean> packageBeanArrayList) {
        this.packageBeanArrayList = packageBeanArrayList;
    }


    public String getBookingDateAndTime() {
        return bookingDateAndTime;
    }

    public void setBookingDateAndTime(String bookingDateAndTime) {
        this.bookingDateAndTime = bookingDateAndTime;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public double getTotalOnlinePrice() {
        return totalOnlinePrice;
    }

    public void setTotalOnlinePrice(double totalOnlinePrice) {
        this.totalOnlinePrice = totalOnlinePrice;
    }

    public double getTotalOfflinePrice() {
        return totalOfflinePrice;
    }

    public void setTotalOfflinePrice(double totalOfflinePrice) {
        this.totalOfflinePrice = totalOfflinePrice;
    }

    public double getTotalAmountToPay() {
        return totalAmountToPay;
    }

    public void setTotalAmountToPay(double totalAmountToPay) {
        this.totalAmountToPay = totalAmountToPay;
    }

    public double getPostingDateTime() {
        return postingDateTime;
    }

    public void setPostingDateTime(double postingDateTime) {
        this.postingDateTime = postingDateTime;
    }

    public String getImageRefUrl() {
        return imageRefUrl;
    }

    public void setImageRefUrl(String imageRefUrl) {
        this.imageRefUrl = imageRefUrl;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
