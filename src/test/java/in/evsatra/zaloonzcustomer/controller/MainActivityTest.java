/*
 * Checks that MainActivity, once set up, holds a DrawerLayout, places HomeFragment in its
 * container and shows that fragment's home grid view.
 */
package in.evsatra.zaloonzcustomer.controller;

import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.home.HomeFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsDrawerAndHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A short settle lets the home fragment's view be created before the grid view is looked
        // up.
        Host.settle(200, null);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.home_gv));
    }
}
