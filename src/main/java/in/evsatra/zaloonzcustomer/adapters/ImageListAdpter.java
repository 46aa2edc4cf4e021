/*
 * Lays out a flat list of images as RecyclerView rows of up to three: adapter position p shows
 * list indices 3p, 3p+1 and 3p+2. Images are loaded with Glide, which here bypasses both disk and
 * memory caches, so each bind fetches the image again. Tapping any slot replaces the activity's
 * container with a ViewImageFrag. The fragment receives the whole list and the tapped image's list
 * index.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.saloon.ViewImageFrag;
import in.evsatra.zaloonzcustomer.viewHolders.ProgressViewHolder;

import java.util.ArrayList;

public class ImageListAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and handed whole to ViewImageFrag on every tap; it must not be null, since
     * every count and bind reads its size.
     */
    ArrayList<ImageBean> imageList;
    /**
     * Typed as AppCompatActivity rather than Context because the click handlers need its support
     * FragmentManager; Glide also ties its requests to this activity's lifecycle.
     */
    AppCompatActivity mActivity;


    public ImageListAdpter(ArrayList<ImageBean> imageList, AppCompatActivity mActivity) {
        this.imageList = imageList;
        this.mActivity = mActivity;
    }

    @Override
    public int getItemViewType(int position) {
        // Looks at the entry at the adapter position itself. A null there gives type -1, which
        // onCreateViewHolder turns into a progress row.
        return imageList.get(position) == null ? -1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 gets a three-slot image row; any other type gets the progress item.
        if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_row, parent, false);
            viewHolder = new ImageRowViewHolder(v1);
        } else {
            View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no binding, so only image rows are filled.
        if (holder.getItemViewType() == 1) {
            ImageRowViewHolder imageRowHolder = (ImageRowViewHolder) holder;
            // Row p starts at list index 3p; with 7 images, row 2 starts at index 6.
            ImageBean imageBean = imageList.get(position * 3);
            Glide.with(mActivity).load("http://salon-api.example/Images" + imageBean.getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available)
                    .into(imageRowHolder.iv1);
            // a recycled holder may come from a full row: hide the slots this row has no image for
            imageRowHolder.iv2.setVisibility(imageList.size() > position * 3 + 1 ? View.VISIBLE : View.INVISIBLE);
            imageRowHolder.iv3.setVisibility(imageList.size() > position * 3 + 2 ? View.VISIBLE : View.INVISIBLE);
            // Later slots load only when the list reaches their index. With 7 images, row 2 loads
            // just iv1, and the visibility lines above have already hidden iv2 and iv3.
            if (imageList.size() > position * 3 + 1) {
                imageBean = imageList.get(position * 3 + 1);
                Glide.with(mActivity).load("http://salon-api.example/Images" + imageBean.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.no_image_available)
                        .error(R.drawable.no_image_available)
                        .into(imageRowHolder.iv2);
                if (imageList.size() > position * 3 + 2) {
                    imageBean = imageList.get(position * 3 + 2);
                    Glide.with(mActivity).load("http://salon-api.example/Images" + imageBean.getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.no_image_available)
                            .error(R.drawable.no_image_available)
                            .into(imageRowHolder.iv3);
                }

            }

        }

    }

    // Each row shows up to three images.
    @Override
    public int getItemCount() {
        // Rounds the row count up. 7 images give 7 / 3 = 2 full rows plus 1 for the remainder, so
        // 3. 6 images give exactly 2, and an empty list gives 0.
        int rem = imageList.size() % 3;
        if (rem == 0)
            return imageList.size() / 3;
        else {
            return (imageList.size() / 3) + 1;
        }
    }


    /**
     * Each slot's click handler reads getAdapterPosition at click time rather than at creation, so
     * the index follows the holder when it is recycled onto another row.
     */
    public class ImageRowViewHolder extends RecyclerView.ViewHolder {
        ImageView iv1, iv2, iv3;

        public ImageRowViewHolder(View itemView) {
            super(itemView);
            iv1 = (ImageView) itemView.findViewById(R.id.iv1);
            iv2 = (ImageView) itemView.findViewById(R.id.iv2);
            iv3 = (ImageView) itemView.findViewById(R.id.iv3);
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", imageList);
                    // Three times the row plus the slot offset 0, 1 or 2 matches the index used
                    // when binding. For example, tapping iv3 in row 1 opens index 1 * 3 + 2 = 5.
                    bundle.putInt("position", getAdapterPosition() * 3);
                    Fragment fragment = new ViewImageFrag();
                    fragment.setArguments(bundle);
                    // Requires the hosting activity's layout to contain R.id.container. The
                    // transaction is not added to the back stack, so Back does not return to the
                    // previous fragment.
                    fragmentTransaction.replace(R.id.container, fragment, "F_TAG").commit();
                }
            });
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", imageList);
                    bundle.putInt("position", getAdapterPosition() * 3 + 1);
                    Fragment fragment = new ViewImageFrag();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment, "F_TAG").commit();
                }
            });
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", imageList);
                    bundle.putInt("position", getAdapterPosition() * 3 + 2);
                    Fragment fragment = new ViewImageFrag();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment, "F_TAG").commit();
                }
            });
        }
    }

}
