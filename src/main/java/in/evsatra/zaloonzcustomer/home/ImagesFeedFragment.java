/*
 * Shows the paged image timeline from the server in a RecyclerView with endless scrolling.
 * onCreateView resets the list, the page number and the loading flag, then fetches page 0. Each
 * response appends its items and calls setRecycler, which sets the adapter on the first page,
 * notifies it on later pages, advances pageNo and adds a scroll listener. Scrolling to the end
 * adds a null placeholder row and fetches the next page, and the response or error removes that
 * placeholder again. The loading flag keeps a second request from starting while one is pending,
 * and the server's COUNT decides whether another page exists.
 */
package in.evsatra.zaloonzcustomer.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.FeedListAdapter;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesFeedFragment extends Fragment {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ArrayList<FeedItem> feedItems;
    private FeedListAdapter listAdapter;
    private View rootview;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the layout manager and
     * adapter are built.
     */
    private Context mContext;
    private ProgressBar progressImage;
    /**
     * Item total from the last response's COUNT field. Scrolling requests another page only while
     * this value exceeds the adapter's item count.
     */
    private int count;
    private String URL_FEED = "https://salonly.example:8081/getTimelineImages";
    /**
     * Page to request next. It starts at 0 and is advanced in setRecycler only after a response
     * has added items.
     */
    private int pageNo=0;
    /**
     * True while a new page may be requested. It is cleared when a page request starts and set
     * again when a later page answers or fails.
     */
    private boolean loading = true;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private LinearLayoutManager mLayoutManager;
    int c = 0;
    public ImagesFeedFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        mContext=context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_images_feed, container, false);
        recyclerView=(RecyclerView) rootview.findViewById(R.id.rv1);
        progressImage=(ProgressBar)rootview.findViewById(R.id.progressImage);
        // Rebuilt along with pageNo and loading each time the view is created, so a recreated view
        // starts again from page 0.
        feedItems = new ArrayList<FeedItem>();
        pageNo = 0;
        loading = true;
        mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        getImageList();

        return rootview;
    }

    private void getImageList() {

        HashMap<String, String> params=new HashMap<>();
        params.put("pageNo",""+pageNo);

        CustomRequest feedReq = new CustomRequest(Request.Method.POST,URL_FEED,
                params, null ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            try {
                                JSONArray data = response.getJSONArray("DATA");
                                count = MobileUtils.getJSONInt(response, "COUNT");
                                if (data != null) {
                                    // From page 1 on, the last list entry is the null placeholder
                                    // added by the scroll listener, so it is removed before new
                                    // items are appended. Page 0 has no placeholder.
                                    if (pageNo > 0) {
                                        // drop the loading placeholder added on scroll
                                        loading = true;
                                        feedItems.remove(feedItems.size() - 1);
                                        listAdapter.notifyItemRemoved(feedItems.size());
                                    }


                                    for (int i=0;i<data.length();i++)
                                    {
                                        JSONObject jsonObject=MobileUtils.getJSONObject(data,i);
                                        FeedItem item = new FeedItem();
                                        item.setImage(MobileUtils.getJSONString(jsonObject,"url"));
                                        item.setSaloonName(MobileUtils.getJSONString(jsonObject, "salonName"));
                                        item.setSaloonDescription(MobileUtils.getJSONString(jsonObject, "description"));

                                        // add the item to the feed list
                                        feedItems.add(item);
                                    }

                                    // notify data changes to list adapter
                                    if (feedItems.size() > 0) {
                                        // If the list is still empty because page 0 returned
                                        // nothing, setRecycler is skipped: no adapter is set and
                                        // pageNo stays 0.
                                        setRecycler();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A page 0 failure leaves the list empty with no adapter. For later pages,
                        // removing the placeholder and resetting loading let the next scroll retry
                        // the same pageNo, since pageNo advances only on success.
                        if (pageNo > 0) {
                            // drop the loading placeholder, so a later scroll asks again
                            loading = true;
                            feedItems.remove(feedItems.size() - 1);
                            listAdapter.notifyItemRemoved(feedItems.size());
                        }
                    }
                }
        );

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(feedReq);
    }

    private void setRecycler() {
        // Page 0 creates the adapter over the shared feedItems list. Later pages only notify it,
        // because their items were already appended to that same list.
        if (pageNo == 0) {
            listAdapter = new FeedListAdapter(mContext, feedItems);
            recyclerView.setAdapter(listAdapter);
        }
        else
            listAdapter.notifyDataSetChanged();
        // Advanced here, so the next getImageList call asks for the following page.
        pageNo++;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the user scrolled down, so upward scrolls never start a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is reached when the first visible position plus the visible
                        // child count covers the whole list. For example, 10 items with first
                        // visible 6 and 4 visible gives 10 >= 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;

                            // More pages are fetched only while the server total exceeds the rows
                            // shown; for example, COUNT 25 with 10 rows adds a placeholder and
                            // fetches. When nothing is left, loading stays false and later scrolls
                            // do nothing.
                            if (count > listAdapter.getItemCount()) {
                                // The null entry marks the loading row at the end of the list, and
                                // the response handler removes it as the last element.
                                feedItems.add(null);
                                listAdapter.notifyItemInserted(feedItems.size() - 1);
                                getImageList();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Parsing json reponse and passing the data to feed view list adapter
     * */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("DATA");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                // The isNull check stores null for a missing or JSON-null url instead of letting
                // getString throw.
                item.setImage(feedObj.isNull("url") ? null : feedObj
                        .getString("url"));
                item.setSaloonName(MobileUtils.getJSONString(feedObj, "salonName"));
                item.setSaloonDescription(MobileUtils.getJSONString(feedObj, "saloonDescription"));

                // add the item to the feed list
                feedItems.add(item);
            }

            // notify data changes to list adapter
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
