/*
 * Shows a paged list of saloons near the user's saved location, plus a row of platinum saloon
 * tiles above it, and restarts the list from page 0 when the filter fragment hands back new
 * parameters. onCreate requests page 0 through getSaloonList and the tiles through
 * getPlatinumSaloon. Each page that returns rows goes through setRecycler, which binds or
 * refreshes the adapter, advances pageNo and attaches scroll listeners that ask for the next page.
 * The callbacks share pageNo, loading, count, url, filtersMap and saloonBeanArrayList: a null
 * entry appended to the list marks a pending page, and the answer or error for that page removes
 * it. While the activity is resumed, a connectivity receiver sends the user to NoInternetActivity
 * when the network drops.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.evsatra.zaloonzcustomer.ConnectivityReceiver;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.SaloonRVAdapter;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.checkinternet.NoInternetActivity;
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
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the connectivity listener so that AppController can deliver network changes to
 * onNetworkConnectionChanged while this activity is registered in onResume.
 */
public class SaloonListActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private Dialog pDialog;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private SaloonRVAdapter salRVAdapter;
    private NestedScrollView nestedScroll;
    /**
     * True when no next-page request is outstanding. Set false before a page request goes out, and
     * set back to true when the answer for a later page arrives, or its request fails.
     */
    private boolean loading = true;
    /**
     * Taken from the layout manager on each scroll check. visible + first >= total means the last
     * row is on screen: 5 visible rows starting at position 15 of 20 give 20 >= 20, which triggers
     * a load.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Backing list shared with the adapter. Null entries are placeholders for pending pages.
     * getFilteredSalonList swaps in a new list instead of clearing this one.
     */
    private ArrayList<SaloonBean> saloonBeanArrayList = new ArrayList<>();
    /**
     * Page number sent with the next request. At 0 the progress dialog is shown and a new adapter
     * is created. It is incremented only in setRecycler, so an empty page does not advance it.
     */
    private int pageNo = 0;
    private TextView noDataTV;
    private SharedPrefManager prefManager;
    /**
     * Last filter parameters. When non-null, next-page requests stay on the filtered endpoint, and
     * getFilterList copies the entries back into the filter fragment. getSaloonList also writes
     * location and page keys into this same map.
     */
    private HashMap<String, String> filtersMap;
    private LinearLayout sponser_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saloon_list);
        app = (AppController) getApplicationContext();
        connectivityReceiver = new ConnectivityReceiver();
        prefManager = new SharedPrefManager(this);
        pDialog = MobileUtils.setCustomDialog(this);
        recyclerView = findViewById(R.id.sal_rv);
        nestedScroll = findViewById(R.id.nestedScroll);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Endpoint for unfiltered pages. getSaloonList overwrites it as soon as it is given filter
        // parameters.
        url = getIntent().getStringExtra("url");
        noDataTV = findViewById(R.id.no_data_tv);
        sponser_ll = findViewById(R.id.sponser_ll);
        setToolBar();
        // First page, unfiltered; later pages are requested from the scroll listeners.
        getSaloonList(false, null);
        getPlatinumSaloon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registering here and unregistering in onPause limits connectivity callbacks to the time
        // the activity is in the foreground. unregisterReceiver throws if the receiver is not
        // registered, so the two calls must stay paired.
        AppController.getInstance().setConnectivityListener(this);
        registerReceiver(connectivityReceiver, intentFilter);
        // Covers a network that was already down before the receiver was registered, since no
        // change broadcast would report it.
        checkConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    private void getPlatinumSaloon() {
        Map<String, String> paramsMap = new HashMap<>();
        // Expects the stored location in the form "lat,lng"; a value without a comma makes index 1
        // throw.
        paramsMap.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        paramsMap.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);

        CustomRequest platinumRequest = new CustomRequest(Request.Method.POST, "https://backend.example:8081/getPlatinumSaloonsList", paramsMap, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonListParsing(SaloonListActivity.this, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // This local list shadows the field of the same name, so platinum saloons
                        // never enter the paged list.
                        ArrayList<SaloonBean> saloonBeanArrayList = (ArrayList<SaloonBean>) object;
                        if (saloonBeanArrayList != null) {
                            // The section is shown for any non-null result and is hidden again
                            // below when the list was empty and no tile was added.
                            findViewById(R.id.trending).setVisibility(View.VISIBLE);
                            for (int i = 0; i < saloonBeanArrayList.size(); i++) {
                                View view = getLayoutInflater().inflate(R.layout.sponser_tile, sponser_ll, false);
                                ImageView sal_img = view.findViewById(R.id.sal_img);
                                TextView sal_name = view.findViewById(R.id.sal_name);
                                TextView sal_address = view.findViewById(R.id.sal_address);
                                TextView avg_rating = view.findViewById(R.id.avg_rating);

                                String frontPageUrl = saloonBeanArrayList.get(i).getFrontPageUrl();
                                Glide.with(SaloonListActivity.this)
                                        .load("http://backend.example/Images" + frontPageUrl)
                                        .placeholder(R.drawable.blurr)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .error(R.drawable.blurr)
                                        .into(sal_img);
                                MobileUtils.setCapital(sal_name, saloonBeanArrayList.get(i).getSaloonName(), getApplicationContext());
                                sal_address.setText("" + saloonBeanArrayList.get(i).getLocality());
                                double avgRating = saloonBeanArrayList.get(i).getAvgRating();
                                // A rating of 0 is treated as no rating, so the badge is hidden
                                // rather than showing "0.0".
                                if (avgRating == 0) {
                                    avg_rating.setVisibility(View.GONE);
                                } else {
                                    avg_rating.setVisibility(View.VISIBLE);
                                    avg_rating.setText("" + avgRating);
                                }
                                // Effectively final copy of the loop index, so that each tile's
                                // click listener opens its own saloon.
                                int finalItr = i;
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(SaloonListActivity.this, SaloonDetailActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("saloon", saloonBeanArrayList.get(finalItr));
                                        startActivity(intent);
                                    }
                                });
                                sponser_ll.addView(view);
                            }
                            if (sponser_ll.getChildCount() <= 0) {
                                findViewById(R.id.trending).setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {

                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the tile row as it is and shows no message.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(platinumRequest);
    }

    private void setToolBar() {
        TextView loc_tv = findViewById(R.id.loc_tv);
        loc_tv.setText(prefManager.getCurrLocName());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends one page request. A non-null paramsMap switches url to the filtered endpoint for this
     * call and every later one. The map is reused, so latitude, longitude and pageNo are written
     * into the caller's map. Results go through the parser; page 0 shows or hides the empty-state
     * text, and later pages first drop the null placeholder.
     */
    private void getSaloonList(boolean filter, Map<String, String> paramsMap) {
        // Optional name search from the intent; it is sent only when non-empty, on every page.
        String saloonName = getIntent().getStringExtra("saloonName");
        CommonUtility comUtil = new CommonUtility(this);
        // Only the first page uses the blocking dialog. Later pages show the null placeholder row
        // added by the scroll listener.
        if (pageNo == 0) {
            comUtil.showDialog(pDialog);
        }
        Map<String, String> params = paramsMap;
        if (params == null) {
            params = new HashMap<>();
        } else {
            url = "https://backend.example:8081/customer/test";
        }
        String[] currLatLng = prefManager.getCurrLocLatLng().split(",");
        params.put("latitude", currLatLng[0]);
        params.put("longitude", currLatLng[1]);

        if (!TextUtils.isEmpty(saloonName)) {
            params.put("saloonName", saloonName);
        }
        params.put("pageNo", "" + pageNo);
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonListParsing(SaloonListActivity.this, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // Total number of saloons reported by the server. The scroll listeners
                        // compare it with the adapter's item count to decide whether another page
                        // exists.
                        count = MobileUtils.getJSONInt(response, "COUNT");
                        // For later pages the last entry is the placeholder added before the
                        // request. With 10 rows plus the placeholder, the size is 11; removing
                        // index 10 and notifying position 10 restores 10 rows and re-arms loading.
                        if (pageNo > 0) {
                            loading = true;
                            saloonBeanArrayList.remove(saloonBeanArrayList.size() - 1);
                            salRVAdapter.notifyItemRemoved(saloonBeanArrayList.size());
                        }
                        // Rows are appended only when present, and setRecycler then advances
                        // pageNo. An empty later page changes nothing, so loading stays possible
                        // while count stays higher.
                        if (object != null && ((ArrayList<SaloonBean>) object).size() > 0) {
                            saloonBeanArrayList.addAll((ArrayList<SaloonBean>) object);
                            setRecycler(filter, paramsMap);
                            noSalonsFound(View.GONE);
                        } else {
                            if (pageNo == 0) {
                                noSalonsFound(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {

                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {
                        if (pageNo > 0) {
                            loading = true;
                            saloonBeanArrayList.remove(saloonBeanArrayList.size() - 1);
                            salRVAdapter.notifyItemRemoved(saloonBeanArrayList.size());
                        }
                    }
                });
                // Runs after the parser has called back with either outcome, so the first-page
                // dialog is always dismissed on a response.
                comUtil.hideDialog(pDialog);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The size check prevents remove(-1) when no rows are held. On a first-page
                // failure the dialog is closed and the empty-state text shown instead.
                if (pageNo > 0 && saloonBeanArrayList.size() > 0) {
                    loading = true;
                    saloonBeanArrayList.remove(saloonBeanArrayList.size() - 1);
                    salRVAdapter.notifyItemRemoved(saloonBeanArrayList.size());
                } else {
                    comUtil.hideDialog(pDialog);
                    noSalonsFound(View.VISIBLE);
                }
                MobileUtils.volleyErrorAlert(volleyError, SaloonListActivity.this);
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Binds a new adapter on page 0, because after filtering the list is a new object; later pages
     * just refresh the existing adapter. Incrementing pageNo here means the page number only moves
     * on when rows have arrived.
     */
    private void setRecycler(boolean filter, Map<String, String> paramsMap) {
        if (pageNo == 0) {
            salRVAdapter = new SaloonRVAdapter(saloonBeanArrayList, this);
            recyclerView.setAdapter(salRVAdapter);
        } else {
            salRVAdapter.notifyDataSetChanged();
        }
        pageNo++;

        nestedScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The scroll view's last child holds all the content. diff is 0 when its bottom
                // meets the viewport bottom: a child bottom of 2400 with height 1800 and scrollY
                // 600 gives 0.
                View view = nestedScroll.getChildAt(nestedScroll.getChildCount() - 1);

                int diff = (view.getBottom() - (nestedScroll.getHeight() + nestedScroll.getScrollY()));

                // Scrolled to the very bottom of the nested scroll view: load the next page
                if (diff == 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // loading is false while a page request is outstanding, so further scroll
                    // events cannot add a second placeholder or send a duplicate request.
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // Another page exists only while the server total is above the rows
                            // held. With a count of 25 and 20 rows a request goes out; at 25 of 25
                            // nothing happens and loading stays false.
                            if (count > salRVAdapter.getItemCount()) {
                                saloonBeanArrayList.add(null);
                                salRVAdapter.notifyItemInserted(saloonBeanArrayList.size() - 1);
                                // Passing filtersMap keeps filtered paging on the filtered
                                // endpoint, and a null map keeps the unfiltered url.
                                getSaloonList(filtersMap != null, filtersMap);
                            }
                        }
                    }
                }
            }
        });

        // Same next-page check, driven by downward scrolls (dy > 0) reported by the RecyclerView
        // itself.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            if (count > salRVAdapter.getItemCount()) {
                                saloonBeanArrayList.add(null);
                                salRVAdapter.notifyItemInserted(saloonBeanArrayList.size() - 1);
                                getSaloonList(filtersMap != null, filtersMap);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the filter fragment in R.id.container, prefilled with the current filters as string
     * arguments. Adding it to the back stack lets the back button close it and return to the list.
     */
    public void getFilterList(View view) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        FilterSalonFrag filterSalonFrag = new FilterSalonFrag();
        Bundle bundle = new Bundle();
        if (filtersMap != null) {
            Set<String> keys = filtersMap.keySet();
            for (String key : keys) {
                bundle.putString(key, filtersMap.get(key));
            }
        }
        filterSalonFrag.setArguments(bundle);
        transaction.replace(R.id.container, filterSalonFrag, "F_TAG").addToBackStack("F_TAG").commit();
    }

    /**
     * Starts paging again from page 0 with a new list. The old rows leave the screen at once;
     * setRecycler binds a new adapter to the new list when its first page arrives.
     */
    public void getFilteredSalonList(HashMap<String, String> paramsMap) {
        pageNo = 0;
        loading = true;
        // Detaching the adapter clears the old rows at once, before the new first page arrives.
        recyclerView.setAdapter(null);
        saloonBeanArrayList = new ArrayList<>();
        // Kept so that later pages and the next opening of the filter fragment reuse these
        // parameters.
        filtersMap = paramsMap;
        getSaloonList(true, paramsMap);
    }

    private void noSalonsFound(int visible) {
        noDataTV.setVisibility(visible);
    }

    //region check connection
    private void connectedToInternet(boolean isConnected) {
        // Acts only on disconnection. It increments the app-wide counter kept by AppController,
        // then replaces the task with NoInternetActivity.
        if (!isConnected) {
            Intent i = new Intent(this, NoInternetActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            noInternetCount = app.getNoInternetCount();
            noInternetCount = noInternetCount + 1;
            app.setNoInternetCount(noInternetCount);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            connectedToInternet(isConnected);
        }
    }

    ConnectivityReceiver connectivityReceiver;

    private void checkConnection() {
        // Polls the current state once, independently of any broadcast.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            connectedToInternet(isConnected);
        }
    }

    private AppController app;
    private int noInternetCount;
    private String url = "";
    /**
     * Updated on every successful parse of a saloon-list response; stays 0 until the first one,
     * which blocks paging.
     */
    private int count;

//endregion
}
