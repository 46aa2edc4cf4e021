/*
 * Lets the user pick a location, either the device's current position or one of up to five
 * geocoder matches for a typed name. Picking one stores its name and coordinates in
 * SharedPrefManager and finishes with RESULT_OK. addresses backs the list view, so a row position
 * indexes straight into it; showResults replaces both together. From API 33 the search uses
 * Geocoder's listener form, and before that the blocking form. Both end in showResults on the UI
 * thread.
 */
package in.evsatra.zaloonzcustomer.search;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sets the current location, either from GPS or from a place searched by name. The chosen name
 * goes back to the caller as the "location" extra.
 */
public class LocationActivity extends AppCompatActivity {
    private SharedPrefManager prefManager;
    private EditText locET;
    private ListView locLV;
    /**
     * Kept in step with the list adapter: row i shows getName(addresses.get(i)).
     */
    private List<Address> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        MobileUtils.setToolbar(this, (Toolbar) findViewById(R.id.toolbar), "Select Location");
        prefManager = new SharedPrefManager(this);
        locET = (EditText) findViewById(R.id.loc_et);
        locLV = (ListView) findViewById(R.id.loc_lv);

        findViewById(R.id.curr_loc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Address> current = MobileUtils.getCurrentLocation(LocationActivity.this);
                // Only the first address for the current position is used.
                if (current != null && current.size() > 0) {
                    setLocation(current.get(0));
                } else {
                    Toast.makeText(LocationActivity.this, "Unable to get current location", Toast.LENGTH_SHORT).show();
                }
            }
        });

        locET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLocation(String.valueOf(locET.getText()).trim());
                    return true;
                }
                return false;
            }
        });

        locLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setLocation(addresses.get(position));
            }
        });
    }

    private void searchLocation(String place) {
        // Blank input, after trimming, changes neither the list nor shows a toast.
        if (TextUtils.isEmpty(place)) {
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            // the blocking lookup is deprecated from API 33; this one answers on another thread
            geocoder.getFromLocationName(place, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> result) {
                    // The adapter change is posted to the UI thread because the answer arrives off
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResults(result);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    // Errors go through onGeocode with null, which showResults turns into an empty
                    // list and the "No place found" toast.
                    onGeocode(null);
                }
            });
        } else {
            try {
                showResults(geocoder.getFromLocationName(place, 5));
            } catch (IOException e) {
                e.printStackTrace();
                // A lookup failure ends the same way as no match: an empty list and the toast.
                showResults(null);
            }
        }
    }

    private void showResults(List<Address> result) {
        // null becomes an empty list, so the item click handler never sees a null list.
        addresses = result != null ? result : new ArrayList<Address>();
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(getName(address));
        }
        locLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        if (names.isEmpty()) {
            Toast.makeText(this, "No place found", Toast.LENGTH_SHORT).show();
        }
    }

    private String getName(Address address) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{address.getSubLocality(), address.getLocality(), address.getAdminArea()}) {
            if (!TextUtils.isEmpty(part)) {
                name.append(name.length() > 0 ? ", " : "").append(part);
            }
        }
        // Joins the non-empty sub-locality, locality and admin area with ", ". For example,
        // "Saket", "New Delhi" and "Delhi" give "Saket, New Delhi, Delhi". When all three are
        // empty the feature name is used, and a null one yields the text "null".
        return name.length() > 0 ? name.toString() : String.valueOf(address.getFeatureName());
    }

    private void setLocation(Address address) {
        String name = getName(address);
        prefManager.setCurrLocName(name);
        // Stored as latitude, longitude and admin area: 28.6139 and 77.209 in Delhi give
        // "28.6139,77.209, Delhi". The space follows only the second comma.
        prefManager.setCurrLocLatLng(address.getLatitude() + "," + address.getLongitude() +
                ", " + address.getAdminArea());
        Intent intent = new Intent();
        intent.putExtra("location", name);
        setResult(RESULT_OK, intent);
        // The result carries only the name; the coordinates stay in the preferences.
        finish();
    }
}
