/*
 * Builds the home screen. It fills two child containers with DealsFragment and ImagesFeedFragment,
 * adds three tabs whose positions map to three sibling views, and fires two POST requests on the
 * shared Volley queue, one for banners and one for the first page of salons. Each response goes
 * through CommonParser. The parsed list arrives in a ResponseCallback that fills the banner pager
 * or the salon grid, and network failures go to an alert. Both requests read latitude and
 * longitude from the stored current-location string.
 */
package in.evsatra.zaloonzcustomer.home;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.GridViewHomeAdapter;
import in.evsatra.zaloonzcustomer.adapters.HomeScrollPagerAdapter;
import in.evsatra.zaloonzcustomer.bean.BannerBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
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

/**
 * Home screen: tabs "Home" (banner pager over the salon grid), "Deals" (DealsFragment) and
 * "Feed" (ImagesFeedFragment). All three start at once; the tabs only switch which one is shown.
 */
public class HomeFragment extends Fragment {
    /**
     * Captured in onAttach, which runs before onCreateView, so it is set when prefManager and the
     * requests use it.
     */
    private Context mContext;
    private View rootView;
    private SharedPrefManager prefManager;
    private ViewPager bannerVP;
    private GridView saloonGV;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        prefManager = new SharedPrefManager(mContext);
        bannerVP = (ViewPager) rootView.findViewById(R.id.home_vp);
        saloonGV = (GridView) rootView.findViewById(R.id.home_gv);

        // Both children are added in one transaction on the child manager, so they live and are
        // destroyed with this fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.deals_container, new DealsFragment())
                .replace(R.id.feed_container, new ImagesFeedFragment())
                .commit();

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Tab order fixes the positions that showTab compares: Home 0, Deals 1, Feed 2.
        tabLayout.addTab(tabLayout.newTab().setText("Home"));
        tabLayout.addTab(tabLayout.newTab().setText("Deals"));
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        getBanners();
        getSaloons();
        return rootView;
    }

    private void showTab(int position) {
        // Exactly one of the three views is VISIBLE for any position 0 to 2, and the others are
        // GONE so they take no space.
        rootView.findViewById(R.id.home_ll).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.deals_container).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.feed_container).setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    private void getBanners() {
        String URL = "https://salonapp.example:8081/customer/home/findScreenBanners";
        Map<String, String> params = new HashMap<String, String>();
        // Expects a "lat,lng" string; for example "12.9,77.6" gives latitude "12.9" here and
        // longitude "77.6" on the next line.
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        params.put("screens", "Home");

        // POST is needed so that CustomRequest sends params as the form body. Null headers become
        // an empty map, so no token header is sent.
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().bannerListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        ArrayList<BannerBean> bannerBeanArrayList = (ArrayList<BannerBean>) object;
                        // An empty banner list hides the pager instead of leaving an empty slot
                        // above the grid.
                        bannerVP.setVisibility(bannerBeanArrayList.size() == 0 ? View.GONE : View.VISIBLE);
                        bannerVP.setAdapter(new HomeScrollPagerAdapter(mContext, bannerBeanArrayList));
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
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures go to a shared alert; parser errors arrive at
                // onErrorReceive above instead.
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void getSaloons() {
        String URL = "https://salonapp.example:8081/customer/getSaloon";
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        // Only page 0 is requested, so the grid shows just the first page of salons.
        params.put("pageNo", "0");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // Each response replaces the grid's adapter with a new one over the parsed
                        // list.
                        saloonGV.setAdapter(new GridViewHomeAdapter((ArrayList<SaloonBean>) object, mContext));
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
            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
