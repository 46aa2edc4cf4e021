/*
 * Mutable holder for one comment's author name, text and timestamp string, as kept in ReviewBean's
 * comment list. Only the text can be read back through a getter.
 */
package in.evsatra.zaloonzcustomer.bean;

/**
 * One comment on a review.
 */
public class Comment {
    private String name;
    private String commentDesc;
    private String dateandTime;

    public void setName(String name) {
        this.name = name;
    }

    public String getCommentDesc() {
        return commentDesc;
    }

    public void setCommentDesc(String commentDesc) {
        this.commentDesc = commentDesc;
    }

    public void setDateandTime(String dateandTime) {
        this.dateandTime = dateandTime;
    }
}
