/*
 * Drives the home screen's three "view all" lists (deals, packages, offers) under Robolectric
 * against a locally started Backend, checking each list's tiles, its paging to the end, how it
 * recovers from a failed page, and the "Avail" step into BookingActivity's cart. setUp gives every
 * test a running backend and the prefs from Host.inDelhi; tearDown stops whichever backend is
 * current and undoes the seed property and default time zone that single tests change. The helpers
 * chain: viewAll opens home, clicks a button, follows the started intent into OfferMainActivity
 * and scrolls until the list stops growing. tiles then binds every position to read its text, and
 * availFirst clicks the first tile's button and reads the cart ids.
 */
package in.evsatra.zaloonzcustomer.Offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.login.LoginActivity;
import in.evsatra.zaloonzcustomer.saloon.BookingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the home "view all" lists of deals, packages and offers near Delhi, their paging, and "avail" into the cart. */
@RunWith(RobolectricTestRunner.class)
public class OffersJobsTest {
    /**
     * Some tests stop this backend and start a new one mid-test, so the field always points at the
     * live instance that tearDown must stop.
     */
    private Backend backend;
    private SharedPrefManager prefs;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Kept as a field so the login helper and the logged-out test act on the same preference
        // store.
        prefs = Host.inDelhi();
    }

    @After
    public void tearDown() {
        backend.stop();
        // The packages test points this property at a temporary seed before starting its backend;
        // clearing it keeps that seed out of later tests.
        System.clearProperty("backend.seed");
        // Passing null restores the JVM's own default zone after the deals test set it to India.
        TimeZone.setDefault(null);
    }

    /**
     * Logs in through Host with the fixed customer id, phone, password and name that the cart
     * assertions and the login form in the last test also rely on.
     */
    private void loggedInAsAsha() {
        Host.logIn(prefs, "C1", "9876543210", "asha123", "Asha Verma");
    }

    /**
     * Waits for the next activity that was started from the given one, checks it is the expected
     * class and builds it from that very intent, so its extras reach the new screen.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        // A one-element array, because the lambda below cannot assign a local variable but must
        // hand the intent it found back out.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so an intent without a component
        // is dropped and polling goes on; the test fails if none arrives within 10 s.
        assertTrue(Host.settle(10000, () -> (next[0] = shadow.getNextStartedActivity()) != null && next[0].getComponent() != null));
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Home, its "Deals" tab, one "view all" button: the list it opens, loaded and scrolled to its end. */
    private static RecyclerView viewAll(int button, String title, int list) throws Exception {
        // Tab 1 is the home's Deals tab, and the button is looked up inside deals_container so
        // that the id resolves within that tab's layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        main.findViewById(R.id.deals_container).findViewById(button).performClick();
        OfferMainActivity all = follow(main, OfferMainActivity.class);
        assertEquals(title, all.getSupportActionBar().getTitle().toString());
        RecyclerView rv = all.findViewById(list);
        // The adapter is set only once the first page arrives, so the loop below needs a non-null
        // adapter first.
        assertTrue(Host.settle(10000, () -> rv.getAdapter() != null));
        RecyclerView.Adapter<?> a = rv.getAdapter();
        int before;
        do { // each scroll to the end asks for the next page; the loading row (type -1) goes when it comes
            before = a.getItemCount();
            rv.scrollBy(0, 100000);
            // Each scroll waits until the last row is an ordinary tile again, so a page still
            // loading can't be mistaken for the list's end.
            assertTrue(Host.settle(10000, () -> a.getItemViewType(a.getItemCount() - 1) == 1));
        } while (a.getItemCount() > before);
        // Back to the top so that getChildAt(0) in availFirst is the first tile of the list.
        rv.scrollToPosition(0);
        Host.settle(200, null);
        return rv;
    }

    /** The texts of every tile, tiles apart by a blank line (after the deal timers' first tick). */
    private static String tiles(RecyclerView rv) throws Exception {
        // The raw adapter type lets createViewHolder and bindViewHolder accept any holder without
        // generic casts.
        RecyclerView.Adapter a = rv.getAdapter();
        // Every position is bound here rather than read from the RecyclerView's children, because
        // only the rows on screen are laid out; this way off-screen tiles are read too.
        View[] tile = new View[a.getItemCount()];
        for (int i = 0; i < tile.length; i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            tile[i] = h.itemView;
        }
        Host.settle(100, null);
        StringBuilder s = new StringBuilder();
        for (View v : tile) s.append(Host.texts(v)).append('\n');
        return s.toString();
    }

    /** Clicks "Avail" on the first tile; the cart's item ids once BookingActivity opens. */
    private static String availFirst(RecyclerView rv, int avail) throws Exception {
        // Relies on viewAll having scrolled back to position 0, so the first attached child is the
        // first tile.
        rv.getChildAt(0).findViewById(avail).performClick();
        follow((Activity) rv.getContext(), BookingActivity.class);
        // merchantDatabase is a static field of BookingActivity, read once the activity is built.
        return BookingActivity.merchantDatabase.fetchBucketItemIds().toString();
    }

    @Test
    public void dealsListsTheLiveDealsOnceWithTimersAndAvailPutsItsServicesInTheCart() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a phone in India: its dates name the zone IST
        // The backend is restarted after the zone change so that it too starts under the India
        // default zone.
        backend.stop();
        backend = Backend.start();
        loggedInAsAsha();
        RecyclerView rv = viewAll(R.id.view_all, "My Deals", R.id.deals_rv);
        assertEquals("20% Off\nGlow Unisex Salon\nHaircut Men, Haircut Women\nHAIR20\n10 day(s) left\nAvail\n\n"
                + "Rs.150/-\nLooks Salon\nGold Facial\nFACIAL150\n3 day(s) left\nAvail\n\n"
                + "25% Off\nBella Beauty Studio\nHair Spa, Hydra Facial\nSPA25\n20 day(s) left\nAvail\n\n"
                + "10% Off\nUrban Spa And Salon\nSwedish Massage\nMASSAGE10\n7 day(s) left\nAvail\n\n", tiles(rv));
        // The first deal covers two services, so availing it puts both item ids in the cart.
        assertEquals("[I101, I102]", availFirst(rv, R.id.avail));
    }

    @Test
    public void packagesPageBySalonToTheEndAndAvailPutsThePackageInTheCart() throws Exception {
        backend.stop(); // pages of two salons, so the six packages near Delhi come in three pages
        File seed = File.createTempFile("seed", ".json");
        // deleteOnExit removes the temporary seed when the JVM ends.
        seed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8");
        // Guards the replace below: if the seed no longer has this exact text, replace would
        // change nothing and the paging would go untested.
        assertTrue(json.contains("\"pageSize\": 10"));
        Files.write(seed.toPath(), json.replace("\"pageSize\": 10", "\"pageSize\": 2").getBytes("UTF-8"));
        System.setProperty("backend.seed", seed.getPath());
        backend = Backend.start();
        loggedInAsAsha();
        RecyclerView rv = viewAll(R.id.view_all_packages, "My Packages", R.id.package_rv);
        String shown = tiles(rv);
        // Only the first and last tiles and the count are pinned; the whole text is the failure
        // message so a mismatch shows everything shown.
        assertTrue(shown, shown.startsWith("Glow Unisex Salon\n\"Haircut Women\",\"Fruit Facial\",\"Full Arms Wax\"\n"
                + "Rs4500.0/-\nRs3200.0/-\nRs1300.0/- off\nAvail\n\n"));
        // Six means the three pages arrived with no tile doubled and no loading row left behind.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertTrue(shown, shown.endsWith("Urban Spa And Salon\n\"Swedish Massage\",\"Fruit Facial\"\n"
                + "Rs4000.0/-\nRs2800.0/-\nRs1200.0/- off\nAvail\n\n"));
        assertEquals("[P101]", availFirst(rv, R.id.avail_btn));
    }

    @Test
    public void offersListsTheOffersOfBookableSalonsAndAvailPutsTheOfferInTheCart() throws Exception {
        loggedInAsAsha();
        RecyclerView rv = viewAll(R.id.view_all_offers, "My Offers", R.id.offer_rv);
        assertEquals("Glow Unisex Salon\nHaircut and Hair Spa\nRs1600.0/-\nRs1520.0/-\nAvail\n\n"
                + "Looks Salon\nManicure and Full Legs Wax\nRs1100.0/-\nRs1040.0/-\nAvail\n\n"
                + "Hair Masters\nHaircut and Beard Trim\nRs400.0/-\nRs380.0/-\nAvail\n\n"
                + "Bella Beauty Studio\nHydra Facial and Party Makeup\nRs7500.0/-\nRs7200.0/-\nAvail\n\n"
                + "Urban Spa And Salon\nMassage and Facial\nRs3500.0/-\nRs3360.0/-\nAvail\n\n", tiles(rv));
        // The first offer's id lands in the cart on its own.
        assertEquals("[O1]", availFirst(rv, R.id.avail_btn));
    }

    @Test
    public void aFailedPageLeavesEachListAsItWasAndAListMadeAnewShowsItsFirstPageAgain() throws Exception {
        // Each pair is the home button that opens a list and the id of that list's RecyclerView.
        int[][] lists = {{R.id.view_all, R.id.deals_rv}, {R.id.view_all_packages, R.id.package_rv}, {R.id.view_all_offers, R.id.offer_rv}};
        String[] titles = {"My Deals", "My Packages", "My Offers"};
        for (int i = 0; i < 3; i++) {
            RecyclerView rv = viewAll(lists[i][0], titles[i], lists[i][1]);
            RecyclerView.Adapter<?> a = rv.getAdapter();
            int shown = a.getItemCount();
            // With the backend stopped, the next page request cannot reach a server.
            backend.stop();
            rv.scrollBy(0, 100000);
            // The loading row is added at once, on the scroll itself, before any reply.
            assertEquals(titles[i], shown + 1, a.getItemCount()); // the loading row
            // After the failure the loading row goes and the tiles already shown stay as they
            // were.
            assertTrue(titles[i], Host.settle(10000, () -> a.getItemCount() == shown && a.getItemViewType(shown - 1) == 1));
            backend = Backend.start();
            // Scrolling up and then down again makes the list reach its end anew, which triggers
            // the next page request.
            rv.scrollBy(0, -100000);
            rv.scrollBy(0, 100000); // asks again
            assertEquals(titles[i], shown + 1, a.getItemCount());
            assertTrue(Host.settle(10000, () -> a.getItemCount() == shown && a.getItemViewType(shown - 1) == 1));

            // the list's view made anew, as on coming back to it
            OfferMainActivity all = (OfferMainActivity) rv.getContext();
            FragmentManager fm = all.getSupportFragmentManager();
            Fragment list = fm.findFragmentByTag("F_TAG");
            // Detaching and then attaching the same fragment rebuilds its view while the fragment
            // instance stays; commitNow applies each step at once.
            fm.beginTransaction().detach(list).commitNow();
            fm.beginTransaction().attach(list).commitNow();
            // Looked up anew because the old RecyclerView left with the detached view.
            RecyclerView again = all.findViewById(lists[i][1]);
            // The rebuilt list must come back with as many tiles as the original showed.
            assertTrue(titles[i], Host.settle(10000, () -> again.getAdapter() != null && again.getAdapter().getItemCount() == shown));
        }
    }

    @Test
    public void availLoggedOutLogsInFirstThenOpensTheCartWithTheItem() throws Exception {
        int[][] lists = {{R.id.view_all_packages, R.id.package_rv}, {R.id.view_all_offers, R.id.offer_rv}};
        // The test pairs each list with its expected cart: a package id, then an offer id.
        String[] titles = {"My Packages", "My Offers"}, carts = {"[P101]", "[O1]"};
        // a device has one (LoginFragment sends it); Robolectric's is null, which Volley refuses
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        for (int i = 0; i < 2; i++) {
            // Each round logs out again, since the round before ended logged in.
            prefs.setLoggedIn(false);
            RecyclerView rv = viewAll(lists[i][0], titles[i], lists[i][1]);
            rv.getChildAt(0).findViewById(R.id.avail_btn).performClick();
            LoginActivity login = follow((Activity) rv.getContext(), LoginActivity.class);
            Bundle bundle = login.getIntent().getBundleExtra("bundle");
            // The login screen gets "Booking" as the screen to open after login, which is what
            // takes it on to BookingActivity below.
            assertEquals("Booking", bundle.getString("screen"));
            ((TextView) login.findViewById(R.id.input_Number)).setText("9876543210");
            ((TextView) login.findViewById(R.id.input_password)).setText("asha123");
            login.findViewById(R.id.login_button).performClick();
            follow(login, BookingActivity.class);
            assertEquals(titles[i], carts[i], BookingActivity.merchantDatabase.fetchBucketItemIds().toString());
        }
    }
}
