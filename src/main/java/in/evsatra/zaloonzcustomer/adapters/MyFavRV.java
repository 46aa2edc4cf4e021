/*
 * Shows the user's favourite salons as fav_tile cards with name, address, a rounded rating and a
 * front image loaded by Glide. Tapping a card opens SaloonDetailActivity with that SaloonBean.
 * Tapping delete posts the salon id and the stored customer id to the remove-favourite endpoint.
 * When the server reports success, the salon is found again in the shared list, removed, and the
 * RecyclerView is told which row went.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyFavRV extends RecyclerView.Adapter<MyFavRV.FavViewHolder> {
    private ArrayList<SaloonBean> saloonBeanArrayList;
    private Context mContext;
    private SharedPrefManager prefManager;

    public class FavViewHolder extends RecyclerView.ViewHolder {
        TextView salonName;
        TextView salonAddress;
        TextView rating;
        ImageView delete;
        ImageView frontPage;
        CardView favcard;

        public FavViewHolder(final View itemView) {
            super(itemView);
            salonName = (TextView) itemView.findViewById(R.id.sal_name);
            salonAddress = (TextView) itemView.findViewById(R.id.sal_address);
            rating = (TextView) itemView.findViewById(R.id.rating);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            frontPage = (ImageView) itemView.findViewById(R.id.front_image);
            favcard = (CardView) itemView.findViewById(R.id.favcard);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaloonBean saloonBean = saloonBeanArrayList.get(getAdapterPosition());
                    // The bean is passed rather than the position, because the row can move or be
                    // rebound before the server answers.
                    removeFav(saloonBean,itemView);
                }
            });
            favcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,SaloonDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("saloon",saloonBeanArrayList.get(getAdapterPosition()));
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Sends a POST request and changes the list only from its success callback, so the list
         * stays untouched while the request is in flight.
         */
        public void removeFav(final SaloonBean saloonBean, final View view){
            HashMap<String,String> params =new HashMap<>();
            params.put("saloonId", saloonBean.getSaloonId());
            params.put("userId",prefManager.getCustomerId());
            CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,
                    "https://salonapp.example:8081/customer/removeFavoriteSaloon",
                    params,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // the row may show another salon by now: remove this salon where it is
                            int position = saloonBeanArrayList.indexOf(saloonBean);
                            // Removes the row only when MobileUtils.getResult accepts the response
                            // and the salon is still in the list. If the list was refreshed and
                            // the bean is gone, indexOf gives -1 and nothing happens.
                            if (MobileUtils.getResult(response,mContext) && position != -1){
                                removeItem(position);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the user sees an alert and the list is left as
                    // it was.
                    MobileUtils.volleyErrorAlert(error,mContext);
                }
            }
            );
            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            requestQueue.add(jsonObjectRequest);
        }
    }
    public MyFavRV(ArrayList<SaloonBean> saloonBeanArrayList,Context mContext){
        this.saloonBeanArrayList =saloonBeanArrayList;
        this.mContext = mContext;
        prefManager = new SharedPrefManager(mContext);
    }

    @Override
    public FavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_tile, parent, false);
        return new FavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavViewHolder holder, int position) {
        SaloonBean saloonBean = saloonBeanArrayList.get(position);
        holder.salonName.setText(saloonBean.getSaloonName());
        // Each address part is trimmed before joining with ", ", so a null part throws here.
        holder.salonAddress.setText(saloonBean.getHno().trim() + ", " + saloonBean.getLocality().trim() + ", "
                + saloonBean.getCity().trim());
        // A rating of zero or below hides the rating view entirely.
        if (saloonBean.getAvgRating() > 0.0){
            double rating = saloonBean.getAvgRating();
                // keep half ratings, round everything else
                String s = saloonBean.getAvgRating() + "";
                // Splits the double's string form at the dot. For 3.5 the fraction is "5" and 3.5
                // is kept; for 3.7 the fraction is "7", so it rounds to 4 and shows "4.0". For
                // 4.55 the fraction is "55", so it rounds to 5.
                String[] parts = s.split("\\.");
                String part2 = parts[1];
                if (!part2.equalsIgnoreCase("5")){
                    rating = Math.round(saloonBean.getAvgRating());
                }

            holder.rating.setText(rating + "");
            holder.rating.setVisibility(View.VISIBLE);
        }else {
            holder.rating.setVisibility(View.GONE);
        }

        // The stored front-page path is appended to a fixed base address. The same drawable serves
        // as both the loading placeholder and the failure image.
        Glide.with(mContext).load("http://salonapp.example/Images"+saloonBean.getFrontPageUrl())
                .placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available)
                .into(holder.frontPage);
    }

    @Override
    public int getItemCount() {
        return saloonBeanArrayList.size();
    }

    /**
     * The list entry is removed before notifyItemRemoved so that the RecyclerView sees counts and
     * positions that match. The position must be a valid index into the list.
     */
    public void removeItem(int position) {
        saloonBeanArrayList.remove(position);
        notifyItemRemoved(position);
    }
}
