/*
 * Lets the user build a salon search filter as a string map and hand it to the hosting list
 * screen. Checkbox listeners and the sort click handler each add or remove one key in params. When
 * the fragment is created with arguments, setSelFilters replays the earlier choices by clicking
 * the matching views, so the same listeners rebuild the map and the highlight colors. Apply passes
 * params to SaloonListActivity and pops this screen. Reset swaps in a fresh instance with no
 * arguments, and the service row stacks FilterServListFrag on top of this one.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;

import java.util.HashMap;

public class FilterSalonFrag extends Fragment implements View.OnClickListener {

    private AppCompatActivity mActivity;
    private Context mContext;
    private View rootView;
    private TextView close_tv, reset_tv, sortDistance, sortRating, sortPopularity;
    private CardView distancecard, ratingcard;
    /**
     * Current filter selection, keyed by request parameter name. Only the checkbox listeners,
     * setSelFilters and onClick write it, and applyFilters hands this same map object to the
     * activity.
     */
    HashMap<String, String> params;
    private CheckBox openNowCB, genderFemaleCB, genderMaleCB, avgRateCB, homeServCB, bookAvlCB;
    /**
     * Arguments holding the previously applied filters as strings under the same keys as params.
     * It is null when the fragment was created without arguments, as after reset.
     */
    private Bundle bundle;

    public FilterSalonFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_filter_salon, container, false);
        // A new map on every view creation, so selections start empty and are rebuilt from bundle
        // by setSelFilters.
        params = new HashMap<>();
        bundle = getArguments();

        sortDistance = (TextView) rootView.findViewById(R.id.sort_distance);
        sortRating = (TextView) rootView.findViewById(R.id.sort_rate);
        ratingcard = (CardView) rootView.findViewById(R.id.ratingcard);
        distancecard = (CardView) rootView.findViewById(R.id.distancecard);
        sortPopularity = (TextView) rootView.findViewById(R.id.sort_popularity);
        close_tv = (TextView) rootView.findViewById(R.id.close_tv);
        reset_tv = (TextView) rootView.findViewById(R.id.reset_tv);

        distancecard.setOnClickListener(this);
        sortPopularity.setOnClickListener(this);
        ratingcard.setOnClickListener(this);
        rootView.findViewById(R.id.service).setOnClickListener(this);
        rootView.findViewById(R.id.apply).setOnClickListener(this);
        // Each filter row reuses one layout with a filters_tv label and a filter_cb checkbox, so
        // the row container is looked up first and its children are searched inside it.
        RelativeLayout openNowRL = (RelativeLayout) rootView.findViewById(R.id.open_now);
        TextView openNowTV = (TextView) openNowRL.findViewById(R.id.filters_tv);
        openNowTV.setText("Open Now");
        openNowCB = (CheckBox) openNowRL.findViewById(R.id.filter_cb);
        openNowCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    params.put("openNow", "true");
                } else {
                    params.remove("openNow");
                }
            }
        });
        RelativeLayout genderFemaleRL = (RelativeLayout) rootView.findViewById(R.id.gender_female);
        TextView genderFemaleTV = (TextView) genderFemaleRL.findViewById(R.id.filters_tv);
        genderFemaleTV.setText("For Females Only");
        genderFemaleCB = (CheckBox) genderFemaleRL.findViewById(R.id.filter_cb);
        // The female and male boxes share the single saloonType key. Checking one when the key is
        // empty stores its own value, and checking it when the other is already set stores Both.
        // Unchecking from Both leaves the other gender; otherwise the key is removed. Trace: check
        // male gives Male, check female gives Both, uncheck male gives Female.
        genderFemaleCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Any non-empty existing value means the other box is checked, since only
                    // these two listeners write saloonType.
                    String type = params.get("saloonType");
                    if (TextUtils.isEmpty(type)) {
                        params.put("saloonType", "Female");
                    } else {
                        params.put("saloonType", "Both");
                    }
                } else {
                    String type = params.get("saloonType");
                    if ("Both".equalsIgnoreCase(type)) {
                        params.put("saloonType", "Male");
                    } else {
                        params.remove("saloonType");
                    }
                }
            }
        });
        RelativeLayout genderMaleRL = (RelativeLayout) rootView.findViewById(R.id.gender_male);
        TextView genderMaleTV = (TextView) genderMaleRL.findViewById(R.id.filters_tv);
        genderMaleTV.setText("For Males Only");
        genderMaleCB = (CheckBox) genderMaleRL.findViewById(R.id.filter_cb);
        // Mirror of the female listener with the two values swapped.
        genderMaleCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    String type = params.get("saloonType");
                    if (TextUtils.isEmpty(type)) {
                        params.put("saloonType", "Male");
                    } else {
                        params.put("saloonType", "Both");
                    }
                } else {
                    String type = params.get("saloonType");
                    if ("Both".equalsIgnoreCase(type)) {
                        params.put("saloonType", "Female");
                    } else {
                        params.remove("saloonType");
                    }
                }
            }
        });
        RelativeLayout avgRateRL = (RelativeLayout) rootView.findViewById(R.id.rate);
        TextView avgRateTV = (TextView) avgRateRL.findViewById(R.id.filters_tv);
        avgRateTV.setText("Rating 3.5+");
        avgRateCB = (CheckBox) avgRateRL.findViewById(R.id.filter_cb);
        // The stored threshold is always 3.5; setSelFilters only checks whether a rating argument
        // was present, not its value.
        avgRateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    params.put("averageRating", "3.5");
                } else {
                    params.remove("averageRating");
                }
            }
        });
        RelativeLayout homeServRL = (RelativeLayout) rootView.findViewById(R.id.home_service);
        TextView homeServTV = (TextView) homeServRL.findViewById(R.id.filters_tv);
        homeServTV.setText("HomeService Available");
        homeServCB = (CheckBox) homeServRL.findViewById(R.id.filter_cb);
        homeServCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The value sent for home service is the literal 3, and setSelFilters restores
                    // the box only when the argument equals that same string.
                    params.put("homeService", "3");
                } else {
                    params.remove("homeService");
                }
            }
        });
        RelativeLayout bookAvlRL = (RelativeLayout) rootView.findViewById(R.id.book_online);
        TextView bookAvlTv = (TextView) bookAvlRL.findViewById(R.id.filters_tv);
        bookAvlTv.setText("Online Booking Available");
        bookAvlCB = (CheckBox) bookAvlRL.findViewById(R.id.filter_cb);
        bookAvlCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    params.put("isBook", "true");
                } else {
                    params.remove("isBook");
                }
            }
        });
        // Reset pops the current back stack entry and replaces the container content with a new
        // instance that has no arguments. In that instance setSelFilters does nothing, so every
        // box and sort label starts cleared. Nothing is sent to the activity.
        reset_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = new FilterSalonFrag();
                fragmentManager.popBackStack();
                transaction.replace(R.id.container, fragment, "F_TAG").addToBackStack("F_TAG").commit();
            }
        });
        // Must run after every listener above is registered. It restores state through
        // performClick, which fires those listeners to refill params; run earlier, the boxes would
        // show as checked while params stayed empty.
        setSelFilters();
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * Each performClick toggles a view from its freshly inflated unchecked state, so each view is
     * clicked at most once here to end up selected.
     */
    private void setSelFilters() {
        if (bundle != null) {
            // A missing sortBy falls back to the empty string, which matches no case and leaves
            // every sort label unhighlighted.
            String sortBy = bundle.getString("sortBy", "");
            switch (sortBy) {
                case "location":
                    distancecard.performClick();
                    break;
                case "popularity":
                    sortPopularity.performClick();
                    break;
                case "averageRating":
                    ratingcard.performClick();
                    break;
            }
            // Boolean.parseBoolean returns false for null or for any text other than true
            // (ignoring case), so a missing key leaves the box unchecked.
            String openNow = bundle.getString("openNow");
            if (Boolean.parseBoolean(openNow)) {
                openNowCB.performClick();
            }
            String salonType = bundle.getString("saloonType", "");
            if (salonType.equals("Female")) {
                genderFemaleCB.performClick();
            }
            if (salonType.equals("Male")) {
                genderMaleCB.performClick();
            }
            // Clicking male and then female drives saloonType from empty to Male to Both, which
            // reproduces the stored value.
            if (salonType.equals("Both")) {
                genderMaleCB.performClick();
                genderFemaleCB.performClick();
            }
            String homeService = bundle.getString("homeService");
            if ("3".equals(homeService)) {
                homeServCB.performClick();
            }
            String isBook = bundle.getString("isBook");
            if (Boolean.parseBoolean(isBook)) {
                bookAvlCB.performClick();
            }
            // Services have no control on this screen, so the value is copied straight into params
            // and survives the next apply.
            String services = bundle.getString("services");
            if (!TextUtils.isEmpty(services)) {
                params.put("services", services);
            }
            // Any non-empty rating value checks the box, and its listener then stores 3.5.
            String avgRate = bundle.getString("averageRating");
            if (!TextUtils.isEmpty(avgRate)) {
                avgRateCB.performClick();
            }
        }
    }

    /**
     * Handles the sort options, the service row and apply. The three sort options share the single
     * sortBy key. Tapping the highlighted option clears the key and its highlight; tapping another
     * option replaces the key and highlights that option. The other two labels are always reset to
     * black. Trace: rating gives averageRating with rating pink; distance then gives location with
     * distance pink and rating black; distance again removes sortBy.
     */
    @Override
    public void onClick(View v) {
        // Read before the switch, so each sort branch compares against the value from before this
        // tap.
        String sortBy = params.get("sortBy");
        switch (v.getId()) {
            case R.id.apply:
                applyFilters();
                break;
            case R.id.ratingcard:
                if (!TextUtils.isEmpty(sortBy) && sortBy.equalsIgnoreCase("averageRating")) {
                    params.remove("sortBy");
                    sortRating.setTextColor(getResources().getColor(R.color.black));
                } else {
                    params.put("sortBy", "averageRating");
                    sortRating.setTextColor(getResources().getColor(R.color.light_pink));
                }
                sortPopularity.setTextColor(getResources().getColor(R.color.black));
                sortDistance.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.distancecard:
                if (!TextUtils.isEmpty(sortBy) && sortBy.equalsIgnoreCase("location")) {
                    params.remove("sortBy");
                    sortDistance.setTextColor(getResources().getColor(R.color.black));
                } else {
                    params.put("sortBy", "location");
                    sortDistance.setTextColor(getResources().getColor(R.color.light_pink));
                }
                sortRating.setTextColor(getResources().getColor(R.color.black));
                sortPopularity.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.sort_popularity:
                if (!TextUtils.isEmpty(sortBy) && sortBy.equalsIgnoreCase("popularity")) {
                    params.remove("sortBy");
                    sortPopularity.setTextColor(getResources().getColor(R.color.black));
                } else {
                    params.put("sortBy", "popularity");
                    sortPopularity.setTextColor(getResources().getColor(R.color.light_pink));
                }
                sortDistance.setTextColor(getResources().getColor(R.color.black));
                sortRating.setTextColor(getResources().getColor(R.color.black));
                break;
            // Using add rather than replace keeps this fragment, and its params, alive beneath the
            // service list.
            case R.id.service:
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.container, new FilterServListFrag(), "F_TAG")
                        .addToBackStack("F_TAG").commit();
                break;
        }
    }

    /**
     * Requires the hosting activity to be a SaloonListActivity. The live params map is passed, and
     * then this screen is popped.
     */
    private void applyFilters() {
        ((SaloonListActivity) mActivity).getFilteredSalonList(params);
        mActivity.onBackPressed();
    }

    /**
     * Runs before onCreateView, so mActivity and mContext are set by the time any listener uses
     * them.
     */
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
