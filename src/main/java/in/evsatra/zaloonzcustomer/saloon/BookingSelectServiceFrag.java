/*
 * Shows a salon's services in a tabbed pager, with one tab per rate-card category and a trailing
 * Packages tab, for the gender chosen on three switch tiles. When the view is created it reads the
 * salon bean from its arguments, titles the action bar, binds the views and fetches the service
 * list over the network. The parsed rate-card and package maps are kept in fields, and every pager
 * rebuild makes fresh child fragments from them. A bottom bar shows the charged total held in the
 * booking activity's shared database, and checkout swaps this fragment for the cart-details
 * fragment with the same arguments. onAttach must run before onCreateView, because it sets the
 * context and activity that everything else uses.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BookingSelectServiceFrag extends Fragment {
    private AppCompatActivity mActivity;
    private Context mContext;
    private View rootView;
    private Bundle bundle;
    private SaloonBean saloonBean;
    private Dialog pDialog;
    private ViewPager viewPager;
    private TextView femaleSwitchTV, maleSwitchTV, bothSwitchTV;
    /**
     * Maps each tab title to the inner map handed to that tab's ServiceFrag. It stays null until
     * the first successful parse, and setServicePager expects it to be loaded.
     */
    private HashMap<String, HashMap<String, ArrayList<ServiceBean>>> resultMap;
    /**
     * Set together with resultMap from the same response and passed whole to PackageFrag. An empty
     * map means no Packages tab is added.
     */
    private HashMap<String, ArrayList<ServiceBean>> packageResultMap;
    private SharedPrefManager prefManager;
    private TextView noDataTV,amtTV;
    private RelativeLayout payRl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_booking_select, container, false);
        // mContext comes from onAttach, so the dialog and the preference manager depend on the
        // fragment already being attached.
        pDialog = MobileUtils.setCustomDialog(mContext);
        prefManager = new SharedPrefManager(mContext);
        bundle = getArguments();
        // The arguments must hold a SaloonBean under "salonBean". Its name titles the bar here,
        // and its id builds the fetch URL in getServiceList.
        saloonBean = bundle.getParcelable("salonBean");
        mActivity.getSupportActionBar().setTitle(saloonBean.getSaloonName());
        init();
        // This runs after init because it writes into amtTV and payRl, which init looks up.
        setBillDetails();
        return rootView;
    }

    private void init() {

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle once setServicePager installs
        // an adapter. Until then the strip is empty.
        tabLayout.setupWithViewPager(viewPager);

        femaleSwitchTV = (TextView) rootView.findViewById(R.id.female_switch);
        maleSwitchTV = (TextView) rootView.findViewById(R.id.male_switch);
        bothSwitchTV = (TextView) rootView.findViewById(R.id.both_switch);
        payRl = (RelativeLayout) rootView.findViewById(R.id.rl);
        amtTV = (TextView) rootView.findViewById(R.id.amt_tv);
        noDataTV = (TextView) rootView.findViewById(R.id.noData);

        // The very same argument bundle, salon bean and "isBook" flag included, goes to the cart
        // fragment. The back-stack entry lets Back return here, which recreates the view and
        // reruns onResume.
        rootView.findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment checkoutFrag = new BookingCartDetailsFrag();
                checkoutFrag.setArguments(bundle);
                fragmentTransaction.replace(R.id.container, checkoutFrag, "F_TAG").addToBackStack("F_TAG").commit();
            }
        });

        // Each tile rebuilds the whole pager and hands its gender string to every child fragment
        // as the "gender" argument. The string must match a case in setGenderTile for the tiles to
        // restyle.
        femaleSwitchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setServicePager("Female");
            }
        });
        maleSwitchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setServicePager("Male");
            }
        });
        bothSwitchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setServicePager("Both");
            }
        });

        // The fetch starts every time init runs, so it also runs again from onResume.
        getServiceList();
    }

    /**
     * Shows the progress dialog and queues a request for this salon's services. On a parsed
     * success it reads "rateCard" and "packages" from the result map and shows the no-data label
     * when both are empty, or else builds the pager for "Both". A parser error or a network error
     * also shows the no-data label, and the dialog is hidden on both the response path and the
     * network-error path.
     */
    private void getServiceList() {
        final CommonUtility utility = new CommonUtility(mContext);
        String url = "https://booking-api.example:8081/getSaloonServiceList/" + saloonBean.getSaloonId();
        utility.showDialog(pDialog);
        CustomRequest jsonObjReq = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CommonParser().serviceListParsing(mContext, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                if (!isAdded()) return; // left before the answer came: no pager to build
                                HashMap<String, Object> result = (HashMap<String, Object>) object;
                                resultMap = (HashMap<String, HashMap<String, ArrayList<ServiceBean>>>) result.get("rateCard");
                                packageResultMap = (HashMap<String, ArrayList<ServiceBean>>) result.get("packages");
                                // Both maps must be non-null here. Example: an empty rate card
                                // with two package groups still builds a pager with just the
                                // Packages tab.
                                if (resultMap.size() == 0 && packageResultMap.size() == 0) {
                                    noRateCard();
                                } else {
                                    setServicePager("Both");
                                }
                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] object) {
                            }

                            @Override
                            public void onErrorReceive(String errorMsg) {
                                noRateCard();
                            }
                        });
                        utility.hideDialog(pDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
                utility.hideDialog(pDialog);
                noRateCard();
            }
        });
        // The request goes on the app-wide Volley queue, which delivers callbacks on the main
        // thread, so the view updates above can touch widgets directly.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        requestQueue.add(jsonObjReq);
    }

    private void noRateCard() {
        noDataTV.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter each time with new fragments, so a gender switch discards the old
     * pages. The tab order follows HashMap key iteration, which is unspecified, so categories may
     * not appear in server order. Example: rate-card keys "Hair" and "Skin" plus a non-empty
     * package map give three tabs, with Packages last.
     */
    private void setServicePager(String gender) {
        viewPager.removeAllViews();
        setGenderTile(gender);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        ServicePagerAdapter adapter = new ServicePagerAdapter(getChildFragmentManager());

        for (String title : resultMap.keySet()) {
            Fragment frag = new ServiceFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("map", resultMap.get(title));
            bundle.putString("gender", gender);
            // The local bundle shadows the field, so this.bundle is needed to read the flag from
            // this fragment's own arguments. The flag defaults to false.
            bundle.putBoolean("isBook", this.bundle.getBoolean("isBook", false));
            frag.setArguments(bundle);
            adapter.addFragment(frag, title);
        }
        if (packageResultMap.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("packageMap", packageResultMap);
            bundle.putString("gender", gender);
            bundle.putBoolean("isBook", this.bundle.getBoolean("isBook", false));
            Fragment frag = new PackageFrag();
            frag.setArguments(bundle);
            adapter.addFragment(frag, "Packages");

        }

        viewPager.setAdapter(adapter);
        // A limit of 5 keeps up to five pages on each side alive, so with six or fewer tabs no
        // page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Gives the chosen tile the green gradient with white text and resets the other two to white
     * with overlay text. Nothing changes when the activity is null or the string matches no case,
     * and a null string would throw in the switch.
     */
    private void setGenderTile(String setForGender) {
        if (mActivity != null) {
            switch (setForGender) {
                case "Both":
                    bothSwitchTV.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_green_rect));
                    bothSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.white));
                    maleSwitchTV.setBackground(mActivity.getResources().getDrawable(R.color.white));
                    maleSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.black_overlay));
                    femaleSwitchTV.setBackground(mActivity.getResources().getDrawable(R.color.white));
                    femaleSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.black_overlay));

                    break;
                case "Male":
                    maleSwitchTV.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_green_rect));
                    maleSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.white));
                    femaleSwitchTV.setBackground(mActivity.getResources().getDrawable(R.color.white));
                    femaleSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.black_overlay));
                    bothSwitchTV.setBackground(mActivity.getResources().getDrawable(R.color.white));
                    bothSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.black_overlay));

                    break;
                case "Female":
                    femaleSwitchTV.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_green_rect));
                    femaleSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.white));
                    maleSwitchTV.setBackground(mActivity.getResources().getDrawable(R.color.white));
                    maleSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.black_overlay));
                    bothSwitchTV.setBackground(mActivity.getResources().getDrawable(R.color.white));
                    bothSwitchTV.setTextColor(mActivity.getResources().getColor(R.color.black_overlay));

                    break;

            }
        }
    }

    /**
     * Example: a stored total of 450.0 shows "Amount Rs.450.0/-" and reveals the pay bar. A total
     * of 0 or less hides the bar completely with GONE, so it takes no space.
     */
    public void setBillDetails() {
        double chargedAmt = BookingActivity.merchantDatabase.sumChargedAmt();
        amtTV.setText("Amount Rs." + chargedAmt + "/-");
        if (chargedAmt > 0) {
            payRl.setVisibility(View.VISIBLE);
        } else {
            payRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be an AppCompatActivity, and onCreateView uses its support
        // action bar.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * If an earlier response had an empty rate card, the pager is rebuilt for "Both". init then
     * reruns, which rebinds every view and listener and starts a fresh fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resultMap != null && resultMap.isEmpty()) {
            setServicePager("Both");
        }
        init();
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. addFragment
     * appends to both so they stay aligned. getItem returns the instance built up front rather
     * than creating one, while the state adapter saves and destroys pages that fall outside the
     * offscreen limit.
     */
    class ServicePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ServicePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
