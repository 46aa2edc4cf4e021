/*
 * Runs the booking flow for one salon, which the launching intent passes in a "bundle" extra. The
 * cart lives in MerchantDatabase and is tied to the salon id stored in SharedPrefManager.
 * Launching from a deal, package or offer replaces the cart with that one item and opens the cart
 * screen; any other launch opens service selection. Fragments write to the cart through the static
 * merchantDatabase field, so onCreate must run before they use it. While resumed, the activity
 * listens for connectivity changes and, on a lost connection, opens NoInternetActivity and
 * increments a counter kept on AppController.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.evsatra.zaloonzcustomer.ConnectivityReceiver;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.checkinternet.NoInternetActivity;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.databaseHelper.MerchantDatabase;

import java.util.ArrayList;

public class BookingActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Static so fragments can reach the cart as BookingActivity.merchantDatabase; each onCreate
     * replaces it, so it refers to the most recently created activity's instance.
     */
    public static MerchantDatabase merchantDatabase;
    ConnectivityReceiver connectivityReceiver;
    private SharedPrefManager prefManager;
    private AppController app;
    private int noInternetCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking);

        app = (AppController) getApplicationContext();

        connectivityReceiver = new ConnectivityReceiver();

        merchantDatabase = new MerchantDatabase(this);

        prefManager = new SharedPrefManager(this);

        // The launching intent must carry a "bundle" extra, because prevBundle is dereferenced
        // below without a null check.
        Bundle prevBundle = getIntent().getBundleExtra("bundle");

        MobileUtils.setToolbar(this, (Toolbar) findViewById(R.id.toolbar), "");

        SaloonBean saloonBean = prevBundle.getParcelable("salonBean");

        // With no salon bean the id stays empty, so "" is what gets compared against and stored as
        // the booked salon.
        String salonId = "";
        if (saloonBean != null)
            salonId = saloonBean.getSaloonId();

        // Switching to a different salon empties the cart
        if (!prefManager.getBookSalonId().equals(salonId))
            merchantDatabase.recreateCart();
        prefManager.setBookSalonId(salonId);
        prefManager.setBookSalonName(saloonBean != null ? saloonBean.getSaloonName() : "");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment mFragment;

        // The match ignores case. For each of the three entry points the cart is emptied even when
        // the salon is unchanged, so the cart holds only the chosen item. A missing fragmentType
        // defaults to "" and falls through to service selection.
        if (prevBundle.getString("fragmentType", "").equalsIgnoreCase("Deals")) {
            merchantDatabase.recreateCart();
            setCartDb((DealsBean) prevBundle.getParcelable("dealBean"));
            mFragment = new BookingCartDetailsFrag();
        } else if (prevBundle.getString("fragmentType", "").equalsIgnoreCase("Package")) {
            merchantDatabase.recreateCart();
            setCartPackageDb((PackageBean) prevBundle.getParcelable("packageBean"));
            mFragment = new BookingCartDetailsFrag();
        } else if (prevBundle.getString("fragmentType", "").equalsIgnoreCase("Offers")) {
            merchantDatabase.recreateCart();
            setCartOfferDb((OfferBean) prevBundle.getParcelable("offerBean"));
            mFragment = new BookingCartDetailsFrag();
        } else
            mFragment = new BookingSelectServiceFrag();

        // The whole incoming bundle becomes the fragment's arguments, so a Deals launch still
        // carries "dealBean" and BookingCartDetailsFrag applies that deal as soon as it is
        // created.
        prevBundle.putParcelable("salonBean", saloonBean);
        mFragment.setArguments(prevBundle);

        // The first fragment is not added to the back stack, so pressing back on it reaches
        // super.onBackPressed and finishes the activity.
        ft.replace(R.id.container, mFragment, "F_TAG").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AppController.getInstance().setConnectivityListener(this);
        // The receiver is registered here and unregistered in onPause, so it only reports while
        // the activity is in the foreground. checkConnection covers a connection that dropped
        // while the activity was paused.
        registerReceiver(connectivityReceiver, intentFilter);
        checkConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Each service in the deal enters the cart with quantity one.
     */
    private void setCartDb(DealsBean dealsBean) {
        ArrayList<ServiceBean> serviceBeanList = dealsBean.getServiceBeanArrayList();
        for (ServiceBean bean : serviceBeanList) {
            bean.setCount(1);
            merchantDatabase.insertRecordIntoBucket(bean, null,null);
        }
    }

    private void setCartPackageDb(PackageBean packageBean) {
        merchantDatabase.insertRecordIntoBucket(null, packageBean,null);
    }

    private void setCartOfferDb(OfferBean offerBean) {
        merchantDatabase.insertRecordIntoBucket(null,null, offerBean);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate runs first, so the "F_TAG" lookup finds the fragment that was just
        // restored. All three booking fragments share that tag, and the toolbar title is picked by
        // the fragment's type.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            Fragment fragment = fm.findFragmentByTag("F_TAG");

            if (fragment instanceof BookingSelectServiceFrag) {
                getSupportActionBar().setTitle(prefManager.getBookSalonName());
            } else if (fragment instanceof BookingCartDetailsFrag) {
                getSupportActionBar().setTitle("Cart");
            } else if (fragment instanceof BookingPaymentDetailFrag) {
                getSupportActionBar().setTitle("Payment Details");
            }
        } else
            super.onBackPressed();
    }

    /**
     * Only a false result acts: the shared counter on AppController is read and incremented before
     * NoInternetActivity starts with a slide animation.
     */
    private void connectedToInternet(boolean result) {
        if (!result) {
            Intent i = new Intent(this, NoInternetActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            noInternetCount = app.getNoInternetCount();
            noInternetCount++;
            app.setNoInternetCount(noInternetCount);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected)
            connectedToInternet(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected)
            connectedToInternet(isConnected);
    }
}
