/*
 * Holds one salon image: its URL, id, type string, salon id, and its likes and comments as lists
 * of string-keyed maps. To cross a Parcel it writes the four strings and then the two lists, and
 * the Parcel constructor reads them back in the same order.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Salon image with its likes and comments; carried as a Parcelable.
 */
public class ImageBean implements Parcelable {
    private String url;
    private String imageId;
    private String imageType;
    private String saloonId;
    private ArrayList<HashMap<String, String>> listOfLikes;
    private ArrayList<HashMap<String, String>> listOfComments;

    public static final Parcelable.Creator<ImageBean> CREATOR
            = new Parcelable.Creator<ImageBean>() {
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    public ImageBean() {
    }

    /**
     * Sets only the URL. Every other field stays null until its setter is called.
     */
    public ImageBean(String url) {
        this.url = url;
    }

    public ImageBean(Parcel in) {
        url = in.readString();
        imageId = in.readString();
        imageType = in.readString();
        saloonId = in.readString();
        // readArrayList pairs with writeList and returns an untyped list, which is assigned to the
        // typed field without a check. A list written as null reads back as null.
        listOfLikes = in.readArrayList(ImageBean.class.getClassLoader());
        listOfComments = in.readArrayList(ImageBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(imageId);
        parcel.writeString(imageType);
        parcel.writeString(saloonId);
        parcel.writeList(listOfLikes);
        parcel.writeList(listOfComments);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getSaloonId() {
        return saloonId;
    }

    public void setSaloonId(String saloonId) {
        this.saloonId = saloonId;
    }

    public void setListOfLikes(ArrayList<HashMap<String, String>> listOfLikes) {
        this.listOfLikes = listOfLikes;
    }

    public void setListOfComments(ArrayList<HashMap<String, String>> listOfComments) {
        this.listOfComments = listOfComments;
    }
}
