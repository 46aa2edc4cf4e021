/*
 * Fetches the customer's favourite salons from the server each time the view is created, then
 * hands the response to CommonParser. The parsed SaloonBean list is shown in a vertical
 * RecyclerView through MyFavRV, or a no-data text is shown instead. A progress dialog is shown
 * before the request and hidden in both the success and error paths. mContext and mActivity are
 * captured in onAttach and used by the request, the dialog and the adapter.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.MyFavRV;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFavListFrag extends Fragment {

    //Member Variables
    private Context mContext;
    private AppCompatActivity mActivity;
    private Dialog pDialog;
    private SharedPrefManager prefManager;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyFavRV myFavRV;
    private TextView noDataTV;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private boolean loading = true;
    /**
     * This field lives as long as the fragment instance, not just its view, and each successful
     * fetch appends to it with addAll.
     */
    private ArrayList<SaloonBean> saloonBeanArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_fav_list, container, false);
        prefManager = new SharedPrefManager(mContext);
        // A new progress dialog is created for each view, and getFavList shows and hides it.
        pDialog = MobileUtils.setCustomDialog(mContext);

        //Recycler View
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fav_rv);
        // A default LinearLayoutManager lays the rows out vertically.
        mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);

        noDataTV = (TextView) rootView.findViewById(R.id.no_data_tv);

        //Get Fav
        getFavList();

        return rootView;
    }

    private void getFavList() {
        //Show loading dialog
        CommonUtility utility = new CommonUtility(mContext);
        utility.showDialog(pDialog);
        // The stored customer id is the last path segment of the request.
        String getSaloonUrl = "https://salon-api.example:8081/customer/myFavoriteSaloons/" + prefManager.getCustomerId();
        CustomRequest getSaloonRequest = new CustomRequest(getSaloonUrl, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommonParser commonParser = new CommonParser();
                commonParser.saloonListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object data) {
                        // The parser's result is treated as an ArrayList. A null or empty result
                        // shows the no-data text and leaves the list untouched.
                        if (data != null && ((ArrayList) data).size() != 0) {
                            saloonBeanArrayList.addAll(((ArrayList) data));
                            // A new adapter is built on every successful fetch rather than
                            // notifying an existing one.
                            setRecycler();
                            noSalonsFound(View.GONE);
                        } else {
                            noSalonsFound(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] data) {

                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {
                        // A parse error also shows the no-data text, the same as an empty list.
                        noSalonsFound(View.VISIBLE);
                    }
                });
                // hideDialog runs after saloonListParsing returns, whichever callback it used.
                utility.hideDialog(pDialog);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is hidden first, and then the no-data text is
                // shown.
                utility.hideDialog(pDialog);
                noSalonsFound(View.VISIBLE);
            }
        });
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        requestQueue.add(getSaloonRequest);
    }

    private void setRecycler() {
        // The adapter receives the same list object, not a copy, along with the host activity.
        myFavRV = new MyFavRV(saloonBeanArrayList, mActivity);
        recyclerView.setAdapter(myFavRV);
    }

    private void noSalonsFound(int visibility) {
        noDataTV.setVisibility(visibility);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an AppCompatActivity for this cast to succeed, which MyFavActivity is.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
