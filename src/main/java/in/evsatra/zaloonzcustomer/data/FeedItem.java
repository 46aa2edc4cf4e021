/*
 * Plain holder for a feed image string plus the salon name and description shown with it.
 */
package in.evsatra.zaloonzcustomer.data;

/**
 * One image in the home feed.
 */
public class FeedItem {
    private String image;
    private String saloonName;
    private String saloonDescription;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSaloonName() {
        return saloonName;
    }

    public void setSaloonName(String saloonName) {
        this.saloonName = saloonName;
    }

    public String getSaloonDescription() {
        return saloonDescription;
    }

    public void setSaloonDescription(String saloonDescription) {
        this.saloonDescription = saloonDescription;
    }
}
