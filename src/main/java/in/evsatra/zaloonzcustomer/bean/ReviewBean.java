/*
 * Holds one salon review: salon, review, poster and booking ids, the poster's name, the text, an
 * int rating, a date-time string, a list of Comment objects and a list of likes as string maps.
 * Unlike most beans in this package, it has no Parcel support.
 */
package in.evsatra.zaloonzcustomer.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One salon review with its comments.
 */
public class ReviewBean {
    private String salonId;
    private String reviewId;
    private String reviewDesc;
    /**
     * Plain int with no range check here.
     */
    private int rating;
    private String postedById;
    private String postedByName;
    private String bookingId;
    private String dateTime;
    /**
     * Holds Comment objects as given through setCommentsList. The getter returns this same list,
     * not a copy.
     */
    private ArrayList<Comment> commentsList;
    private ArrayList<HashMap<String, String>> likesList;

    public String getSalonId() {
        return salonId;
    }

    public void setSalonId(String salonId) {
        this.salonId = salonId;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getReviewDesc() {
        return reviewDesc;
    }

    public void setReviewDesc(String reviewDesc) {
        this.reviewDesc = reviewDesc;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setPostedById(String postedById) {
        this.postedById = postedById;
    }

    public String getPostedByName() {
        return postedByName;
    }

    public void setPostedByName(String postedByName) {
        this.postedByName = postedByName;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns the list itself, so adding a Comment through it changes this review.
     */
    public ArrayList<Comment> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(ArrayList<Comment> commentsList) {
        this.commentsList = commentsList;
    }

    public ArrayList<HashMap<String, String>> getLikesList() {
        return likesList;
    }
}
