/*
 * Shows discount packages in a RecyclerView, where a null list entry becomes a loading-spinner row
 * and every other entry becomes a package tile. Binding a tile fills in the salon name, old and
 * new price, the saving and the services, and wires the avail button to fetchSaloonFromId. That
 * method shows a progress dialog and queues a salon lookup on AppController's shared queue. It
 * hands the JSON reply to CommonParser, whose success callback opens BookingActivity for a
 * logged-in user, or LoginActivity otherwise, each with a bundle holding the package and salon.
 * The adapter keeps the list it is given rather than a copy, so callers must notify it after
 * changing that list.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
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
import in.evsatra.zaloonzcustomer.bean.PackageBean;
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

public class PackageListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries may be null; a null entry stands for a progress row rather than a package.
     */
    private ArrayList<PackageBean> packageList;
    private SharedPrefManager prefManager;
    /**
     * Used as the context for inflation-free work here: dialogs, toasts, the parser and starting
     * the next screen.
     */
    private    AppCompatActivity mActivity ;
    public PackageListRVAdapter(ArrayList<PackageBean> list, AppCompatActivity activity){
        this.packageList = list;
        mActivity = activity;
        prefManager = new SharedPrefManager(activity);

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives view type -1 (progress row), anything else 1 (package tile); the
        // create and bind methods rely only on these two values.
        return packageList.get(position) == null ? -1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than 1 falls through to the progress layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_tile, parent, false);
            holder = new PackageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows carry no data, so only type 1 holders are filled in.
        if (holder.getItemViewType() == 1) {
            final PackageBean packageBean = packageList.get(position);
            final PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
            packageViewHolder.salonName.setText(packageBean.getSalonName());
            packageViewHolder.prevAmt.setText("Rs" + packageBean.getPrevAmt() + "/-");
            packageViewHolder.newAmt.setText("Rs" + packageBean.getChargedAmt() + "/-");
            // The saving is old price minus charged price, e.g. 500 and 350 give "Rs150/- off"; a
            // charged price above the old one shows a negative saving.
            packageViewHolder.off.setText("Rs" + (packageBean.getPrevAmt() - packageBean.getChargedAmt()) + "/- off");
            // cross the previous amount
            packageViewHolder.prevAmt.setPaintFlags(packageViewHolder.prevAmt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            packageViewHolder.services.setText(packageBean.getServicesStr());
            // The listener is set again on every bind, so a recycled holder always acts on the
            // package now shown in it.
            packageViewHolder.availBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchSaloonFromId(packageBean.getSalonId(),packageBean);
                }
            });

        }
    }

    /**
     * Looks up the package's salon on the server, then routes the user to booking or login with
     * both beans; the package is declared final because the callbacks capture it.
     */
    private void fetchSaloonFromId(String salonId,final PackageBean packageBean) {
        final CommonUtility utility = new CommonUtility(mActivity);
        final ProgressDialog pDialog = new ProgressDialog(mActivity);
        // A cancelable dialog can be dismissed with Back, but the queued request still runs and
        // its callbacks still fire.
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");

        utility.showpDialog(pDialog);
        // The salon id is appended as the last path segment of the lookup URL.
        String url = "https://backend.example:8081/findSaloon/"+salonId;
        CustomRequest request = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Parsing is delegated to CommonParser; only onSuccessReceive acts, and it
                        // receives a SaloonBean.
                        new CommonParser().saloonParsing(mActivity, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                final SaloonBean saloonBean = (SaloonBean) object;
                                // The package's count is set to 1 before it is put into either
                                // bundle, so both target screens receive the same value.
                                packageBean.setCount(1);
                                if (prefManager.isLoggedIn()) {
                                    // Only a salon that MobileUtils.isValid accepts leads to
                                    // booking; any other salon just shows a toast.
                                    if (MobileUtils.isValid(saloonBean)) {
                                        Intent intent = new Intent(mActivity,BookingActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isBook", true);
                                        bundle.putString("fragmentType","Package");
                                        bundle.putParcelable("packageBean",packageBean);
                                        bundle.putParcelable("salonBean", saloonBean);
                                        bundle.putString("salonId",saloonBean.getSaloonId());
                                        // The whole bundle is nested under the single extra
                                        // "bundle", so the receiving screen has to unwrap it by
                                        // that key.
                                        intent.putExtra("bundle",bundle);
                                        mActivity.startActivity(intent);

                                    } else {
                                        Toast.makeText(mActivity, "You Can-not Avail This!", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // user is not logged in
                                    // take the user to the login activity
                                    Toast.makeText(mActivity, "Please login to proceed ", Toast.LENGTH_SHORT).show();
                                    // The login intent carries the same package, salon, id and
                                    // flags as the booking path, plus "screen" set to "Booking".
                                    Intent intent = new Intent(mActivity, LoginActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("salonBean", saloonBean);
                                    bundle.putParcelable("packageBean",packageBean);
                                    bundle.putString("screen", "Booking");
                                    bundle.putString("fragmentType","Package");
                                    bundle.putBoolean("isBook", true);
                                    bundle.putString("salonId",saloonBean.getSaloonId());
                                    intent.putExtra("bundle", bundle);
                                    mActivity.startActivity(intent);

                                }

                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] objects) {

                            }

                            @Override
                            public void onErrorReceive(String errorMessage) {

                            }
                        });
                        // On the response path the dialog is hidden once saloonParsing returns,
                        // whichever of its callbacks it called.
                        utility.hidepDialog(pDialog);

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure only hides the dialog; the user sees no message and
                        // stays on this list.
                        utility.hidepDialog(pDialog);
                    }

                });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        // The count includes null progress rows, matching the positions used by getItemViewType.
        return packageList.size();
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView packageName, prevAmt , newAmt ,off, salonName, services ,availBtn;

        public PackageViewHolder(View itemView) {
            super(itemView);
            packageName = (TextView)itemView.findViewById(R.id.package_name);
            prevAmt = (TextView)itemView.findViewById(R.id.prev_amt);
            newAmt = (TextView)itemView.findViewById(R.id.new_amt);
            off = (TextView)itemView.findViewById(R.id.off);
            salonName = (TextView)itemView.findViewById(R.id.salon_name);
            services = (TextView)itemView.findViewById(R.id.services);
            // The avail control is a TextView made clickable by the listener set in
            // onBindViewHolder.
            availBtn = (TextView)itemView.findViewById(R.id.avail_btn);

        }
    }
}
