/*
 * Reports whether the device has a network connection. On each broadcast, onReceive runs the
 * connectivity check and passes the result to the one listener held in a static field. The
 * no-argument isConnected runs the same check on demand, using AppController.getInstance() as the
 * Context.
 */
package in.evsatra.zaloonzcustomer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.evsatra.zaloonzcustomer.controller.AppController;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * There is a single shared slot, so assigning a listener replaces any earlier one. While it is
     * null, broadcasts are still checked but the result is dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent arg1) {
        boolean isConnected = isConnected(context);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        return isConnected(AppController.getInstance());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the result is false. A network that is still connecting already
        // counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
