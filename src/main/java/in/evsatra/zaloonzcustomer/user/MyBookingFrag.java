/*
 * Fetches the customer's bookings when its view is created and shows them in a vertical list, or a
 * "no data" label when there are none or the call fails. onAttach must run first, since
 * onCreateView uses the context for preferences, the dialog and the queue, and the adapter
 * receives the activity stored there. getBookings posts to the per-customer endpoint, shows a
 * dialog and passes the response to CommonParser, whose callback chooses between setRecycler and
 * the empty label; the dialog is hidden on both the success and error paths.
 */
package in.evsatra.zaloonzcustomer.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.MyBookingRVAdapter;
import in.evsatra.zaloonzcustomer.bean.BookingBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyBookingFrag extends Fragment {
    private RecyclerView recyclerView;
    private TextView noDataTV;
    private ArrayList<BookingBean> bookingBeanArrayList;
    private MyBookingRVAdapter myBookingRV;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private AppCompatActivity mActivity;
    private Dialog pDialog;
    private View rootView;
    private SharedPrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_booking, container, false);
        prefManager = new SharedPrefManager(mContext);
        // Recreated empty in each onCreateView, so a rebuilt view starts without stale bookings
        // before the new fetch appends.
        bookingBeanArrayList = new ArrayList<>();
        pDialog = MobileUtils.setCustomDialog(mContext);
        noDataTV = (TextView) rootView.findViewById(R.id.no_data_tv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fav_rv);
        mLayoutManager = new LinearLayoutManager(mContext);
        // A default LinearLayoutManager lays items out vertically.
        recyclerView.setLayoutManager(mLayoutManager);
        getBookings();
        return rootView;
    }

    private void getBookings() {
        // The customer id is appended directly to the path; the request carries no body params.
        String url = "https://backend.example:8081/viewAllBooking/" + prefManager.getCustomerId();
        final CommonUtility utility = new CommonUtility(mContext);
        utility.showDialog(pDialog);

        CustomRequest request = new CustomRequest(Request.Method.POST,
                url,
                null, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        new CommonParser().bookingBeanParsing(mContext, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                // Null and an empty list both count as no bookings.
                                if (object == null || ((ArrayList<BookingBean>) object).size() == 0) {
                                    noBookingsFound(View.VISIBLE);
                                } else {
                                    // Appends to the list so the adapter built next sees every
                                    // result.
                                    bookingBeanArrayList.addAll((ArrayList<BookingBean>)object);
                                    setRecycler();
                                    // The label is hidden only once data is shown.
                                    noBookingsFound(View.GONE);
                                }
                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] objects) {

                            }

                            @Override
                            public void onErrorReceive(String errorMsg) {
                                // A parser error shows the same empty label as an empty result.
                                noBookingsFound(View.VISIBLE);
                            }
                        });
                        // Hidden after parsing, whichever callback ran.
                        utility.hideDialog(pDialog);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures hide the dialog and show the empty label, with no
                        // alert.
                        utility.hideDialog(pDialog);
                        noBookingsFound(View.VISIBLE);
                    }
                }
        );
        // Builds a new queue for each fetch.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
    }

    private void setRecycler() {
        // Uses mActivity from onAttach; the adapter is handed the same list instance filled above.
        myBookingRV = new MyBookingRVAdapter(bookingBeanArrayList, mActivity);
        recyclerView.setAdapter(myBookingRV);
    }

    private void noBookingsFound(int visi) {
        // visi is a View visibility constant, VISIBLE or GONE here.
        noDataTV.setVisibility(visi);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
