/*
 * Lists offers near the user's stored location in a two-column grid with paging driven by
 * scrolling. onCreateView clears the list, sets pageNo to 0 and calls getOfferList. A parsed
 * response is appended to offerBeanArrayList and passed to setRecycler, which attaches or
 * refreshes the adapter, counts the page and registers a scroll listener. Reaching the bottom
 * while loading is true appends a null loading row and requests the next page; the response or
 * error handler removes that row and restores loading.
 */
package in.evsatra.zaloonzcustomer.Offers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.OffersListRVAdapter;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OfferListFrag extends Fragment {
    private View rootView;
    private Context mContext;
    private AppCompatActivity mActivity;
    private RecyclerView recyclerView;
    private SharedPrefManager prefManager;
    private ProgressDialog pDialog;
    /**
     * Pages received so far; 0 also tells setRecycler that no adapter has been created yet.
     */
    private int pageNo=0;
    /**
     * Scratch values written by the scroll listener to detect that the last row is visible.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Set false once an extra page is requested, and true again when it arrives.
     */
    private boolean loading = true;
    /**
     * Offers shown in the grid; while a further page loads, its last entry is a null placeholder.
     */
    private ArrayList<OfferBean> offerBeanArrayList = new ArrayList<>();
    private OffersListRVAdapter offerRVAdapter;
    private GridLayoutManager mLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_offer_list, container, false);
        // Works because onAttach has already stored mContext before this runs.
        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.offer_rv);
        mLayoutManager = new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Reset so a recreated view begins again at page 0 with an empty list.
        pageNo = 0;
        loading = true;
        offerBeanArrayList.clear();
        getOfferList();


        return rootView;
    }


    private void getOfferList() {
        Map<String, String> params = new HashMap<>();
        // Sends the count of pages already received, so the server sees 0, then 1, 2...
        params.put("pageNo", ""+pageNo);
        // getCurrLocLatLng must return "lat,lng": "12.9,77.6" gives latitude "12.9" and longitude
        // "77.6". A value with no comma throws ArrayIndexOutOfBoundsException on index 1.
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        final CommonUtility utility = new CommonUtility(mContext);
        utility.showDialog(pDialog);
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.example:8081/getAllOfferProvided",
                params, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().offerListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // With pageNo above zero the request came from the scroll listener, which
                        // added a null row at the end. It is removed here, and its former position
                        // (equal to the size after removal) is reported to the adapter.
                        if(pageNo>0){
                            loading = true;
                            offerBeanArrayList.remove(offerBeanArrayList.size() - 1);
                            offerRVAdapter.notifyItemRemoved(offerBeanArrayList.size());
                        }
                        // When the parser passes null, no offers are added and pageNo keeps its
                        // value.
                        if(object!=null){
                            offerBeanArrayList.addAll((ArrayList<OfferBean>) object);
                            setRecycler();
                        }

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {

                    }

                    @Override
                    public void onErrorReceive(String message) {

                    }
                });
                // Hides the progress dialog once parsing has finished, on success or parse error
                // alike.
                utility.hideDialog(pDialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Removes the placeholder and re-enables loading so a later scroll retries the
                // same page.
                if(pageNo>0){
                    loading = true;
                    offerBeanArrayList.remove(offerBeanArrayList.size() - 1);
                    offerRVAdapter.notifyItemRemoved(offerBeanArrayList.size());
                }
                MobileUtils.volleyErrorAlert(error, mContext);
                utility.hideDialog(pDialog);
            }
        });

        // Queued on the app's shared request queue.
        AppController.getInstance().addToRequestQueue(request);
    }
    /**
     * Runs after each page is appended. The first page (pageNo 0) creates the adapter and attaches
     * it; later pages notify the existing adapter that the data changed. Incrementing pageNo
     * afterwards makes the next request ask for the following page.
     */
    private void setRecycler() {
        if(pageNo==0){
            offerRVAdapter = new OffersListRVAdapter(offerBeanArrayList,mActivity);
            recyclerView.setAdapter(offerRVAdapter);
        }else {
            offerRVAdapter.notifyDataSetChanged();
        }
        pageNo++;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (dy not positive) never trigger a load.
                if (dy > 0)
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // True once the last row is showing: 4 visible rows from position 8 in a
                        // list of 12 give 4 + 8 = 12 >= 12.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Set false before requesting, so more scroll events do not start a
                            // second load for the same page.
                            loading = false;
                            // Adds the null loading row at the end; the handlers later drop the
                            // last entry to remove it.
                            offerBeanArrayList.add(null);
                            offerRVAdapter.notifyItemInserted(offerBeanArrayList.size() - 1);
                            getOfferList();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException unless the host is an AppCompatActivity; the adapter gets this
        // activity.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
