/*
 * Displays packages near the user's stored location in a two-column grid that grows page by page
 * as the user scrolls. onCreateView resets state and asks getPackagesList for page 0. Each parsed
 * response is appended to packageBeanArrayList and handed to setRecycler, which attaches or
 * refreshes the adapter, increments pageNo and registers a scroll listener. Reaching the last row
 * while loading is true adds a null loading row and fetches the next page; whichever handler
 * answers removes that row and sets loading back to true.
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
import in.evsatra.zaloonzcustomer.adapters.PackageListRVAdapter;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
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

public class PackageListFrag extends Fragment {

    private View rootView;
    private Context mContext;
    private AppCompatActivity mActivity;
    private RecyclerView recyclerView;
    private SharedPrefManager prefManager;
    private ProgressDialog pDialog;
    /**
     * Number of pages received; 0 also means the adapter has not been built yet.
     */
    private int pageNo=0;
    /**
     * Written by the scroll listener on each downward scroll to test whether the last row is
     * visible.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Set false when a scroll-triggered load starts, and true again when its page arrives.
     */
    private boolean loading = true;
    /**
     * Packages shown in the grid; during a further fetch the last entry is a null placeholder.
     */
    private ArrayList<PackageBean> packageBeanArrayList = new ArrayList<>();
    private String lastId = "";
    private PackageListRVAdapter packageRVAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_package_list, container, false);
        // mContext was set in onAttach, which runs before onCreateView.
        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.package_rv);
        mLayoutManager = new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Starting again from page 0 with an empty list keeps a recreated view from appending to
        // the old rows.
        pageNo = 0;
        loading = true;
        packageBeanArrayList.clear();
        getPackagesList();




        return rootView;
    }


    private void getPackagesList() {
        Map<String, String> params = new HashMap<>();
        // Sends pages received so far, so the requests carry 0, then 1, 2...
        params.put("pageNo", ""+pageNo);
        // The stored location must look like "lat,lng": "12.9,77.6" yields latitude "12.9" and
        // longitude "77.6". A string without a comma makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        final CommonUtility utility = new CommonUtility(mContext);
        utility.showDialog(pDialog);
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.example:8081/allPackages",
                params, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().packageListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // A positive pageNo means the scroll listener added a null row at the end;
                        // it is removed, and its old index (the size after removal) is reported,
                        // before the new packages are appended.
                        if(pageNo>0){
                            loading = true;
                            packageBeanArrayList.remove(packageBeanArrayList.size() - 1);
                            packageRVAdapter.notifyItemRemoved(packageBeanArrayList.size());
                        }
                        // A null result leaves the list and pageNo unchanged.
                        if(object!=null){
                            packageBeanArrayList.addAll((ArrayList<PackageBean>) object);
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
                // The dialog is hidden after parsing, whichever callback the parser invoked.
                utility.hideDialog(pDialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same placeholder removal as on success; loading becomes true again so a
                // later scroll can retry the same page.
                if(pageNo>0){
                    loading = true;
                    packageBeanArrayList.remove(packageBeanArrayList.size() - 1);
                    packageRVAdapter.notifyItemRemoved(packageBeanArrayList.size());
                }
                MobileUtils.volleyErrorAlert(error, mContext);
                utility.hideDialog(pDialog);
            }
        });

        // Goes through the app's shared request queue.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Invoked after each page is appended. On page 0 it creates the adapter from the list and sets
     * it on the grid; otherwise it asks the existing adapter to redraw every row. pageNo is then
     * incremented, so the next request carries the following page number.
     */
    private void setRecycler() {
        if(pageNo==0){
            packageRVAdapter = new PackageListRVAdapter(packageBeanArrayList,mActivity);
            recyclerView.setAdapter(packageRVAdapter);
        }else {
            packageRVAdapter.notifyDataSetChanged();
        }
        pageNo++;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a positive dy, a downward scroll, is checked.
                if (dy > 0)
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Met when the final row is showing: 2 visible rows from position 4 in a
                        // list of 6 give 2 + 4 = 6 >= 6.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared before the request, so further scroll events cannot start
                            // another load until a handler restores it.
                            loading = false;
                            // The null entry drives the loading row at the end; the handlers
                            // remove it as the last entry.
                            packageBeanArrayList.add(null);
                            packageRVAdapter.notifyItemInserted(packageBeanArrayList.size() - 1);
                            getPackagesList();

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
        // The host must be an AppCompatActivity or the cast throws; the adapter is given this
        // activity.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
