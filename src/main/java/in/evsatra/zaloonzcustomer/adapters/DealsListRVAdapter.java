/*
 * Shows a list of time-limited deals in a RecyclerView, where a null entry in the list stands for
 * a loading row drawn with the progress layout. getItemViewType maps each entry to a view type,
 * onCreateViewHolder inflates the deal tile or the progress row for that type, and
 * onBindViewHolder fills deal tiles and wires their avail button. Tapping avail requests the
 * deal's salon by id and parses it through CommonParser. It then opens the booking screen if the
 * user is logged in, or the login screen if not, passing the salon and the deal in a bundle either
 * way.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.login.LoginActivity;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.BookingActivity;
import in.evsatra.zaloonzcustomer.viewHolders.ProgressViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class DealsListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared with the caller, where null entries mark loading rows; the adapter reads
     * it on every count and bind, so the caller must notify the adapter after changing it.
     */
    private ArrayList<DealsBean> dealsList;
    /**
     * Used as the context for the preferences and the progress dialog, and to start the next
     * activity.
     */
    private AppCompatActivity mActivity;
    /**
     * Read once the salon arrives, to choose between the booking screen and the login screen.
     */
    private SharedPrefManager prefManager;

    public DealsListRVAdapter(ArrayList<DealsBean> dealsList, AppCompatActivity mActivity) {
        this.dealsList = dealsList;
        this.mActivity = mActivity;
        prefManager = new SharedPrefManager(mActivity);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a null entry (loading row) and 1 for a deal; onCreateViewHolder and
        // onBindViewHolder both switch on these two values.
        return dealsList.get(position) == null ? -1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Any type other than 1, which here can only be -1, gets the progress row.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_deal_tile, parent, false);
            holder = new DealsViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no binding, so only deal tiles are filled.
        if (holder.getItemViewType() == 1) {
            final DealsBean dealsBean = dealsList.get(position);
            DealsViewHolder dealsViewHolder = (DealsViewHolder) holder;
            // The label depends on the discount type, matched ignoring case: a Percent deal with
            // amount 20 shows "20% Off", and an Amount deal with 150 shows "Rs.150/-"; other types
            // set no text here.
            if ("Percent".equalsIgnoreCase(dealsBean.getDiscountType())) {
                dealsViewHolder.off.setText(dealsBean.getDiscountAmount() + "% Off");
            } else if ("Amount".equalsIgnoreCase(dealsBean.getDiscountType())) {
                dealsViewHolder.off.setText("Rs." + dealsBean.getDiscountAmount() + "/-");
            }
            MobileUtils.setCapital(dealsViewHolder.salonName, dealsBean.getSalonName(), mActivity);
            dealsViewHolder.services.setText(dealsBean.getServiceStr());
            dealsViewHolder.code.setText(dealsBean.getDealCode());

            // The countdown is driven by the deal's valid-to value.
            MobileUtils.setTimer(dealsViewHolder.timer, dealsBean.getValidTo());

            dealsViewHolder.avail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dealsBean is final, so the listener keeps this position's deal and hands it
                    // on together with the salon.
                    fetchSaloonFromId(dealsBean.getSalonId(), dealsBean);
                }
            });
        }

    }

    /**
     * Loads the full salon record for a deal and routes the user onward. A cancelable progress
     * dialog is shown first, and it is hidden after the response has been handed to the parser, or
     * on a network error.
     */
    private void fetchSaloonFromId(String id, final DealsBean dealsBean) {
        final CommonUtility utility = new CommonUtility(mActivity);
        final ProgressDialog pDialog = new ProgressDialog(mActivity);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        // The salon id is appended as the last path segment of the lookup address.
        String url = "https://salonapp.example:8081/findSaloon/" + id;
        CustomRequest customRequest = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        CommonParser saloonParser = new CommonParser();
                        saloonParser.saloonParsing(mActivity, response,
                                new ResponseCallback() {

                                    @Override
                                    public void onSuccessReceive(Object o) {
                                        // The parser delivers the salon as an Object, which is
                                        // cast here to SaloonBean.
                                        SaloonBean saloon = (SaloonBean) o;
                                        // Both branches put the salon, the deal, the salon id,
                                        // "isBook" true and "fragmentType" "Deals" into a bundle
                                        // stored under the "bundle" extra. The login branch also
                                        // adds "screen" with the value "Booking", which tells the
                                        // receiving screen where the user was headed.
                                        if (prefManager.isLoggedIn()) {
                                            Intent intent = new Intent(mActivity, BookingActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("isBook", true);
                                            bundle.putString("fragmentType", "Deals");
                                            bundle.putParcelable("salonBean", saloon);
                                            bundle.putParcelable("dealBean", dealsBean);
                                            bundle.putString("salonId", saloon.getSaloonId());
                                            intent.putExtra("bundle", bundle);
                                            mActivity.startActivity(intent);
                                        } else {
                                            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("salonBean", saloon);
                                            bundle.putParcelable("dealBean", dealsBean);
                                            bundle.putString("screen", "Booking");
                                            bundle.putString("fragmentType", "Deals");
                                            bundle.putBoolean("isBook", true);
                                            bundle.putString("salonId", saloon.getSaloonId());
                                            loginIntent.putExtra("bundle", bundle);
                                            mActivity.startActivity(loginIntent);
                                        }

                                    }

                                    @Override
                                    public void onSuccessReceiveObjects(Object[] objects) {

                                    }

                                    @Override
                                    public void onErrorReceive(String error) {


                                    }
                                });

                        // Runs after saloonParsing returns, so the dialog is dismissed whether or
                        // not the success callback fired.
                        utility.hidepDialog(pDialog);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is dismissed and nothing else happens.
                utility.hidepDialog(pDialog);

            }
        });
        // Goes through the app's shared request queue.
        AppController.getInstance().addToRequestQueue(customRequest);
    }


    @Override
    public int getItemCount() {
        // Loading rows are counted too, since their null entries stay in the list.
        return dealsList.size();
    }

    /**
     * Holds the six text views of one deal tile, looked up once per holder so that binding does
     * not search the view tree again.
     */
    public class DealsViewHolder extends RecyclerView.ViewHolder {
        TextView timer, off, salonName, services, code, avail;

        public DealsViewHolder(View itemView) {
            super(itemView);
            timer = (TextView) itemView.findViewById(R.id.timer);
            off = (TextView) itemView.findViewById(R.id.off);
            salonName = (TextView) itemView.findViewById(R.id.salon_name);
            services = (TextView) itemView.findViewById(R.id.services);
            code = (TextView) itemView.findViewById(R.id.code);
            avail = (TextView) itemView.findViewById(R.id.avail);
        }
    }
}
