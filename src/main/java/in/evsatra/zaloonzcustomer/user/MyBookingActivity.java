/*
 * Bookings screen: sets the toolbar title to "My Bookings" and places a MyBookingFrag into the
 * container with an empty argument bundle. The fragment is added with replace under the tag
 * "F_TAG", so it takes the place of whatever the container held.
 */
package in.evsatra.zaloonzcustomer.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.MobileUtils;

public class MyBookingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        MobileUtils.setToolbar(this,(Toolbar)findViewById(R.id.toolbar),"My Bookings");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = new MyBookingFrag();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment,"F_TAG").commit();
    }
}
