/*
 * Hosts the app's home screen: a toolbar showing the current location, a navigation drawer and a
 * HomeFragment container. onCreate reads the installed version and starts a background check
 * against the store listing. It then builds the views, resolves the location on first launch,
 * fills the drawer header from saved preferences and refreshes the profile silently. A
 * connectivity receiver is registered in onResume and removed in onPause, and losing the network
 * sends the user to a no-internet screen. Profile fetches save the name and wallet amount, redraw
 * the header, and open the profile screen only when the user asked for it.
 */
package in.evsatra.zaloonzcustomer.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.ConnectivityReceiver;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.UserBean;
import in.evsatra.zaloonzcustomer.checkinternet.NoInternetActivity;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.home.HomeFragment;
import in.evsatra.zaloonzcustomer.login.LoginActivity;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.SaloonListActivity;
import in.evsatra.zaloonzcustomer.search.LocationActivity;
import in.evsatra.zaloonzcustomer.search.SaloonSearchActivity;
import in.evsatra.zaloonzcustomer.user.MyBookingActivity;
import in.evsatra.zaloonzcustomer.user.MyFavActivity;
import in.evsatra.zaloonzcustomer.user.ProfileActivity;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Tags the location picker launch so onActivityResult can recognise its result.
     */
    private int locReqCode = 1234;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce;
    private TextView locationTV;
    private ImageView searchIV;
    private SharedPrefManager prefManager;
    private AppController app;
    private ProgressDialog pDialog;
    private int noInternetCount;
    ConnectivityReceiver connectivityReceiver;
    String latestVersion;
    String currentVersion;
    /**
     * The major version numbers of the store listing and of the installed app, written by
     * GetLatestVersion on its background thread.
     */
    int late;
    int curr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (AppController) getApplicationContext();
        connectivityReceiver = new ConnectivityReceiver();
        // The dialog is shown only for profile fetches the user started; silent refreshes leave it
        // hidden.
        pDialog = MobileUtils.setCustomProgressDialog(this);
        app = (AppController) getApplicationContext();
        // This only starts the version check. Its dialog appears later, on the main thread, once
        // the page has been read.
        getCurrentVersion();
        // init() must run before the calls below, because showAlertDialog and setNavigation read
        // prefManager and locationTV, which init() assigns.
        init();
        // showAlertDialog may replace this fragment again once it has stored a detected location.
        setHomeFragment();
        showAlertDialog();
        setNavigation();
        // A silent refresh: no progress dialog, no error alert and no profile screen; only the
        // saved values and the header are updated.
        getProfile(false, 0);
        // Registers this activity with the application so onNetworkConnectionChanged receives
        // connectivity changes.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume and unregistered in onPause, so registrations stay paired.
        registerReceiver(connectivityReceiver, intentFilter);
        // Checks the current state now instead of waiting for a broadcast, which covers a device
        // that is already offline when the screen resumes.
        checkConnection();
        // Redraws the header so it shows the login state and any values saved while another screen
        // was in front.
        setNavigation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    private void showAlertDialog() {
        List<Address> addresses = MobileUtils.getCurrentLocation(this);
        // The persisted flag makes this branch run once per install. Later launches use the
        // application object's flag, which this method clears after its first use.
        if (prefManager.isInstallFirstLaunch()) {
            if (addresses != null && addresses.size() > 0) {
                String locality = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality() +
                        ", " + addresses.get(0).getAdminArea();
                prefManager.setCurrLocName(locality);
                // Stored as "lat,lng, area". For example, latitude 28.6, longitude 77.2 and area
                // Delhi give "28.6,77.2, Delhi", the same shape as the fallback below.
                prefManager.setCurrLocLatLng(addresses.get(0).getLatitude() + "," + addresses.get(0).getLongitude() +
                        ", " + addresses.get(0).getAdminArea());
                locationTV.setText(locality);
                setHomeFragment();
            } else {
                // With no detected address, a default location is saved and the user is offered
                // the location picker.
                prefManager.setCurrLocName("Delhi, India");
                prefManager.setCurrLocLatLng("28.6139,77.2090, Delhi");
                locationTV.setText(prefManager.getCurrLocName());
                dialog("Your Location Is By Default Set To Delhi,India.");
            }
            // Cleared in both cases, so the install-time branch never runs again.
            prefManager.setInstallFirstLaunch(false);
        } else {
            if (app.isFirstLaunch() && addresses != null && addresses.size() > 0) {
                String locality = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality() +
                        ", " + addresses.get(0).getAdminArea();
                // The prompt appears only when the detected locality differs from the saved one,
                // ignoring case.
                if (!locality.equalsIgnoreCase(prefManager.getCurrLocName())) {
                    dialog("We've detected your location as " + locality + ". Do you want to switch?");
                }
            }
            // Cleared even when no address was found, so this check runs only once while the
            // application flag stays false.
            app.setFirstLaunch(false);
        }
    }

    private void dialog(String msg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Switch Location");
        alertDialog.setMessage(msg);
        // There is only a positive button. Closing the dialog any other way leaves the saved
        // location unchanged.
        alertDialog.setPositiveButton("Switch Location",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLocAct();
                    }
                });
        alertDialog.show();
    }

    private void setHomeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = new HomeFragment();
        // replace() removes whatever is in the container. The commit runs later on the main
        // thread, not immediately.
        transaction.replace(R.id.container, fragment, "F_TAG").commit();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The preference wrapper is created here, not in onCreate, which is why the ordering in
        // onCreate matters.
        prefManager = new SharedPrefManager(this);
        locationTV = toolbar.findViewById(R.id.loc_tv);
        locationTV.setText(prefManager.getCurrLocName());
        locationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocAct();
            }
        });
        toolbar.findViewById(R.id.edit_loc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocAct();
            }
        });
        searchIV = (ImageView) toolbar.findViewById(R.id.search_icon);
        searchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSaloonFindAct();
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void openSaloonFindAct() {
        Intent intent = new Intent(this, SaloonSearchActivity.class);
        startActivity(intent);
    }

    private void openLocAct() {
        Intent intent = new Intent(this, LocationActivity.class);
        // The chosen location comes back through onActivityResult under locReqCode.
        startActivityForResult(intent, locReqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or any other request code, leaves the label and the fragment as they
        // were. On success the label takes the "location" extra and the home fragment is rebuilt.
        if (resultCode == RESULT_OK && requestCode == locReqCode) {
            locationTV.setText(data.getStringExtra("location"));
            setHomeFragment();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise the first press arms the flag and a second
        // press within 2 s exits: a press at 0 s shows the toast, at 1.5 s exits, and at 2.5 s
        // only re-arms.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // nav_slideshow and nav_share do nothing, but the drawer still closes for them.
        if (id == R.id.nav_home) {
            openMainAct();
        } else if (id == R.id.nav_nearby) {
            openSalListAct();
        } else if (id == R.id.nav_slideshow) {
        } else if (id == R.id.nav_book) {
            Intent intent = new Intent(this, SaloonListActivity.class);
            // The booking and nearby items both open SaloonListActivity and differ only in the
            // "url" extra it is given.
            intent.putExtra("url", "https://api.example:8081/customer/validBookingFeature");
            startActivity(intent);
        } else if (id == R.id.nav_share) {
        } else if (id == R.id.nav_fav) {
            Intent intent = new Intent(this, MyFavActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_refer) {
            // Refer uses the same user-initiated profile fetch as the wallet row, with
            // fragmentType 2.
            getProfile(true, 2);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected one.
        return true;
    }

    private void openMainAct() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
        // NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Called from onCreate, from onResume and after each profile fetch. Each call overwrites the
     * click listeners, so they are never stacked.
     */
    private void setNavigation() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        Menu menu = navigationView.getMenu();
        TextView userNameTV = navigationView.getHeaderView(0).findViewById(R.id.user_name);
        // Logged in, the header shows name, number, wallet amount and the wallet/booking row, and
        // the favourite and refer items are visible. Logged out, all of these are hidden.
        if (prefManager.isLoggedIn()) {
            userNameTV.setText(prefManager.getCustomerName());
            ((TextView) headerView.findViewById(R.id.user_number)).setText(prefManager.getMobileNo());
            ((TextView) headerView.findViewById(R.id.wallet_amt)).setText("Rs." + prefManager.getMyCash());
            // The wallet row opens the profile with fragmentType 2, the same as the refer menu
            // item.
            headerView.findViewById(R.id.nav_wallet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getProfile(true, 2);
                }
            });
            headerView.findViewById(R.id.nav_booking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MyBookingActivity.class);
                    startActivity(intent);
                }
            });
            headerView.findViewById(R.id.nav_ll).setVisibility(View.VISIBLE);
            menu.findItem(R.id.nav_fav).setVisible(true);
            menu.findItem(R.id.nav_refer).setVisible(true);
        } else {
            userNameTV.setText("Login / SignUp");
            menu.findItem(R.id.nav_fav).setVisible(false);
            menu.findItem(R.id.nav_refer).setVisible(false);
            headerView.findViewById(R.id.nav_ll).setVisibility(View.GONE);
        }
        // The name and number stay clickable in both states; openProfile chooses between the login
        // screen and the profile screen.
        userNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        headerView.findViewById(R.id.user_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    private void openProfile() {
        if (prefManager.isLoggedIn()) {
            // Name and number taps pass fragmentType 1, wallet and refer pass 2; the value is only
            // forwarded to ProfileActivity.
            getProfile(true, 1);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("screen", "Profile");
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * openProfile controls three things: showing the dialog, alerting on errors and launching
     * ProfileActivity. fragmentType is only passed through. The URL path is built from the saved
     * customer id and mobile number.
     */
    private void getProfile(final boolean openProfile, final int fragmentType) {
        final CommonUtility utility = new CommonUtility(this);
        String url = "https://api.example:8081/viewCustomerDetails/" +
                prefManager.getCustomerId() + "/" + prefManager.getMobileNo();
        if (openProfile) {
            utility.showDialog(pDialog);
        }
        CustomRequest request = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null parse result is ignored. The multi-object and error callbacks are
                        // empty, so those outcomes change nothing.
                        new CommonParser().userBeanParsing(MainActivity.this, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                if (object != null) {
                                    UserBean userBean = (UserBean) object;
                                    // Saved before setNavigation so that the header redraw shows
                                    // the new name and cash.
                                    prefManager.setCustomerName(userBean.getUserName());
                                    prefManager.setMyCash(userBean.getMyCash());
                                    setNavigation();
                                    if (openProfile) {
                                        Intent intent = new Intent(MainActivity.this,
                                                ProfileActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("userBean", userBean);
                                        bundle.putInt("fragmentType", fragmentType);
                                        intent.putExtra("bundle", bundle);
                                        // NO_HISTORY keeps the profile screen out of the back
                                        // stack once the user leaves it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] objects) {

                            }

                            @Override
                            public void onErrorReceive(String message) {

                            }
                        });
                        // The dialog is hidden on both the success path and the error path.
                        utility.hideDialog(pDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (openProfile) {
                    // Failures of the silent refresh are not shown to the user.
                    MobileUtils.volleyErrorAlert(error, MainActivity.this);
                }
                utility.hideDialog(pDialog);
            }
        });
        RequestQueue queue = app.getRequestQueue();
        // Added to the application's shared queue; the listeners above run later, once the request
        // completes.
        queue.add(request);
    }

    private void openSalListAct() {
        Intent intent = new Intent(this, SaloonListActivity.class);
        intent.putExtra("url", "https://api.example:8081/customer/getSaloon");
        startActivity(intent);
    }

    private void connectedToInternet(boolean isConnected) {
        if (!isConnected) {
            Intent i = new Intent(this, NoInternetActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Each offline event increments the application's counter before the no-internet
            // screen opens.
            noInternetCount = app.getNoInternetCount();
            noInternetCount++;
            app.setNoInternetCount(noInternetCount);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only loss of connectivity is acted on; reconnection is ignored here.
        if (!isConnected) {
            connectedToInternet(isConnected);
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            connectedToInternet(isConnected);
        }
    }

    private void getCurrentVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersion = pInfo.versionName;
        // doInBackground runs off the main thread, and onPostExecute runs back on it, where
        // showing dialogs is allowed.
        new GetLatestVersion().execute();
    }

    /**
     * Downloads the store listing page with Jsoup and takes a version string from it. It compares
     * the major number, then the minor number, with the installed versionName. compResult ends as
     * "1" for a newer major, "2" for the same major with a newer minor, and "3" otherwise. It
     * stays "0" when any step throws, such as a network failure, too few elements or an unparsable
     * number, and "0" shows nothing.
     */
    public class GetLatestVersion extends AsyncTask<String, String, String> {
        String compResult = "0";
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "https://play.google.com/store/apps/details?id=in.evsatra.zaloonzcustomer";
                Document document = Jsoup.connect(url).get();
                Elements Version = document.select(".htlgb ");
                // Stops at the first of up to five elements whose text matches. If none match, the
                // last text read is kept, and a failed parse leaves compResult at "0".
                for(int i = 0;i <5;i++){
                    latestVersion =  Version.get(i).text();
                    // Accepts exactly five characters shaped like 1.4.2, with single digits in
                    // positions one, three and five.
                    boolean result =  Pattern.matches("^[0-9]{1}.[0-9]{1}.[0-9]{1}$",latestVersion);
                    if(result){
                        break;
                    }
                }
                // Examples: latest "2.1.0" against current "1.9.3" gives 2 > 1, so "1". Latest
                // "1.5.0" against "1.4.2" has equal majors and 5 > 4, so "2". Latest "1.4.0"
                // against "1.4.2" gives "3", because the third part is never compared.
                String[] late = latestVersion.split("\\.");
                String[] curr = currentVersion.split("\\.");

                MainActivity.this.late = Integer.parseInt(late[0]);
                MainActivity.this.curr = Integer.parseInt(curr[0]);

                if(MainActivity.this.late > MainActivity.this.curr){
                    compResult = "1";
                }else{
                    if(MainActivity.this.late == MainActivity.this.curr && Integer.parseInt(late[1]) > Integer.parseInt(curr[1])){
                        compResult = "2";
                    }else{
                        compResult = "3";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return compResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reads the field compResult, which holds the same value as result.
            if(compResult.equals("1")){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("New Update Available.");
                builder.setMessage("Your Version Of SalonHub is out of date. Please Update SalonHub");
                // A major update cannot be dismissed with back or an outside tap; it offers only
                // Update.
                builder.setCancelable(false);
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(browserIntent);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }else{
                if(compResult.equals("2")){
                    // A minor update uses the same message but is cancelable and adds a Cancel
                    // button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("New Update Available.");
                    builder.setMessage("Your Version Of SalonHub is out of date. Please Update SalonHub");
                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store listing for the running package name.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(browserIntent);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else{
                    if(compResult.equals("3")){
                        // there is no update available
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
}
