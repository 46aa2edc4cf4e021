/*
 * Shows a salon's reviews in a RecyclerView, where a null entry becomes a loading row and every
 * other entry becomes a review tile. Binding a tile shows the author, a reformatted timestamp, the
 * text, like and comment counts and a read-only rating. It also sets up an inline comment box that
 * the comment and cancel buttons swap with the like row. Posting builds a JSON body with one
 * comment (the customer id and name from SharedPrefManager, the typed text and a local timestamp)
 * plus the review and salon ids, then sends it by POST through AppController's shared queue. On
 * success the box closes and the user is thanked.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.Comment;
import in.evsatra.zaloonzcustomer.bean.ReviewBean;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.viewHolders.ProgressViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May contain null entries, each standing for a progress row.
     */
    private ArrayList<ReviewBean> reviewBeanArrayList;
    private    AppCompatActivity mActivity ;
    /**
     * Supplies the poster's customer id and name for every comment sent from this adapter.
     */
    private SharedPrefManager sharedPrefManager ;


    public ReviewRVAdapter(ArrayList<ReviewBean> reviewBeanArrayList, AppCompatActivity activity) {
        this.reviewBeanArrayList = reviewBeanArrayList;
        mActivity = activity;
        sharedPrefManager = new SharedPrefManager(mActivity);
    }

    @Override
    public int getItemViewType(int position) {
        // Null gives -1 (progress row), anything else 1 (review tile); creation and binding check
        // only for 1.
        return reviewBeanArrayList.get(position) == null ? -1 : 1;
    }

    @Override
    public long getItemId(int position) {
        // An item id is its position, not the review, so inserting or removing rows changes the
        // ids of every row after it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than 1 gets the progress layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_tile, parent, false);
            holder = new ReviewViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Progress rows have no data and are left unbound.
        if (viewHolder.getItemViewType() == 1) {
            final ReviewBean reviewBean = reviewBeanArrayList.get(position);
            final ReviewViewHolder holder = (ReviewViewHolder) viewHolder;
            holder.nameTV.setText(reviewBean.getPostedByName());
            // The server time is read as yyyy-MM-dd'T'HH:mm:ss and shown as dd-MM-yyyy hh:mm a, so
            // a time of 14:05:00 appears as 02:05 PM.
            SimpleDateFormat inputFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            // If parsing fails, the trace is printed and timeTV keeps whatever text it had, which
            // on a recycled holder is the previous review's time.
            try {
                Date d = inputFormat.parse(reviewBean.getDateTime());
                holder.timeTV.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.descTV.setText(reviewBean.getReviewDesc());
            // Counts are shown only when both lists exist, e.g. 3 likes and 2 comments give
            // "3likes:2Comments"; otherwise the line keeps its earlier text.
            if (reviewBean.getLikesList() != null && reviewBean.getCommentsList() != null) {
                holder.likeCommTV.setText(reviewBean.getLikesList().size() + "likes:" + reviewBean.getCommentsList().size() + "Comments");
            }
            holder.ratingBar.setRating(reviewBean.getRating());
            // As an indicator the bar only displays the stored rating and ignores touches.
            holder.ratingBar.setIsIndicator(true);

            // The comment button hides the like row and opens the comment box; cancel does the
            // reverse, so exactly one of the two is visible after either click.
            holder.comment_btn .setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    holder.likebuttons.setVisibility(view.GONE);
                    holder.commentLayout.setVisibility(view.VISIBLE);
                }
            });
            holder.cancel_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    holder.commentLayout.setVisibility(view.GONE);
                    holder.likebuttons.setVisibility(view.VISIBLE);
                }
            });
            ArrayList<Comment> comments =  reviewBean.getCommentsList();


            for(int i=0;i<comments.size();i++){
                comments.get(i).getCommentDesc();
            }
            holder.post.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View view) {
                    // A blank comment only shows a toast; no request is built or sent.
                    if (TextUtils.isEmpty(holder.addComment.getText().toString())) {
                        Toast.makeText(mActivity,"Please enter comment first",Toast.LENGTH_SHORT).show();
                    } else {
                        // The timestamp is month-first with a 24-hour clock, taken from the
                        // device's clock in its default time zone.
                        SimpleDateFormat s = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                        Date dNow = new Date();
                        String date = s.format(dNow);
                        // The server receives a list holding only this one new comment.
                        JSONArray commentList = new JSONArray();
                        JSONObject commentObj = new JSONObject();
                        final JSONObject obj = new JSONObject();
                        try {
                            commentObj.put("userId",sharedPrefManager.getCustomerId());
                            commentObj.put("name",sharedPrefManager.getCustomerName());
                            commentObj.put("commentDesc",holder.addComment.getText().toString());
                            commentObj.put("dateAndTime",date);
                            commentList.put(commentObj);
                            // The review and salon ids come from the bean bound to this row, so
                            // the comment attaches to the tile the user typed in.
                            obj.put("reviewId", reviewBean.getReviewId());
                            obj.put("saloonId",reviewBean.getSalonId());
                            obj.put("listOfComment", commentList);
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                    "https://backend.example:8081/reviewComment", obj,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // Success case
                                            holder.commentLayout.setVisibility(view.GONE);
                                            // Success restores the like row; the typed text stays
                                            // in addComment, so a second post would send it again.
                                            holder.likebuttons.setVisibility(view.VISIBLE);
                                            Toast.makeText(mActivity, "Thanks for your response", Toast.LENGTH_SHORT).show();
                                        }
                                    }, new Response.ErrorListener() {

                                // A failed post leaves the comment box open and shows nothing to
                                // the user.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                            // Every post goes through the app's shared request queue.
                            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                        } catch (JSONException e) {
                            // The JSON calls throw this type; if one does, the request is never
                            // queued.
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null progress rows so that positions line up with getItemViewType.
        return reviewBeanArrayList.size();
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV, timeTV, descTV;
        TextView likeCommTV;
        RatingBar ratingBar;
        LinearLayout likebuttons;
        RelativeLayout commentLayout;
        Button comment_btn,cancel_btn,post;
        /**
         * Read as plain text when posting; the layout must give this id a TextView or a subclass
         * such as EditText.
         */
        TextView addComment;


        public ReviewViewHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.name);
            timeTV = (TextView) itemView.findViewById(R.id.time);
            descTV = (TextView) itemView.findViewById(R.id.review_desc);
            likeCommTV = (TextView)itemView.findViewById(R.id.like_comments);
            ratingBar = (RatingBar)itemView.findViewById(R.id.rating_bar);
            likebuttons = (LinearLayout)itemView.findViewById(R.id.likebuttons);
            commentLayout = (RelativeLayout)itemView.findViewById(R.id.commentLayout);
            comment_btn = (Button)itemView.findViewById(R.id.comment_btn);
            cancel_btn =(Button)itemView.findViewById(R.id.cancel_btn);
            post = (Button)itemView.findViewById(R.id.post);
            addComment = (TextView)itemView.findViewById(R.id.addComment);
        }
    }
}
