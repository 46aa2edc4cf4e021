/*
 * Holds one salon's profile: identity and contact strings, type, average rating, a home-service
 * int, validity and sponsored-validity strings, address parts, owner details, schedule and service
 * lists of string maps, image URL lists, logo and front-page URLs, a location list, allowed
 * booking dates and a reviewer count. To cross a Parcel, writeToParcel writes all 34 fields in
 * declaration order and the Parcel constructor reads them back in that exact order. The two sides
 * are paired call by call: writeString with readString, writeDouble with readDouble, writeInt with
 * readInt, writeList with readArrayList, and writeStringList with createStringArrayList.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Salon record, filled by CommonParser and carried between screens as a Parcelable.
 */
public class SaloonBean implements Parcelable {
    private String saloonId;
    private String saloonName;
    private String mobileNumber;
    private String branchId;
    private String emailId;
    private String saloonType;
    /**
     * Double, so it carries fractional ratings through the parcel unchanged.
     */
    private double avgRating;
    private String description;
    /**
     * Stored and parcelled as a plain int. This class gives its values no meaning beyond that.
     */
    private int homeService;
    private String validFrom;
    private String validTo;
    private String sponsoredValidFrom;
    private String sponsoredValidTo;
    /**
     * Element types are left open as Object. readArrayList assigns the untyped list it returns
     * without checking them.
     */
    private ArrayList<Object> alternateNumList;
    private String specialFor;
    private String brands;
    private String hno;
    private String city;
    private String locality;
    private String state;
    private String country;
    private String pincode;
    /**
     * Lists of string maps parcelled with writeList, so each map goes through Parcel's generic
     * value encoding.
     */
    private ArrayList<HashMap<String, String>> scheduleTiming;
    private String ownerName;
    private String ownerNumber;
    private String ownerEmail;
    private ArrayList<HashMap<String, String>> services;
    /**
     * This field and salonTopPhotosUrl use the string-list calls. A list written as null comes
     * back from createStringArrayList as null.
     */
    private ArrayList<String> rateCardUrl;
    private ArrayList<String> salonTopPhotosUrl;
    private String logoUrl;
    private String frontPageUrl;
    /**
     * Object elements again, so callers of getLocation must cast each element themselves.
     */
    private ArrayList<Object> location;
    private ArrayList<Object> bookingDateAllowed;
    /**
     * Written and read as the last int in the parcel. It has a setter but no getter.
     */
    private int numReviewee;

