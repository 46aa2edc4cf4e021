/*
 * Carries a banner's id, image URL, numeric type, text, coupon code and salon id, with plain
 * getters and setters. It implements Parcelable, so writeToParcel flattens the six fields and the
 * Parcel constructor reads them back in the same order.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerBean  implements Parcelable {
    private String bannerId;
    private String bannerUrl;
    private int    bannerType;
    private String bannerText;
    private String bannerCouponCode;
    private String salonId;
    /**
     * The fields are read in exactly the order writeToParcel writes them (id, URL, type, text,
     * coupon code, salon id); reordering or adding a field on one side without the other shifts
     * every later value.
     */
    public BannerBean(Parcel in){
        bannerId  = in.readString();
        bannerUrl = in.readString();
        bannerType = in.readInt();
        bannerText = in.readString();
        bannerCouponCode = in.readString();
        salonId = in.readString();
    }

    /**
     * CREATOR is the static field the Parcelable contract requires in order to rebuild BannerBean
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<BannerBean> CREATOR
            = new Parcelable.Creator<BannerBean>() {
        public BannerBean createFromParcel(Parcel in) {
            return new BannerBean(in);
        }

        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };

    /**
     * Leaves every field unset (null strings, type 0) until the setters fill them.
     */
    public BannerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public String getBannerText() {
        return bannerText;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public String getBannerCouponCode() {
        return bannerCouponCode;
    }

    public void setBannerCouponCode(String bannerCouponCode) {
        this.bannerCouponCode = bannerCouponCode;
    }

    public String getSalonId() {
        return salonId;
    }

    public void setSalonId(String salonId) {
        this.salonId = salonId;
    }

    /**
     * The write order must mirror the Parcel constructor exactly, since a Parcel stores values by
     * position rather than by name.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bannerId);
        parcel.writeString(bannerUrl);
        parcel.writeInt(bannerType);
        parcel.writeString(bannerText);
        parcel.writeString(bannerCouponCode);
        parcel.writeString(salonId);
    }
}
