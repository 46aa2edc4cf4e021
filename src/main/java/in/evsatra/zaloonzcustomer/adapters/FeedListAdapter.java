/*
 * Shows a feed of salon posts in a RecyclerView, where a null list entry is drawn as a loading
 * row. Each post tile shows an image loaded through the app's Volley ImageLoader, the salon name,
 * and a description prefixed with "#"; any part the post lacks is hidden.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.FeedImageView;
import in.evsatra.zaloonzcustomer.data.FeedItem;
import in.evsatra.zaloonzcustomer.viewHolders.ProgressViewHolder;

import java.util.ArrayList;

public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<FeedItem> feedItems;
    Activity mActivity;
    /**
     * Taken from AppController when the adapter is created, so every tile loads its image through
     * the same loader.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Context mContext;

    public FeedListAdapter(Context context, ArrayList<FeedItem> feedItems) {

        this.mContext = context;
        this.feedItems = feedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a null entry (loading row) and 1 for a post; the create and bind methods
        // switch on these values.
        return feedItems.get(position) == null ? -1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false);
            holder = new MyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder.getItemViewType() == 1) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            final FeedItem item = feedItems.get(position);
            // Holders are not recycled, so a view hidden with GONE for one post never reappears,
            // still hidden, under another post.
            holder.setIsRecyclable(false);
            if (item.getImage() != null) {
                // The stored image path is appended directly to the base address, so a path of
                // "/a.jpg" becomes ".../Images/a.jpg"; the path needs its own leading slash.
                holder.feedImageView.setImageUrl("http://salonapp.example/Images" + item.getImage(), imageLoader);
                holder.feedImageView.setVisibility(View.VISIBLE);
                // Both callbacks are empty, so a load that succeeds or fails changes nothing else
                // in the tile.
                holder.feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // A post with no image collapses the image area.
                holder.feedImageView.setVisibility(View.GONE);
            }
            String desc = item.getSaloonDescription();
            String name = item.getSaloonName();
            // TextUtils.isEmpty treats null and "" alike, so either one hides the name.
            if (TextUtils.isEmpty(name)) {
                holder.saloonName.setVisibility(View.GONE);
            } else {
                holder.saloonName.setText(name);
            }
            if (TextUtils.isEmpty(desc)) {
                holder.saloonDescription.setVisibility(View.GONE);
            } else {
                // A description of "haircut" is shown as "#haircut".
                holder.saloonDescription.setText("#" + desc);
            }


        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Holds the image view and the two text views of one post tile.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        FeedImageView feedImageView;
        TextView saloonDescription, saloonName;

        public MyViewHolder(View itemView) {
            super(itemView);
            feedImageView = (FeedImageView) itemView.findViewById(R.id.feedImage1);
            saloonDescription = (TextView) itemView.findViewById(R.id.saloonDescription);
            saloonName = (TextView) itemView.findViewById(R.id.saloonName);
        }
    }
}