    /**
     * Rebuilds a salon from a Parcel through the Parcel constructor. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<SaloonBean> CREATOR
            = new Parcelable.Creator<SaloonBean>() {
        public SaloonBean createFromParcel(Parcel in) {
            return new SaloonBean(in);
        }

        public SaloonBean[] newArray(int size) {
            return new SaloonBean[size];
        }
    };

    public SaloonBean() {
    }

    /**
     * Reads all 34 fields in the same order writeToParcel writes them. Inserting a field on one
     * side only shifts every later value into the wrong field.
     */
    public SaloonBean(Parcel in) {
        // Fetched once and reused for all five readArrayList calls below.
        ClassLoader loader = SaloonBean.class.getClassLoader();
        saloonId = in.readString();
        saloonName = in.readString();
        mobileNumber = in.readString();
        branchId = in.readString();
        emailId = in.readString();
        saloonType = in.readString();
        avgRating = in.readDouble();
        description = in.readString();
        homeService = in.readInt();
        validFrom = in.readString();
        validTo = in.readString();
        sponsoredValidFrom = in.readString();
        sponsoredValidTo = in.readString();
        alternateNumList = in.readArrayList(loader);
        specialFor = in.readString();
        brands = in.readString();
        hno = in.readString();
        city = in.readString();
        locality = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
        scheduleTiming = in.readArrayList(loader);
        ownerName = in.readString();
        ownerNumber = in.readString();
        ownerEmail = in.readString();
        services = in.readArrayList(loader);
        rateCardUrl = in.createStringArrayList();
        salonTopPhotosUrl = in.createStringArrayList();
        logoUrl = in.readString();
        frontPageUrl = in.readString();
        location = in.readArrayList(loader);
        bookingDateAllowed = in.readArrayList(loader);
        numReviewee = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(saloonId);
        parcel.writeString(saloonName);
        parcel.writeString(mobileNumber);
        parcel.writeString(branchId);
        parcel.writeString(emailId);
        parcel.writeString(saloonType);
        parcel.writeDouble(avgRating);
        parcel.writeString(description);
        parcel.writeInt(homeService);
        parcel.writeString(validFrom);
        parcel.writeString(validTo);
        parcel.writeString(sponsoredValidFrom);
        parcel.writeString(sponsoredValidTo);
        parcel.writeList(alternateNumList);
        parcel.writeString(specialFor);
        parcel.writeString(brands);
        parcel.writeString(hno);
        parcel.writeString(city);
        parcel.writeString(locality);
        parcel.writeString(state);
        parcel.writeString(country);
        parcel.writeString(pincode);
        parcel.writeList(scheduleTiming);
        parcel.writeString(ownerName);
        parcel.writeString(ownerNumber);
        parcel.writeString(ownerEmail);
        parcel.writeList(services);
        parcel.writeStringList(rateCardUrl);
        parcel.writeStringList(salonTopPhotosUrl);
        parcel.writeString(logoUrl);
        parcel.writeString(frontPageUrl);
        parcel.writeList(location);
        parcel.writeList(bookingDateAllowed);
        parcel.writeInt(numReviewee);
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

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSaloonType() {
        return saloonType;
    }

    public void setSaloonType(String saloonType) {
        this.saloonType = saloonType;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHomeService() {
        return homeService;
    }

    public void setHomeService(int homeService) {
        this.homeService = homeService;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    /**
     * Sets sponsoredValidFrom. The method is named setSpnsoredValidFrom, so callers must use
     * exactly that name.
     */
    public void setSpnsoredValidFrom(String sponsoredValidFrom) {
        this.sponsoredValidFrom = sponsoredValidFrom;
    }

    public void setSponsoredValidTo(String sponsoredValidTo) {
        this.sponsoredValidTo = sponsoredValidTo;
    }

    public void setAlternateNumList(ArrayList<Object> alternateNumList) {
        this.alternateNumList = alternateNumList;
    }

    public void setSpecialFor(String specialFor) {
        this.specialFor = specialFor;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getHno() {
        return hno;
    }

    public void setHno(String hno) {
        this.hno = hno;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<HashMap<String, String>> getScheduleTiming() {
        return scheduleTiming;
    }

    public void setScheduleTiming(ArrayList<HashMap<String, String>> scheduleTiming) {
        this.scheduleTiming = scheduleTiming;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public void setServices(ArrayList<HashMap<String, String>> services) {
        this.services = services;
    }

    public void setRateCardUrl(ArrayList<String> rateCardUrl) {
        this.rateCardUrl = rateCardUrl;
    }

    public void setSalonTopPhotosUrl(ArrayList<String> salonTopPhotosUrl) {
        this.salonTopPhotosUrl = salonTopPhotosUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getFrontPageUrl() {
        return frontPageUrl;
    }

    public void setFrontPageUrl(String frontPageUrl) {
        this.frontPageUrl = frontPageUrl;
    }

    /**
     * Returns the stored list itself, with untyped Object elements.
     */
    public ArrayList<Object> getLocation() {
        return location;
    }

    public void setLocation(ArrayList<Object> location) {
        this.location = location;
    }

    public void setBookingDateAllowed(ArrayList<Object> bookingDateAllowed) {
        this.bookingDateAllowed = bookingDateAllowed;
    }

    public void setNumReviewee(int numReviewee) {
        this.numReviewee = numReviewee;
    }
}
