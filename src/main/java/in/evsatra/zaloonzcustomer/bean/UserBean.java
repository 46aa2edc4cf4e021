/*
 * Carries one customer's profile between Android components. writeToParcel writes six strings,
 * then the cash int, then the referral string. The Parcel constructor, reached through CREATOR,
 * reads them back in exactly that order.
 */
package in.evsatra.zaloonzcustomer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Customer profile with MyCash balance and referral code; carried as a Parcelable.
 */
public class UserBean implements Parcelable {
    private String userId;
    private String userName;
    private String userNumber;
    private String userGender;
    private String userEmail;
    private String userImageUrl;
    private int myCash;
    private String referCode;

    /**
     * Android calls this factory to rebuild a UserBean from a Parcel, or to make an array of them,
     * when the object arrives in another component.
     */
    public static final Parcelable.Creator<UserBean> CREATOR
            = new Parcelable.Creator<UserBean>() {
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public UserBean() {
    }

    /**
     * The reads must match writeToParcel field for field and type for type. Adding or reordering a
     * field on one side only would shift every later value, so that myCash would read a string
     * slot.
     */
    public UserBean(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userNumber = in.readString();
        userGender = in.readString();
        userEmail = in.readString();
        userImageUrl = in.readString();
        // The balance is a whole-number int, read between userImageUrl and referCode.
        myCash = in.readInt();
        referCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userNumber);
        parcel.writeString(userGender);
        parcel.writeString(userEmail);
        parcel.writeString(userImageUrl);
        parcel.writeInt(myCash);
        parcel.writeString(referCode);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public int getMyCash() {
        return myCash;
    }

    public void setMyCash(int myCash) {
        this.myCash = myCash;
    }

    public String getReferCode() {
        return referCode;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }
}
