/*
 * Covers choosing the current place, the salon list with its paging, sorting and filters, and
 * search by name. Every test starts from a MainActivity built in setUp against a per-test Backend.
 * A place change goes through LocationActivity, which writes "lat,lng, state" into
 * SharedPrefManager and finishes. returnResult then hands that result back to the caller, whose
 * loc_tv shows the new place. List screens come from the drawer through fromDrawer, and names
 * waits for an exact number of laid-out rows before reading them in adapter order. The nested
 * Places class answers every Geocoder lookup for this class, through @Config.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import com.android.volley.NetworkDispatcher;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.search.LocationActivity;
import in.evsatra.zaloonzcustomer.search.SaloonSearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 location, J9 salon list, J10 search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SalonListJobsTest.Places.class)
public class SalonListJobsTest {
    /**
     * These salon names are reused across several list, filter and search assertions.
     */
    private static final String GLOW = "Glow Unisex Salon", LOOKS = "Looks Salon", BELLA = "Bella Beauty Studio",
            URBAN = "Urban Spa And Salon";
    private Backend backend;
    private SharedPrefManager prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        backend = Backend.start();
        prefs = Host.inDelhi();
        // main is built after Host.inDelhi, so it starts with the Delhi place in prefs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void currentPlaceIsShownAndSentWithTheList() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.4595);
        fix.setLongitude(77.0266);
        // This sets the last known GPS location that the location screen reads once permission is
        // granted.
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main.findViewById(R.id.loc_tv).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // 1234 is the request code the home screen uses, and returnResult hands it back unchanged.
        assertEquals(1234, opened.requestCode);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, opened.intent).setup().get();
        // denied once, so a rationale is due: no grant, no fix read
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // With a rationale due and no grant, the click reads no location, and prefs still hold the
        // Delhi place.
        location.findViewById(R.id.curr_loc_btn).performClick();
        assertEquals("28.6139,77.2090, Delhi", prefs.getCurrLocLatLng());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.findViewById(R.id.curr_loc_btn).performClick();
        // This time the location is read and turned into an address by Places.getFromLocation,
        // which always answers Haryana. prefs then store "28.4595,77.0266, Haryana".
        assertEquals("28.4595,77.0266, Haryana", prefs.getCurrLocLatLng());
        returnResult(main, opened, location);
        // The label joins sub-locality, locality and admin area, separated by commas.
        assertEquals("Sector 14, Gurugram, Haryana", text(main, R.id.loc_tv));

        SaloonListActivity list = fromDrawer(R.id.nav_nearby);
        // From this location, Urban Spa And Salon sorts first in the nearby list, at a distance
        // shown with two decimals.
        assertEquals(URBAN, names(list, 6).get(0));
        assertEquals("3.73 Km", text(rows(list).getChildAt(0), R.id.distance));
        assertEquals("Sector 14, Gurugram, Haryana", text(list, R.id.loc_tv));
    }

    @Test
    public void placeChosenByNameFromTheSearchScreen() throws Exception {
        SaloonSearchActivity search = openSearch();
        search.findViewById(R.id.loc_tv).performClick();
        IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, opened.intent).setup().get();
        EditText place = location.findViewById(R.id.loc_et);
        place.setText("hauz");
        // "hauz" is contained in "hauz khas", so Places returns the single Hauz Khas address.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = location.findViewById(R.id.loc_lv);
        assertEquals("Hauz Khas, New Delhi, Delhi", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        // The chosen address is stored as its coordinates followed by its admin area.
        assertEquals("28.5494,77.2001, Delhi", prefs.getCurrLocLatLng());
        returnResult(search, opened, location);
        assertEquals("Hauz Khas, New Delhi, Delhi", text(search, R.id.loc_tv));
    }

    @Test
    public void nearbyListWithSponsoredStripOpensASalon() throws Exception {
        SaloonListActivity list = fromDrawer(R.id.nav_nearby);
        // All six seeded salons are listed in the nearby list, including The Royal Barber.
        assertEquals(Arrays.asList(GLOW, LOOKS, "Hair Masters", BELLA, "The Royal Barber", URBAN), names(list, 6));
        ViewGroup strip = list.findViewById(R.id.sponser_ll);
        // The sponsored strip gets its two entries after the list, and the trending label is shown
        // with them.
        assertTrue(Host.settle(5000, () -> strip.getChildCount() == 2));
        assertEquals(View.VISIBLE, list.findViewById(R.id.trending).getVisibility());
        assertEquals("Glow Unisex Salon\nConnaught Place\n4.5\n", Host.texts(strip.getChildAt(0)));

        // The fourth row is Bella Beauty Studio, whose detail intent carries the id S4.
        rows(list).getChildAt(3).performClick();
        Intent detail = Host.next(list);
        assertEquals(SaloonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S4", ((SaloonBean) detail.getParcelableExtra("saloon")).getSaloonId());
    }

    @Test
    public void bookOnlineLeavesOutEndedContracts() throws Exception {
        SaloonListActivity list = fromDrawer(R.id.nav_book);
        // Book Online leaves out The Royal Barber, whose contract has ended, so five rows remain.
        assertEquals(Arrays.asList(GLOW, LOOKS, "Hair Masters", BELLA, URBAN), names(list, 5));
    }

    @Test
    public void pagesAsItScrollsAndSortsByRatingPopularityAndDistance() throws Exception {
        // From Narela the nearby list has more than ten salons, so the list pages.
        atNarela();
        SaloonListActivity list = fromDrawer(R.id.nav_nearby);
        assertEquals(10, names(list, 10).size());
        backend.stop(); // the second page fails: the next scroll asks for it again
        scrollToEnd(list);
        // The failed second page leaves the list at its first ten rows.
        assertTrue(Host.settle(5000, () -> rows(list).getAdapter().getItemCount() == 10));
        backend = Backend.start();
        // The same scroll then asks for page two again, and it now brings in the eleventh row.
        scrollToEnd(list);
        assertEquals(URBAN, names(list, 11).get(10));
        scrollToEnd(list); // all shown: nothing more to ask for
        // Each sort re-applies the filter, and the list restarts from a first page of ten rows.
        sort(list, R.id.ratingcard);
        assertEquals("Ganaur Hair Studio", names(list, 10).get(0));
        scrollToEnd(list);
        assertEquals("Classic Cuts", names(list, 11).get(10));
        sort(list, R.id.sort_popularity);
        assertEquals(BELLA, names(list, 10).get(0));
        sort(list, R.id.distancecard);
        assertEquals("The Royal Barber", names(list, 10).get(0));
    }

    @Test
    public void filtersByGenderHomeServiceAndServicesDownToAnEmptyAnswer() throws Exception {
        SaloonListActivity list = fromDrawer(R.id.nav_nearby);
        // The test waits for the unfiltered six rows before opening the filter.
        names(list, 6);
        View frag = openFilter(list);
        frag.findViewById(R.id.reset_tv).performClick();
        Host.settle(200, null);
        // After the reset, the view is read again from the container, so the clicks below reach
        // the view shown now.
        frag = list.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        checkBox(frag, R.id.gender_female).performClick();
        checkBox(frag, R.id.home_service).performClick();
        checkBox(frag, R.id.book_online).performClick();
        frag.findViewById(R.id.apply).performClick();
        // Female, home service and book online together leave only Bella Beauty Studio, and
        // applying the filter keeps the list screen open.
        assertEquals(Arrays.asList(BELLA), names(list, 1));
        assertFalse(list.isFinishing());

        frag = openFilter(list);
        // Reopening the filter shows the earlier choices still ticked.
        assertTrue(checkBox(frag, R.id.gender_female).isChecked() && checkBox(frag, R.id.home_service).isChecked());
        assertTrue(checkBox(frag, R.id.book_online).isChecked());
        // The services picker opens in the same container, in place of the filter.
        frag.findViewById(R.id.service).performClick();
        Host.settle(200, null);
        View services = list.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((CheckBox) withText(services, "Bridal Makeup")).setChecked(true);
        services.findViewById(R.id.done).performClick();
        frag.findViewById(R.id.apply).performClick();
        // With Bridal Makeup added, no salon matches; the empty label shows and no rows remain.
        assertTrue(Host.settle(5000, () -> list.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(list).getChildCount());

        frag = openFilter(list);
        // Unticking home service widens the filter again, and Looks Salon matches.
        checkBox(frag, R.id.home_service).performClick();
        frag.findViewById(R.id.apply).performClick();
        assertEquals(Arrays.asList(LOOKS), names(list, 1));
        assertEquals(View.GONE, list.findViewById(R.id.no_data_tv).getVisibility());
    }

    @Test
    public void searchSuggestsNamesAndListsTheChosenSalon() throws Exception {
        SaloonSearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.search_sal_et);
        field.setText("sal");
        // This counts the request threads that exist after the first text is entered.
        long threads = volleyThreads();
        field.append("o");
        // The count must stay the same after two more keystrokes.
        field.append("n"); // later keystrokes start no new request threads
        assertEquals(threads, volleyThreads());
        ListView suggestions = search.findViewById(R.id.search_result_lv);
        // For "salon", the three suggestions are Glow Unisex Salon, Looks Salon and Urban Spa And
        // Salon, in that order, so index 1 is Looks and index 2 is Urban.
        assertTrue(Host.settle(5000, () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 3));
        assertEquals(URBAN, suggestions.getAdapter().getItem(2));
        shadowOf(suggestions).performItemClick(1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The chosen name travels as "saloonName", and the list built from it shows that one
        // salon.
        assertEquals(LOOKS, intent.getStringExtra("saloonName"));
        SaloonListActivity list = Robolectric.buildActivity(SaloonListActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(LOOKS), names(list, 1));
    }

    static long volleyThreads() {
        // Volley's NetworkDispatcher is a Thread subclass. This counts every live thread of that
        // type across the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private void atNarela() {
        // The place is set both as a display name and as "lat,lng, state", the same form that
        // LocationActivity writes.
        prefs.setCurrLocName("Narela, Delhi");
        prefs.setCurrLocLatLng("28.8527,77.0929, Delhi");
    }

    private SaloonSearchActivity openSearch() {
        main.findViewById(R.id.search_icon).performClick();
        return Robolectric.buildActivity(SaloonSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private SaloonListActivity fromDrawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(SaloonListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void returnResult(Activity caller, IntentForResult opened, Activity location) {
        // The location screen must have finished before its result code and data are delivered to
        // the caller's onActivityResult.
        assertTrue(location.isFinishing());
        shadowOf(caller).receiveResult(opened.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
    }

    private static String text(Object root, int id) {
        // root may be an Activity or a View; any other type would fail the cast to View.
        return ((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id))).getText().toString();
    }

    private static RecyclerView rows(SaloonListActivity list) {
        return list.findViewById(R.id.sal_rv);
    }

    /** Row names in order, once there are this many rows. */
    private static List<String> names(SaloonListActivity list, int count) throws Exception {
        // If the limit runs out, the rows are read as they are, and the caller's size or equality
        // check reports the mismatch.
        Host.settle(5000, () -> rows(list).getChildCount() == count && rows(list).getChildAt(count - 1).findViewById(R.id.sal_name) != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            // Rows are read in adapter order. A position with no laid-out holder would give null
            // and throw here.
            out.add(text(rows(list).findViewHolderForAdapterPosition(i).itemView, R.id.sal_name));
        }
        return out;
    }

    /** Scrolls to the bottom and tells the listeners, as a device's next frame does. */
    private static void scrollToEnd(SaloonListActivity list) throws Exception {
        NestedScrollView scroll = list.findViewById(R.id.nestedScroll);
        // Pending layout runs first, so the heights read below are current.
        Host.settle(200, null);
        // The view scrolls to the content bottom minus the viewport height. For example, content
        // ending at 3000 in a 1000-high view scrolls to y 2000.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // dispatchOnScrollChanged is not public, so it is called through reflection to fire the
        // list's scroll listeners.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private static View openFilter(SaloonListActivity list) throws Exception {
        withText(list.getWindow().getDecorView(), "Filter").performClick();
        // The filter fragment replaces the container's content, and its view is returned once it
        // is present.
        Host.settle(1000, () -> list.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FilterSalonFrag);
        return list.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static void sort(SaloonListActivity list, int card) throws Exception {
        View frag = openFilter(list);
        // This picks a sort card and applies it.
        frag.findViewById(card).performClick();
        frag.findViewById(R.id.apply).performClick();
    }

    private static CheckBox checkBox(View frag, int row) {
        // Each filter row holds its tick box under the shared id filter_cb.
        return frag.findViewById(row).findViewById(R.id.filter_cb);
    }

    private static View withText(View view, String text) {
        // The match is on the exact full text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The search is depth-first in child order and returns the first match. It gives null if
        // nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Geocoder stand-in: Robolectric's answers per instance, and the app makes its own. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The coordinates are passed through and max is ignored, so every coordinate lookup
            // names Sector 14, Gurugram, Haryana.
            return Arrays.asList(place("Sector 14", "Gurugram", "Haryana", lat, lng));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // A name matches when it is contained, case-insensitively, in "hauz khas"; any other
            // name gets an empty list. The listener is called before the method returns.
            listener.onGeocode("hauz khas".contains(name.toLowerCase()) ? Arrays.asList(place("Hauz Khas", "New Delhi", "Delhi",
                    28.5494, 77.2001)) : new ArrayList<Address>());
        }

        private static Address place(String area, String city, String state, double lat, double lng) {
            // Only sub-locality, locality, admin area and coordinates are set; every other field
            // is left empty.
            Address a = new Address(java.util.Locale.ROOT);
            a.setSubLocality(area);
            a.setLocality(city);
            a.setAdminArea(state);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }
}
