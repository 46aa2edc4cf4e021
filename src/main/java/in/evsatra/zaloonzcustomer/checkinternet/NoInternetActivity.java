/*
 * Holds the user on a no-connection screen until the network returns. It then reopens MainActivity
 * and closes itself. Two paths lead there: the retry button checks
 * ConnectivityReceiver.isConnected() on demand, and the broadcast path registers this activity as
 * the single static connectivity listener while it is resumed. Because registration happens in
 * onResume and removal in onPause, connectivity broadcasts only reach this screen while it is in
 * the foreground.
 */
package in.evsatra.zaloonzcustomer.checkinternet;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import in.evsatra.zaloonzcustomer.ConnectivityReceiver;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.MainActivity;

/**
 * Shown while there is no connection. Goes back to MainActivity once connected, on retry or
 * when the connectivity broadcast says so.
 */
public class NoInternetActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private ConnectivityReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        // Created once per activity instance, but registered and unregistered on every
        // resume/pause pair.
        connectivityReceiver = new ConnectivityReceiver();
        findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityReceiver.isConnected()) {
                    openApp();
                } else {
                    Toast.makeText(NoInternetActivity.this, R.string.no_internet_desc, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the static listener is what routes receiver callbacks to
        // onNetworkConnectionChanged below.
        AppController.getInstance().setConnectivityListener(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(connectivityReceiver);
        // The shared static is cleared only while it still points at this activity, so a listener
        // that another screen has already set is left in place.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            AppController.getInstance().setConnectivityListener(null);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            openApp();
        }
    }

    private void openApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, every activity above it is removed and the
        // existing instance is brought forward rather than stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
