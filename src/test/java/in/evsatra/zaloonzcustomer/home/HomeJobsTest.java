/*
 * Drives the home screen end to end under Robolectric, against a Backend that each test starts
 * fresh and tearDown stops. launch builds MainActivity, optionally storing Delhi first, and waits
 * until the home grid has laid out tiles. follow takes the next activity the screen started,
 * checks its class and builds it from that intent. The first helpers read a TextView's text below
 * a view or across a whole window. The tests cover the first-start location dialog and a location
 * change, the Deals tab, salon screens opened from grid and banner, feed paging with a failing
 * page, and request queue sharing plus a timer thread's end.
 */
package in.evsatra.zaloonzcustomer.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.Offers.OfferMainActivity;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.FeedImageView;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;
import in.evsatra.zaloonzcustomer.search.LocationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home jobs J1..J4, each from the launcher as a new user would, on the seed data. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Reassigned when a test restarts the backend, so tearDown stops whichever instance is
     * current.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void delhiStored() {
        SharedPrefManager prefs = Host.inDelhi();
    }

    /**
     * With firstStart true nothing is stored beforehand, which is the start on which j1 expects
     * the default-location dialog; false stores Delhi first so the other tests begin from a known
     * place.
     */
    private static MainActivity launch(boolean firstStart) throws Exception {
        if (!firstStart) {
            delhiStored();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.home_gv);
        // Requires both an adapter and at least one laid-out child, because callers read tiles
        // with getChildAt as soon as launch returns.
        assertTrue(Host.settle(10000, () -> grid.getAdapter() != null && grid.getChildCount() > 0));
        return main;
    }

    /** Waits for the next started activity of the given class and builds it. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent next = Host.next(from);
        // Checking the target class before building means a tap that opened the wrong screen fails
        // here as a plain mismatch, rather than somewhere inside that activity's setup.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String first(View root, int id) {
        // findViewById returns the first match of a depth-first search, so under a list or a whole
        // screen this reads the first row's text for that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String first(Activity screen, int id) {
        // Searching the window's decor view reaches views in any fragment of the activity.
        return first(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void j1FirstStartStoresDelhiShowsLoggedOutHomeAndTakesLocationResult() throws Exception {
        MainActivity main = launch(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Your Location Is By Default Set To Delhi,India."));
        // The stored value holds latitude, longitude and city in one string, here 28.6139,77.2090
        // followed by Delhi.
        assertEquals("28.6139,77.2090, Delhi", new SharedPrefManager(main).getCurrLocLatLng());
        assertEquals("Delhi, India", first(main, R.id.loc_tv));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Login / SignUp", first(header, R.id.user_name));
        assertEquals(View.GONE, header.findViewById(R.id.nav_ll).getVisibility());
        GridView grid = main.findViewById(R.id.home_gv);
        assertEquals(6, grid.getAdapter().getCount());
        // Host.texts is expected to gather a view's texts with a newline after each, so a tile
        // gives name, locality and rating in that order.
        assertEquals("Glow Unisex Salon\nConnaught Place\n4.5\n", Host.texts(grid.getChildAt(0)));

        // Confirming the dialog leads to the location permission request and then to
        // LocationActivity; idling the main looper lets both of them start.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        do { // the location permission request comes first
            // Started requests without a component, such as the permission request, are skipped
            // until the LocationActivity intent appears.
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null);
        assertEquals(LocationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1234, started.requestCode);
        // what LocationActivity stores and hands back for a chosen place
        new SharedPrefManager(main).setCurrLocLatLng("29.2,77.015, Haryana");
        // The label is asserted straight after receiveResult, while the salon list is reloaded and
        // so has to be awaited below.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("location", "Ganaur, Haryana"));
        assertEquals("Ganaur, Haryana", first(main, R.id.loc_tv));
        GridView[] ganaur = new GridView[1];
        // The grid is looked up again on every poll and kept in a one-element array, because a
        // lambda can only capture effectively final locals.
        assertTrue(Host.settle(10000, () -> (ganaur[0] = main.findViewById(R.id.home_gv)).getChildCount() > 0
                && "Sonipat Style Lounge".equals(first(ganaur[0].getChildAt(0), R.id.sal_name))));
        // The new place yields 5 salons, against the 6 seen for Delhi above.
        assertEquals(5, ganaur[0].getAdapter().getCount());
    }

    @Test
    public void j2DealsTabShowsBannersTimeDealsPackagesOffersCouponAndViewAll() throws Exception {
        MainActivity main = launch(false);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        View deals = main.findViewById(R.id.deals_container);
        ViewGroup timeDeals = main.findViewById(R.id.ll);
        // The three rows fill from separate data, so one wait covers 4 time deals, 6 packages and
        // 5 offers before any of them is read.
        assertTrue(Host.settle(10000, () -> timeDeals.getChildCount() == 4
                && ((ViewGroup) main.findViewById(R.id.ll_pack)).getChildCount() == 6
                && ((ViewGroup) main.findViewById(R.id.linearOffer)).getChildCount() == 5));
        assertEquals(View.VISIBLE, deals.getVisibility());
        assertEquals("HAIR20", first(timeDeals.getChildAt(0), R.id.code));
        assertEquals("10 day(s) left", first(timeDeals.getChildAt(0), R.id.timer));
        assertEquals("Bridal Glow", first(main.findViewById(R.id.ll_pack), R.id.package_name));
        assertEquals("For Both", first(main.findViewById(R.id.linearOffer), R.id.gender));

        ViewPager hot = main.findViewById(R.id.deals_vp);
        // The adapter has 5 pages, but only pages the ViewPager has created are its children. The
        // loop scans those and keeps the last one whose texts hold the first-booking line.
        assertEquals(5, hot.getAdapter().getCount());
        View coupon = null;
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (Host.texts(hot.getChildAt(i)).contains("Now Get Discount On Your First Booking")) {
                coupon = hot.getChildAt(i).findViewById(R.id.btn);
            }
        }
        // The expected label keeps its leading and trailing spaces.
        assertEquals(" Avail Now ", ((TextView) coupon).getText().toString());
        coupon.performClick();
        FirstOrder firstOrder = follow(main, FirstOrder.class);
        assertEquals("FIRST50", first(firstOrder, R.id.couponCode));
        assertEquals("50 % Off On First Booking", first(firstOrder, R.id.off));

        // These are parallel arrays: each view-all button must open OfferMainActivity titled for
        // its list. follow takes the started intents in turn, so the three taps are checked in
        // order.
        int[] buttons = {R.id.view_all, R.id.view_all_packages, R.id.view_all_offers};
        String[] titles = {"My Deals", "My Packages", "My Offers"};
        for (int i = 0; i < 3; i++) {
            deals.findViewById(buttons[i]).performClick();
            OfferMainActivity all = follow(main, OfferMainActivity.class);
            assertEquals(titles[i], all.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void j3GridTileAndBannerOpenTheirSalon() throws Exception {
        MainActivity main = launch(false);
        GridView grid = main.findViewById(R.id.home_gv);
        // The second tile, index 1, is expected to open the salon that the detail screen names
        // next.
        grid.getChildAt(1).performClick();
        SaloonDetailActivity looks = follow(main, SaloonDetailActivity.class);
        assertTrue(Host.texts(looks.getWindow().getDecorView()).contains("Looks Salon"));

        ViewPager banners = main.findViewById(R.id.home_vp);
        // The banner pager holds 5 pages, and tapping its first created child must open a
        // different salon than the tile did.
        assertEquals(5, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        SaloonDetailActivity bella = follow(main, SaloonDetailActivity.class);
        assertTrue(Host.texts(bella.getWindow().getDecorView()).contains("Bella Beauty Studio"));
    }

    @Test
    public void j4FeedShowsPhotosThroughVolleyAndPagesOnScroll() throws Exception {
        MainActivity main = launch(false);
        RecyclerView feed = openFeed(main);
        // The first feed page holds 10 items; scrolling past its end below brings a second page,
        // for a total of 12.
        assertEquals(10, feed.getAdapter().getItemCount());
        View row = feed.getChildAt(0);
        assertEquals("Glow Unisex Salon", first(row, R.id.saloonName));
        assertEquals("#bridal", first(row, R.id.saloonDescription));
        FeedImageView image = row.findViewById(R.id.feedImage1);
        // Volley's ImageLoader hands responses over in batches 100 ms apart on the main looper's clock
        assertTrue(Host.settle(10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        }));
        assertEquals(96, image.getDrawable().getIntrinsicWidth());

        // A scroll far beyond the content reaches the list's end, and that is what asks for the
        // next page.
        feed.scrollBy(0, 100000);
        assertTrue(Host.settle(10000, () -> feed.getAdapter().getItemCount() == 12));
    }

    @Test
    public void feedPageThatFailsIsAskedForAgainAndAFeedMadeAnewStartsAtItsFirstPage() throws Exception {
        MainActivity main = launch(false);
        RecyclerView feed = openFeed(main);
        // With the backend stopped, the page request made by the next scroll cannot be answered.
        backend.stop();
        feed.scrollBy(0, 100000);
        // This is counted right after the scroll: 10 items plus one loading row make 11. Once the
        // request fails the row is removed and the count drops back to 10.
        assertEquals(11, feed.getAdapter().getItemCount()); // the loading row
        assertTrue(Host.settle(10000, () -> feed.getAdapter().getItemCount() == 10));
        // Assigned to the field so that tearDown stops this new instance.
        backend = Backend.start();
        // Scrolling up and then down again reaches the end a second time, so the page that failed
        // is requested again and now arrives, giving 12.
        feed.scrollBy(0, -100000);
        feed.scrollBy(0, 100000);
        assertTrue(Host.settle(10000, () -> feed.getAdapter().getItemCount() == 12));

        // the feed's view made anew, as on coming back to it
        FragmentManager fm = main.getSupportFragmentManager().findFragmentByTag("F_TAG").getChildFragmentManager();
        Fragment images = fm.findFragmentById(R.id.feed_container);
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously. The rebuilt list must show only the first page of 10, not the 12 loaded
        // before.
        fm.beginTransaction().detach(images).commitNow();
        fm.beginTransaction().attach(images).commitNow();
        // The old RecyclerView went away with the old view, so rv1 is looked up afresh.
        RecyclerView again = main.findViewById(R.id.rv1);
        assertTrue(Host.settle(10000, () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 10));
    }

    /** The feed tab, once its first page shows. */
    private static RecyclerView openFeed(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView feed = main.findViewById(R.id.rv1);
        // Waits for an adapter and a laid-out row, so callers can read the first row at once.
        assertTrue(Host.settle(10000, () -> feed.getAdapter() != null && feed.getChildCount() > 0));
        return feed;
    }

    private static long dispatchers() {
        // Counts the live Volley NetworkDispatcher threads in the whole JVM; each RequestQueue
        // that gets started adds its own dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void tapsShareTheAppsRequestQueueAndLeavingHomeStopsTheBannerTimer() throws Exception {
        // The snapshot is taken before MainActivity exists, so the Timer thread found below is one
        // that this screen started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        delhiStored();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        GridView grid = main.findViewById(R.id.home_gv);
        assertTrue(Host.settle(10000, () -> grid.getChildCount() > 0)); // the Deals tab hides the grid before it lays out
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        ViewGroup[] rows = new ViewGroup[3];
        Thread[] timer = new Thread[1];
        // java.util.Timer names its threads Timer- followed by a number. The first such thread
        // missing from the snapshot is taken as the screen's timer, and it is awaited together
        // with the three deal rows.
        assertTrue(Host.settle(10000, () -> (rows[0] = main.findViewById(R.id.ll)).getChildCount() > 0
                && (rows[1] = main.findViewById(R.id.ll_pack)).getChildCount() > 0
                && (rows[2] = main.findViewById(R.id.linearOffer)).getChildCount() > 0
                && (timer[0] = Thread.getAllStackTraces().keySet().stream()
                        .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().orElse(null)) != null));
        // Dispatchers are counted after home has loaded. Each of the four taps below starts an
        // activity, and the count must be unchanged afterwards, so no tap may start a queue of its
        // own.
        long threads = dispatchers();
        View[] taps = {grid.getChildAt(1),
                rows[0].getChildAt(0).findViewById(R.id.avail), rows[1].getChildAt(0).findViewById(R.id.avail_btn),
                rows[2].getChildAt(0).findViewById(R.id.avail_btn)};
        for (View tap : taps) {
            tap.performClick();
            // Host.next consumes each started intent, so every tap must start its own activity.
            assertNotNull(Host.next(main));
        }
        assertEquals(threads, dispatchers());

        // Driving the controller through pause, stop and destroy is what must end the timer
        // thread; the check then gives it a short while to exit.
        home.pause().stop().destroy();
        assertTrue(Host.settle(5000, () -> !timer[0].isAlive()));
    }
}
