/*
 * Declares private artist fields and implements Parcelable, with CREATOR building instances
 * through the Parcel constructor.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistBean implements Parcelable {
    private String MobileNumber;
    private String emailId;
    private String artistId;
    private String Category;
    private String artistName;
    private String location;
    private String address;
    private String avail;
    private double averageRating;
    private int rate;



    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild instances and to
     * size typed arrays.
     */
    public static final Creator<ArtistBean> CREATOR = new Creator<ArtistBean>() {
        @Override
        public ArtistBean createFromParcel(Parcel in) {
            return new ArtistBean(in);
        }

        @Override
        public ArtistBean[] newArray(int size) {
            return new ArtistBean[size];
        }
    };

    public ArtistBean(Parcel in) {
    }


    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
