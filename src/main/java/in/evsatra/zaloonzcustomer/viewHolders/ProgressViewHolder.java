package in.evsatra.zaloonzcustomer.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the "loading more" row (R.layout.progressbar_item) shown for a null list entry.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    /**
     * Nothing to bind: the row only shows progress while more items load.
     */
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
