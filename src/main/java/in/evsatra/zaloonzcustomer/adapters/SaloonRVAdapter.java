/*
 * Binds a list of salon beans into a RecyclerView. Null entries become a loading row, and every
 * other entry becomes a salon tile showing name, gender type, rating, whether the salon is open
 * right now, distance from the user's stored location, locality, a booking button and a front
 * image. The list is held by reference and read in every adapter callback, so changes the caller
 * makes show up once the adapter is notified. Tapping a tile fetches the full salon record by its
 * id with Volley, parses it through CommonParser and opens SaloonDetailActivity with the parsed
 * bean.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;
import in.evsatra.zaloonzcustomer.viewHolders.ProgressViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SaloonRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied; a null element is the marker for a progress row.
     */
    ArrayList<SaloonBean> saloonBeanArrayList;
    AppCompatActivity mActivity;
    /**
     * Read here only for the user's current location, stored as a "lat,lng" string.
     */
    SharedPrefManager prefManager;

    public SaloonRVAdapter(ArrayList<SaloonBean> saloonBeanArrayList, AppCompatActivity mActivity) {
        this.saloonBeanArrayList = saloonBeanArrayList;
        this.mActivity = mActivity;
        prefManager = new SharedPrefManager(mActivity);
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot reports type -1 and any non-null bean reports type 1; onCreateViewHolder and
        // onBindViewHolder both branch on these two values.
        return saloonBeanArrayList.get(position) == null ? -1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only type 1 inflates a salon tile; any other type, including -1, gets the progress row
        // layout.
        if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.saloon_tile, parent, false);
            viewHolder = new SaloonViewHolder(v1);
        } else {
            View progressview = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(progressview);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {

        // Progress rows have nothing to bind, so only tiles are filled in.
        if (viewHolder.getItemViewType() == 1) {
            SaloonViewHolder holder = (SaloonViewHolder) viewHolder;
            SaloonBean saloonBean = saloonBeanArrayList.get(pos);

            holder.saloonName.setText(saloonBean.getSaloonName());
            MobileUtils.setGender(saloonBean.getSaloonType(), holder.typeVal, mActivity);
            // A rating of zero or below hides the badge instead of showing "0.0".
            if (saloonBean.getAvgRating() > 0) {
                double rating = saloonBean.getAvgRating();
                // An exact half is kept and anything else is rounded to the nearest whole number;
                // for example 3.5 shows "3.5", 3.7 becomes 4 and shows "4.0", and 3.25 shows
                // "3.0".
                if (!(saloonBean.getAvgRating() + "").split("\\.")[1].equalsIgnoreCase("5"))
                    rating = Math.round(saloonBean.getAvgRating());
                holder.avgRating.setText(rating + "");
                holder.avgRating.setVisibility(View.VISIBLE);
            } else {
                holder.avgRating.setVisibility(View.GONE);
            }
            // Schedule starts at Monday; Sunday maps to the last entry
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 2 gives Monday 0
            // up to Saturday 5 and leaves Sunday at -1.
            dayOfWeek -= 2;
            if (dayOfWeek < 0 || dayOfWeek > 6) {
                // Sunday's -1 is sent to the last schedule index, which is 6 for a seven-day list;
                // an empty list gives -1 here.
                dayOfWeek = saloonBean.getScheduleTiming().size() - 1;
            }
            try {
                HashMap<String, String> timeHash = null;
                // An index the schedule list doesn't have is caught here, which leaves timeHash
                // null so the tile reads as closed.
                try {
                    timeHash = saloonBean.getScheduleTiming().get(dayOfWeek);
                } catch (Exception e) {

                }
                // Empty defaults mean that a missing schedule entry takes the "Closed Now" branch
                // below.
                String open_time = "", close_time = "", day = "";
                if (timeHash != null) {
                    open_time = timeHash.get("open");
                    close_time = timeHash.get("close");
                    day = timeHash.get("day");
                }

                // A missing opening or closing time is shown as closed, in red.
                if (open_time.equals("") || close_time.equals("")) {
                    holder.seeOffer.setText("Closed Now");
                    holder.seeOffer.setTextColor(Color.RED);
                } else {
                    Date currentDate = new Date();

                    // Parsing the stored times and the current time with the same "HH:mm" pattern
                    // puts all three on the same day, so they compare by time of day alone.
                    SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm");
                    String localTime = localDateFormat.format(currentDate.getTime());
                    try {
                        Date open_date = localDateFormat.parse(MobileUtils.convertTimeDotToColon(open_time));
                        Date close_date = localDateFormat.parse(MobileUtils.convertTimeDotToColon(close_time));
                        Date current_date = localDateFormat.parse(localTime);

                        // The bounds are strict; with open 10:00 and close 20:00, 14:30 shows
                        // "Open Now" but exactly 10:00 shows "Closed Now", and a closing time past
                        // midnight such as 02:00 is never after the current time.
                        if (open_date.before(current_date) && close_date.after(current_date)) {
                            holder.seeOffer.setText("Open Now");
                            holder.seeOffer.setTextColor(mActivity.getResources().getColor(R.color.green));
                        } else {
                            holder.seeOffer.setText("Closed Now");
                            holder.seeOffer.setTextColor(mActivity.getResources().getColor(R.color.red));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
                outOfBoundsException.printStackTrace();
            }
            if (TextUtils.isEmpty(saloonBean.getBranchId())) {
                holder.outletTV.setVisibility(View.GONE);
            } else {
                holder.outletTV.setVisibility(View.GONE);
            }
            // Index 0 is parsed as latitude and index 1 as longitude, the reverse of the salon's
            // stored order.
            String location = prefManager.getCurrLocLatLng();
            String[] locData = location.split(",");
            Location userLoc = new Location("");
            userLoc.setLatitude(Double.parseDouble(locData[0]));
            userLoc.setLongitude(Double.parseDouble(locData[1]));

            Location saloonLoc = new Location("");

            // Saloon location is stored as [longitude, latitude]
            saloonLoc.setLatitude(Double.parseDouble(String.valueOf(saloonBean.getLocation().get(1))));
            saloonLoc.setLongitude(Double.parseDouble(String.valueOf(saloonBean.getLocation().get(0))));

            // distanceTo returns metres, so dividing by 1000 gives kilometres; for example 2345.6
            // m becomes "2.35 Km", and the formatter uses the default locale's decimal separator.
            float distance = (userLoc.distanceTo(saloonLoc)) / 1000;
            String estimatedDis = String.format("%.2f", distance);
            holder.distance.setText(estimatedDis + " Km");
            holder.saloonAddress.setText(saloonBean.getLocality());

            // Whether the booking button shows is decided entirely by
            // MobileUtils.isBookingAllowed.
            if (MobileUtils.isBookingAllowed(saloonBean)) {
                holder.bookBtn.setVisibility(View.VISIBLE);
            } else {
                holder.bookBtn.setVisibility(View.GONE);
            }


            // Nothing is inserted between the base and the bean's path, so the path has to begin
            // with its own separator.
            String ip = "http://booking.example/Images" + saloonBean.getFrontPageUrl();

            holder.dummyText.setText("" + saloonBean.getSaloonName());

            // Glide shows the blurred drawable while loading and also when the load fails, and a
            // new load into a recycled tile replaces the earlier one.
            Glide.with(mActivity)
                    .load(ip)
                    .placeholder(R.drawable.blurr)
                    .error(R.drawable.blurr)
                    .into(holder.iv1);

        }

    }

    @Override
    public int getItemCount() {
        // The count includes null progress placeholders, not just salons.
        return saloonBeanArrayList.size();
    }

    /**
     * Shows a cancelable progress dialog, requests the salon by id and, on a response, parses it
     * and starts the detail screen. The dialog is hidden on both the success and the error path.
     */
    private void fetchSaloonFromId(SaloonBean saloonBean) {
        final CommonUtility utility = new CommonUtility(mActivity);
        final ProgressDialog pDialog = new ProgressDialog(mActivity);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        String url = "https://booking.example:8081/findSaloon/" + saloonBean.getSaloonId();
        CustomRequest jsObjRequest = new CustomRequest(url, null,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The bean handed to the detail screen is the freshly parsed server
                        // record, not the list item that was tapped.
                        new CommonParser().saloonParsing(mActivity, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                SaloonBean saloonBean = (SaloonBean) object;
                                Intent saloonDetails = new Intent(mActivity, SaloonDetailActivity.class);
                                saloonDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                saloonDetails.putExtra("saloon", saloonBean);
                                mActivity.startActivity(saloonDetails);

                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] objects) {

                            }

                            @Override
                            public void onErrorReceive(String errorMsg) {

                            }
                        });
                        // Runs after saloonParsing returns, whichever of its callbacks fired.
                        utility.hidepDialog(pDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utility.hidepDialog(pDialog);
            }
        });

        // A new request queue is created for each tap, and the request runs on it.
        RequestQueue requestQueue = Volley.newRequestQueue(mActivity);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Looks up each child view once when a tile is inflated, so binding does not repeat
     * findViewById.
     */
    public class SaloonViewHolder extends RecyclerView.ViewHolder {
        TextView saloonName, saloonAddress, avgRating, seeOffer;
        TextView distance, typeVal, averageCostTV,
                averageCostVal, openHrsVal, specialTV,
                specialVal, outletTV, bookBtn, dummyText;
        ImageView iv1;
        LinearLayout imgLL;

        public SaloonViewHolder(View itemView) {
            super(itemView);
            saloonName = (TextView) itemView.findViewById(R.id.sal_name);
            saloonAddress = (TextView) itemView.findViewById(R.id.sal_address);
            avgRating = (TextView) itemView.findViewById(R.id.avg_rating);
            seeOffer = (TextView) itemView.findViewById(R.id.see_offer);
            distance = (TextView) itemView.findViewById(R.id.distance);
            typeVal = (TextView) itemView.findViewById(R.id.type_val);
            averageCostTV = (TextView) itemView.findViewById(R.id.average_cost);
            averageCostVal = (TextView) itemView.findViewById(R.id.average_cost_val);
            openHrsVal = (TextView) itemView.findViewById(R.id.open_hrs_val);
            specialTV = (TextView) itemView.findViewById(R.id.special_tv);
            specialVal = (TextView) itemView.findViewById(R.id.special_val);
            imgLL = (LinearLayout) itemView.findViewById(R.id.img_ll);
            outletTV = (TextView) itemView.findViewById(R.id.outlet_tv);
            bookBtn = (TextView) itemView.findViewById(R.id.book_btn);
            iv1 = (ImageView) itemView.findViewById(R.id.iv1);
            dummyText = (TextView) itemView.findViewById(R.id.dummyText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it follows items inserted or
                    // removed since the tile was bound.
                    fetchSaloonFromId(saloonBeanArrayList.get(getAdapterPosition()));
                }
            });


        }
    }
}
