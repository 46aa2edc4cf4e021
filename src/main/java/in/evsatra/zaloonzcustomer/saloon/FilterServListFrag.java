/*
 * Builds one checkbox per entry of R.array.filter_services and ticks those already listed in
 * FilterSalonFrag's "services" value. Done writes the ticked names back into that fragment's
 * params map before going back. The FilterSalonFrag is found by scanning the activity's fragment
 * manager. When none is found, the boxes start unticked and Done only closes. mActivity and
 * mContext come from onAttach and are needed in onCreateView.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import in.evsatra.zaloonzcustomer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service picker opened over FilterSalonFrag. "Done" writes the ticked names, comma separated, as
 * "services" into that fragment's filter map (salons offering any of them are kept).
 */
public class FilterServListFrag extends Fragment {

    private AppCompatActivity mActivity;
    private Context mContext;
    /**
     * The last FilterSalonFrag found among the activity's fragments. Its params map is the shared
     * state, read on open and written on Done.
     */
    private FilterSalonFrag filterSalonFrag;
    /**
     * Filled in array order, so the written list follows R.array.filter_services order, not the
     * order of ticking.
     */
    private ArrayList<CheckBox> serviceCBs = new ArrayList<>();

    public FilterServListFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_serv_list, container, false);
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterSalonFrag) {
                filterSalonFrag = (FilterSalonFrag) fragment;
            }
        }
        String selected = filterSalonFrag != null ? filterSalonFrag.params.get("services") : null;
        // Splits the saved value on commas: "A,B" gives two entries, matched exactly against the
        // array's names. An empty or missing value leaves every box unticked.
        List<String> selectedList = TextUtils.isEmpty(selected) ? new ArrayList<String>() : Arrays.asList(selected.split(","));

        LinearLayout servLL = (LinearLayout) rootView.findViewById(R.id.serv_ll);
        for (String service : getResources().getStringArray(R.array.filter_services)) {
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setText(service);
            checkBox.setChecked(selectedList.contains(service));
            servLL.addView(checkBox);
            serviceCBs.add(checkBox);
        }

        rootView.findViewById(R.id.close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without touching the filter map.
                mActivity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder services = new StringBuilder();
                for (CheckBox checkBox : serviceCBs) {
                    if (checkBox.isChecked()) {
                        // The comma goes before every name but the first, so ticking A and C gives
                        // "A,C".
                        services.append(services.length() == 0 ? "" : ",").append(checkBox.getText());
                    }
                }
                if (filterSalonFrag != null) {
                    // With nothing ticked, the key is removed rather than set to an empty string,
                    // so the map then holds no "services" entry.
                    if (services.length() == 0) {
                        filterSalonFrag.params.remove("services");
                    } else {
                        filterSalonFrag.params.put("services", services.toString());
                    }
                }
                mActivity.onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (AppCompatActivity) getActivity();
    }
}
