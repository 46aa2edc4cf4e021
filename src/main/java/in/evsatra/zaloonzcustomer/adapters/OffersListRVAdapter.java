/*
 * Lists offers as offers_tile rows and shows a progress row for any null entry in the list.
 * Tapping a row's avail button shows a progress dialog, fetches the salon by id and hands the
 * response to CommonParser. On a parsed salon it opens BookingActivity when the user is logged in
 * and MobileUtils.isValid accepts the salon; otherwise it shows a toast. When the user is not
 * logged in, it opens LoginActivity with the same data. The dialog is hidden both when a response
 * arrives and when the request fails.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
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

public class OffersListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<OfferBean> offerList;
    private AppCompatActivity mActivity;
    private SharedPrefManager prefManager;

    public OffersListRVAdapter(ArrayList<OfferBean> offerList, AppCompatActivity mActivity) {
        this.offerList = offerList;
        this.mActivity = mActivity;
        prefManager = new SharedPrefManager(mActivity);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView salname;
        TextView off_price;
        TextView on_price;
        TextView offers_description;
        TextView availBtn;

        public OfferViewHolder(View itemView) {
            super(itemView);
            salname = (TextView) itemView.findViewById(R.id.salname);
            off_price = (TextView) itemView.findViewById(R.id.off_price);
            on_price = (TextView) itemView.findViewById(R.id.on_price);
            offers_description = (TextView) itemView.findViewById(R.id.offers_description);
            availBtn = (TextView) itemView.findViewById(R.id.avail_btn);
        }
    }

    // null entries are shown as a loading row
    @Override
    public int getItemViewType(int position) {
        // Returns -1 for the loading marker and 1 for an offer; onCreateViewHolder treats any type
        // other than 1 as a progress row.
        return offerList.get(position) == null ? -1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_tile, parent, false);
            recyclerViewHolder = new OfferViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            recyclerViewHolder = new ProgressViewHolder(view);

        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, so progress rows receive no binding at all.
        int type = holder.getItemViewType();
        if (type == 1) {
            final OfferBean offerBean = offerList.get(position);
            OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
            offerViewHolder.salname.setText(offerBean.getSaloonName());
            offerViewHolder.off_price.setText("Rs" + offerBean.getOfflinePrice() + "/-");
            offerViewHolder.on_price.setText("Rs" + offerBean.getChargedAmount() + "/-");
            offerViewHolder.offers_description.setText(offerBean.getDescription());
            // The listener is set again on every bind, so a recycled holder captures the offer it
            // currently shows.
            offerViewHolder.availBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String salId = offerBean.getSaloonId();
                    fetchSaloonFromId(salId,offerBean);
                }
            });
        }
    }
    /**
     * Parsing and all navigation happen inside the network callback, so nothing launches until the
     * salon arrives.
     */
    private void fetchSaloonFromId(String id, final OfferBean offerBean){
        final CommonUtility commonUtility = new CommonUtility(mActivity);
        final ProgressDialog pDialog = new ProgressDialog(mActivity);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        commonUtility.showpDialog(pDialog);
        String url = "https://salonapp.example:8081/findSaloon/" + id;
        CustomRequest customRequest = new CustomRequest(url, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommonParser commonParser = new CommonParser();
                commonParser.saloonParsing(mActivity, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object obj) {
                        SaloonBean saloonBean = (SaloonBean) obj;
                        if (prefManager.isLoggedIn()){
                            boolean isAvail = MobileUtils.isValid(saloonBean);
                            if (isAvail){
                                Intent intent = new Intent(mActivity, BookingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isBook",true);
                                bundle.putString("fragmentType","Offers");
                                // The count is set to 1 just before the offer is parceled, so the
                                // booking screen receives an offer with a count of one.
                                offerBean.setCount(1);
                                bundle.putParcelable("offerBean",offerBean);
                                bundle.putParcelable("salonBean",saloonBean);
                                bundle.putString("salonId",saloonBean.getSaloonId());
                                // All extras travel inside one Bundle under the key "bundle", so
                                // the receiving activities have to read them from there.
                                intent.putExtra("bundle",bundle);
                                mActivity.startActivity(intent);
                            }else {
                                // A salon rejected by MobileUtils.isValid only raises a toast, and
                                // no screen is opened.
                                Toast.makeText(mActivity,"You Can-not Avail This!",Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            // When the user is not logged in, LoginActivity gets the same salon,
                            // offer and flags, plus screen "Booking", carried in the same wrapped
                            // bundle.
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("salonBean",saloonBean);
                            offerBean.setCount(1);
                            bundle.putParcelable("offerBean",offerBean);
                            bundle.putString("screen","Booking");
                            bundle.putString("fragmentType","Offers");
                            bundle.putBoolean("isBook",true);
                            bundle.putString("salonId",saloonBean.getSaloonId());
                            intent.putExtra("bundle",bundle);
                            mActivity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onErrorReceive(String msg) {

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objs) {

                    }
                });
               // Runs after saloonParsing returns, whichever callback it invoked, so the dialog
               // closes on every response.
               commonUtility.hidepDialog(pDialog);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request failure the dialog is closed and nothing else happens.
                commonUtility.hidepDialog(pDialog);
            }
        });
        // The request goes onto the app-wide queue that the AppController singleton holds.
        AppController.getInstance().addToRequestQueue(customRequest);
    }
    @Override
    public int getItemCount() {
        return offerList.size();
    }
}
