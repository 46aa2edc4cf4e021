/*
 * Shows deals near the user's stored location in a two-column grid that fetches more pages as the
 * user scrolls down. onCreateView resets the paging state and calls getDealsList for page 0. Each
 * successful response appends the parsed deals and calls setRecycler, which creates or refreshes
 * the adapter, advances pageNo and adds a scroll listener. When a downward scroll reaches the last
 * row while loading is true, the listener appends a null placeholder row and calls getDealsList
 * again. The success or error handler then removes that placeholder and sets loading back to true.
 */
package in.evsatra.zaloonzcustomer.Offers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.DealsListRVAdapter;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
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

public class DealListFrag extends Fragment {
    private View rootView;
    private Context mContext;
    private AppCompatActivity mActivity;
    private RecyclerView recyclerView;
    private SharedPrefManager prefManager;
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    /**
     * Counts the pages received so far and is sent as pageNo. Zero means no adapter exists yet.
     */
    private int pageNo;
    /**
     * Filled from the layout manager on each downward scroll and compared to tell when the end of
     * the grid is on screen.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Set false when an extra page is requested, and true again when it arrives.
     */
    private boolean loading = true;
    /**
     * Holds every deal received so far, plus one null entry at the end while a further page is
     * being fetched.
     */
    private ArrayList<DealsBean> dealsBeanArrayList = new ArrayList<>();
    private String lastId = "";
    private DealsListRVAdapter dealsRVAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mContext is already set here because onAttach runs before onCreateView.
        rootView = inflater.inflate(R.layout.fragment_deal_list, container, false);
        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.deals_rv);
        mLayoutManager = new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Resetting pageNo, loading and the list makes a recreated view start again from page 0
        // instead of appending to the old rows.
        pageNo = 0;
        loading = true;
        dealsBeanArrayList.clear();

        getDealsList();



        return rootView;
    }

    /**
     * Posts the page number and the current latitude and longitude, and appends the parsed deals
     * to the list.
     */
    private void getDealsList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", ""+pageNo);
        // The stored location must be a "lat,lng" string: for "12.9,77.6" latitude gets "12.9" and
        // longitude "77.6". Without a comma, index 1 throws ArrayIndexOutOfBoundsException.
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        final CommonUtility utility = new CommonUtility(mContext);
        utility.showDialog(pDialog);
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.example:8081/allDeals",
                params, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().dealsListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // pageNo above zero means this response answers a scroll-triggered
                        // request, whose null placeholder is the last entry. Removing it and
                        // reporting its old index (the size after removal) takes the loading row
                        // out before the new deals are added.
                        if(pageNo>0){
                            loading = true;
                            dealsBeanArrayList.remove(dealsBeanArrayList.size() - 1);
                            dealsRVAdapter.notifyItemRemoved(dealsBeanArrayList.size());
                        }
                        // A null result adds nothing and skips setRecycler, so pageNo is not
                        // advanced.
                        if(object!=null){
                            dealsBeanArrayList.addAll((ArrayList<DealsBean>) object);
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
                // Runs after the parser returns, whichever of its callbacks it used.
                utility.hideDialog(pDialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same placeholder cleanup as on success, so a failed page leaves no loading
                // row and a later scroll asks again with the same pageNo.
                if(pageNo>0){
                    loading = true;
                    dealsBeanArrayList.remove(dealsBeanArrayList.size() - 1);
                    dealsRVAdapter.notifyItemRemoved(dealsBeanArrayList.size());
                }
                MobileUtils.volleyErrorAlert(error, mContext);
                utility.hideDialog(pDialog);
            }
        });

        // Goes through the app's shared request queue.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Called after each page is appended. On the first page (pageNo 0) it builds the adapter from
     * the list and attaches it; on later pages it makes the existing adapter rebind all rows.
     * pageNo then grows by one, so the next request asks for the following page.
     */
    private void setRecycler() {
        if(pageNo==0){
            dealsRVAdapter = new DealsListRVAdapter(dealsBeanArrayList,mActivity);
            recyclerView.setAdapter(dealsRVAdapter);
        }else {
            dealsRVAdapter.notifyDataSetChanged();
        }
        pageNo++;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can start a load.
                if (dy > 0)
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Fires when the last row is on screen: with 4 rows visible starting at
                        // position 6 in a list of 10, 4 + 6 = 10 >= 10.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared first, so further scroll events ignore the end of the list
                            // until this page's response or error sets it back to true.
                            loading = false;
                            // The null entry is the loading row shown while the page is fetched;
                            // both handlers remove it by taking the last entry.
                            dealsBeanArrayList.add(null);
                            dealsRVAdapter.notifyItemInserted(dealsBeanArrayList.size() - 1);
                            getDealsList();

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
        // The cast requires the host to be an AppCompatActivity; the adapter receives this
        // activity.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
