/*
 * Checks how the app reacts to losing and regaining the network: a CONNECTIVITY_ACTION broadcast
 * with no active network must open NoInternetActivity, a broadcast with wifi back must open home
 * and finish that screen, and a request that cannot connect must also open it. connectivityChanges
 * is the shared step: it sets the shadow ConnectivityManager's active network, sends the
 * broadcast, runs the main looper and returns the single activity intent that resulted. The salon
 * list test walks the exact lifecycle order of pressing back out of the no-internet screen to show
 * the list still reacts afterwards.
 */
package in.evsatra.zaloonzcustomer.checkinternet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.saloon.SaloonListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a lost connection opens the no-internet screen; its return brings the user back to the app. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetJobTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A running backend lets the home's first requests succeed, so only the tests' own network
        // changes open the no-internet screen.
        backend = Backend.start();
        SharedPrefManager prefs = Host.inDelhi();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void lostConnectionOpensNoInternetAndItsReturnOpensHome() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the home's startup work time to finish before the network is taken away.
        Host.settle(300, null);
        Intent opened = connectivityChanges(false);
        assertEquals(NoInternetActivity.class.getName(), opened.getComponent().getClassName());
        // Pauses and stops home as the newly opened screen would cover it.
        main.pause().stop();

        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, opened).setup().get();
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Please check your internet connection"));
        // Once the network is back, the same broadcast must open home and finish the no-internet
        // screen.
        opened = connectivityChanges(true);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestThatCannotConnectOpensNoInternet() throws Exception {
        backend.stop(); // the home's requests find no server to connect to
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NoInternetActivity.class.getName(), Host.next(main).getComponent().getClassName());
    }

    /** The salon list is the listener while shown, also after the no-internet screen cleared it on its way out. */
    @Test
    public void salonListOpensNoInternetAfterComingBackToIt() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_nearby, 0);
        // The drawer's nearby entry starts the salon list; its intent is kept to build that
        // activity.
        Intent nearby = Host.next(main.get());
        main.pause().stop();
        ActivityController<SaloonListActivity> list = Robolectric.buildActivity(SaloonListActivity.class, nearby).setup();
        Host.settle(300, null);
        Intent opened = connectivityChanges(false);
        assertEquals(NoInternetActivity.class.getName(), opened.getComponent().getClassName());
        list.pause().stop();

        // The connection is back before its broadcast, and the user presses back.
        ActivityController<NoInternetActivity> screen = Robolectric.buildActivity(NoInternetActivity.class, opened).setup();
        // The network is up again before any broadcast says so, so the screen is left by back
        // alone.
        shadowOf(connectivity()).setActiveNetworkInfo(wifi());
        screen.get().onBackPressed();
        // The steps follow the order Android uses on back: the leaving screen pauses, the list
        // restarts and resumes, and only then is the screen stopped and destroyed.
        screen.pause();
        list.restart().resume();
        screen.stop().destroy();

        // After all that, a new loss must still open the no-internet screen from the list.
        opened = connectivityChanges(false);
        assertEquals(NoInternetActivity.class.getName(), opened.getComponent().getClassName());
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo wifi() {
        // A connected wifi network, used as the active network whenever the connection is up.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    /** Sets the network up or down, sends the system's CONNECTIVITY_ACTION, and gives the one activity it opened. */
    private Intent connectivityChanges(boolean connected) {
        // A null active network is how the shadow reports no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(connected ? wifi() : null);
        // Clears older started intents so that only activities opened by this broadcast are
        // counted.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the broadcast to its receivers and lets whatever
        // activity they start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> opened = new ArrayList<>();
        // Drains every started intent, keeping only those with a component.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                opened.add(i);
            }
        }
        // Exactly one activity must open; none, or two from two listeners, fails the test.
        assertEquals(1, opened.size());
        return opened.get(0);
    }
}
