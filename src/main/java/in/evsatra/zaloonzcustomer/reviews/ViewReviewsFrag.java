/*
 * Shows a salon's reviews in a paged list that loads more as the user scrolls down. onCreateView
 * sets up the list and requests page 0; each response is parsed by CommonParser, appended to
 * reviewBeanArrayList and handed to setRecycler, which builds or refreshes the adapter, advances
 * pageNo and adds a scroll listener. That listener fetches the next page only while loading is
 * true and COUNT exceeds the shown items, adding a null placeholder row that the next response or
 * error removes.
 */
package in.evsatra.zaloonzcustomer.reviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.ReviewRVAdapter;
import in.evsatra.zaloonzcustomer.bean.ReviewBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass for displaying all reviews
 */

public class ViewReviewsFrag extends Fragment {

    private RecyclerView recyclerView;
    private Context mContext;
    private SharedPrefManager prefManager;
    private ProgressDialog pDialog;
    private View rootView;
    private Bundle bundle;
    private AppCompatActivity mActivity;
    /**
     * Shared by the adapter and the paging code; a trailing null is the loading row while a later
     * page is requested.
     */
    private ArrayList<ReviewBean> reviewBeanArrayList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private ReviewRVAdapter reviewRVAdapter;
    /**
     * pageNo is the next page to request and starts at 0; count holds the total reported by the
     * server as COUNT.
     */
    private int pageNo, count;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Prevents overlapping page requests: cleared when a next-page fetch starts and set again when
     * its response or error arrives.
     */
    private boolean loading = true;

    public ViewReviewsFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_view_reviews, container, false);

        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        recyclerView = rootView.findViewById(R.id.review_rv);
        mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);

        bundle = getArguments();
        MobileUtils.setToolbar(mActivity, (Toolbar) rootView.findViewById(R.id.toolbar), "All Reviews");
        getReviewList();

        return rootView;
    }

    private void getReviewList() {

        // The salon id from the arguments and the current pageNo go into the URL, e.g. salon 12 on
        // page 1 gives .../fetchReviews/12?pageNo=1.
        String url = "https://reviews-api.example:8081/fetchReviews/" + bundle.get("salonId") + "?pageNo=" + pageNo;

        final CommonUtility utility = new CommonUtility(mContext);
        utility.showpDialog(pDialog);

        CustomRequest jsObjRequest = new CustomRequest(url, null,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        new CommonParser().reviewListParsing(mContext, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                // COUNT is read on every response and later compared to the
                                // adapter's item count to decide whether more pages exist.
                                count = MobileUtils.getJSONInt(response, "COUNT");
                                // For pages after the first, the placeholder added by the scroll
                                // listener is still last, so it is removed before new rows go in;
                                // notifyItemRemoved gets the new size, which equals the removed
                                // row's old index.
                                if (pageNo > 0) {
                                    loading = true;
                                    // drop the loading placeholder added for the next page
                                    reviewBeanArrayList.remove(reviewBeanArrayList.size() - 1);
                                    reviewRVAdapter.notifyItemRemoved((reviewBeanArrayList.size()));
                                }

                                // With a null result the list keeps its rows and setRecycler is
                                // not called, so pageNo does not advance.
                                if (object != null) {
                                    reviewBeanArrayList.addAll((ArrayList<ReviewBean>) object);
                                    setRecycler();
                                }
                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] object) {

                            }

                            @Override
                            public void onErrorReceive(String message) {

                            }
                        });

                        utility.hidepDialog(pDialog);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                RequestQueue queue = Volley.newRequestQueue(mContext);
                // On a failed page after the first, the placeholder is removed and loading reset,
                // so a later scroll can request the same pageNo again.
                if (pageNo > 0) {
                    loading = true;
                    reviewBeanArrayList.remove(reviewBeanArrayList.size() - 1);
                    reviewRVAdapter.notifyItemRemoved(reviewBeanArrayList.size());
                }
                utility.hidepDialog(pDialog);
            }
        });


        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(jsObjRequest);

    }

    private void setRecycler() {
        // Page 0 creates the adapter over reviewBeanArrayList; later pages only notify it, since
        // it already holds the same list.
        if (pageNo == 0) {
            reviewRVAdapter = new ReviewRVAdapter(reviewBeanArrayList, mActivity);
            recyclerView.setAdapter(reviewRVAdapter);
        } else
            reviewRVAdapter.notifyDataSetChanged();
        // pageNo advances only after a parsed page is shown, e.g. after page 0 it becomes 1, the
        // page the next scroll fetch requests.
        pageNo++;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The last row is on screen when the first visible position plus the
                        // visible count reaches the total, e.g. 12 + 8 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;

                            // With COUNT 25 and 20 rows shown another page is fetched; once the
                            // rows reach COUNT no placeholder is added and loading stays false.
                            if (count > reviewRVAdapter.getItemCount()) {
                                // null entry acts as the loading placeholder
                                reviewBeanArrayList.add(null);
                                reviewRVAdapter.notifyItemInserted(reviewBeanArrayList.size() - 1);

                                getReviewList();
                            }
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
        mActivity = (AppCompatActivity) getActivity();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
