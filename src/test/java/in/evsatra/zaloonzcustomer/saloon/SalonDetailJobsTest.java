/*
 * Drives the salon detail screen and its photo viewer end to end under Robolectric, against a
 * Backend started for each test and stopped after it. Most tests reach SaloonDetailActivity the
 * way a user does. tapHomeTile builds MainActivity, clicks the first grid tile whose texts contain
 * the salon name, and returns the intent that click starts. show then builds the detail activity
 * from that intent and gives it up to 3000 ms to make both the offers and photos labels visible.
 * Tests read views by id, click them, and check the next intent through next, which drains the
 * shadow's queue of started activities. Some tests log customer C1 in first; the others run logged
 * out.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.ImageDetailVPAdapter;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.login.LoginActivity;
import in.evsatra.zaloonzcustomer.reviews.ReviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 salon detail and J12 photo viewer, started from the home grid or the salon list as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SalonDetailJobsTest {
    /**
     * The full English weekday name of the current date, for example "Monday". It is compared with
     * the "day" key of schedule entries and with the "(Day)" suffix of today's hours line.
     */
    private static final String TODAY = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
    /**
     * Replaced in each setUp and by the seed test, which restarts it; tearDown stops whichever
     * instance is current.
     */
    private Backend backend;
    private SharedPrefManager prefs;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Shared preferences as Host.inDelhi leaves them; logInAsha writes the session into this
        // same object.
        prefs = Host.inDelhi();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void logInAsha() {
        // Writes customer C1's phone, password and display name into prefs, so screens built
        // afterwards start logged in.
        Host.logIn(prefs, "C1", "9876543210", "asha123", "Asha Verma");
    }

    /** The next screen the activity started (permission requests skipped). */
    private static Intent next(final Activity from) throws Exception {
        // A one-slot array, because the lambda may only capture effectively final locals; the
        // condition stores each intent it pulls here.
        final Intent[] got = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without a component
        // (permission requests) are consumed and the poll moves on to the next one.
        Host.settle(8000, () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null && got[0].getComponent() != null);
        // This is null if the limit passes first, and the caller then fails when it reads the
        // intent.
        return got[0];
    }

    /** Home grid: taps the named salon's tile; returns the detail intent findSaloon leads to. */
    private static Intent tapHomeTile(String name) throws Exception {
        // setup() runs the create, start and resume steps, so the home screen issues its request
        // for the grid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = main.findViewById(R.id.home_gv);
        // The test waits for at least one tile before scanning, because the count is 0 until the
        // backend answers.
        Host.settle(8000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built fresh from the adapter (convertView null) instead of being read
            // from the laid-out grid, so tiles off screen are found too.
            View tile = grid.getAdapter().getView(i, null, grid);
            // This is a substring match on all of the tile's texts, so the first tile holding the
            // name wins.
            if (Host.texts(tile).contains(name)) {
                tile.performClick();
                return next(main);
            }
        }
        // The test throws AssertionError so that JUnit reports a missing tile as a failure, not as
        // an error.
        throw new AssertionError(name + " not on the home grid");
    }

    private static SaloonDetailActivity show(Intent intent) throws Exception {
        final SaloonDetailActivity detail = Robolectric.buildActivity(SaloonDetailActivity.class, intent).setup().get();
        // When a salon has no photos, photos_tv stays GONE and this wait simply runs out. The
        // result is not asserted, so the test goes on.
        Host.settle(3000, () -> detail.findViewById(R.id.offers).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.photos_tv).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String get(String url) throws Exception {
        // The "\\A" delimiter matches only the start of the input, so next() returns the whole
        // body as one token. An empty body would make next() throw. The try block closes the
        // scanner and the stream.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void j11DetailFromHomeTileShowsInfoHoursOffersPhotosReviewsAndBooks() throws Exception {
        // The customer logs in first, so Book Now goes straight to BookingActivity; the last test
        // shows the logged-out path through LoginActivity.
        logInAsha();
        SaloonDetailActivity detail = show(tapHomeTile("Glow Unisex Salon"));
        assertEquals("Glow Unisex Salon", text(detail, R.id.sal_name).trim());
        assertEquals("F-12, Connaught Place, New Delhi, Delhi", text(detail, R.id.sal_address));
        assertEquals("4.5", text(detail, R.id.avg_rating));
        assertEquals("Unisex", text(detail, R.id.type_val));
        assertEquals("Home Service Available", text(detail, R.id.home_service));
        // The suffix comes from TODAY, so this check holds whatever weekday the test runs on.
        assertTrue(text(detail, R.id.today_hrs).endsWith("(" + TODAY + ")"));
        // The week lines start at Monday, one day per line, and a day without hours reads
        // "Closed".
        assertTrue(text(detail, R.id.week_hrs).startsWith("Monday: 10:00 AM - 09:00 PM\nTuesday: Closed\n"));
        // Photos sit three to a row (iv1 to iv3), so S1's three photos fill one row. A fourth
        // photo makes two rows, as the row-of-one test shows.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.image_rv)).getAdapter().getItemCount());

        // S1's live deal (HAIR20) and the four coupons valid there
        assertEquals("Offers & Deals (5)", text(detail, R.id.offers));
        // The click only queues an intent, so the test builds OffersDeals itself from the captured
        // intent.
        detail.findViewById(R.id.offers).performClick();
        OffersDeals offers = Robolectric.buildActivity(OffersDeals.class, next(detail)).setup().get();
        // These are all texts under the offers container. Each tile's lines are joined by
        // newlines, which the contains checks below rely on.
        String tiles = Host.texts(offers.findViewById(R.id.offfers_deals));
        assertTrue(tiles.contains("20% Off\nHaircut Men,Haircut Women\nMinimum Booking Of Rs.300"));
        assertTrue(tiles.contains("GLOWSPA\n10% Off\nHair Spa"));

        // type 2 with salonId opens the salon's list of ratings. add_review sends type 1, the same
        // value that the bookings test's Rate button sends.
        detail.findViewById(R.id.reviews).performClick();
        Intent reviews = next(detail);
        assertEquals(ReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(2, reviews.getIntExtra("type", 0));
        assertEquals("S1", reviews.getStringExtra("salonId"));
        detail.findViewById(R.id.add_review).performClick();
        assertEquals(1, next(detail).getIntExtra("type", 0));

        // S1 is bookable, so the button reads "Book Now"; S5, whose contract has ended, reads
        // "View Services".
        assertEquals("Book Now", text(detail, R.id.book));
        detail.findViewById(R.id.book).performClick();
        Intent book = next(detail);
        assertEquals(BookingActivity.class.getName(), book.getComponent().getClassName());
        // The booking data travels in a nested Bundle under "bundle", holding the isBook flag and
        // the parcelled SaloonBean.
        Bundle bundle = book.getBundleExtra("bundle");
        assertTrue(bundle.getBoolean("isBook"));
        assertEquals("S1", ((SaloonBean) bundle.getParcelable("salonBean")).getSaloonId());
    }

    @Test
    public void j12PhotoViewerSwipesLikesCommentsSharesAndCloses() throws Exception {
        logInAsha();
        final SaloonDetailActivity detail = show(tapHomeTile("Glow Unisex Salon"));
        // The test takes the first laid-out row of photos; its three image slots are iv1, iv2 and
        // iv3.
        View row = ((RecyclerView) detail.findViewById(R.id.image_rv)).getChildAt(0);
        // This view is kept so the test can check, after the viewer closes, that its drawable was
        // not replaced.
        final ImageView firstPhoto = row.findViewById(R.id.iv1);
        // Tapping the row's third slot opens the viewer at pager position 2, as asserted below.
        row.findViewById(R.id.iv3).performClick();
        // The pager exists only after the viewer is added, so findViewById returns null until
        // then.
        Host.settle(2000, () -> detail.findViewById(R.id.image_vp) != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container).getVisibility());
        ViewPager pager = detail.findViewById(R.id.image_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0);
        // The short settle lets the page change run before page 0's view is read.
        Host.settle(300, null);
        ImageDetailVPFrag page = (ImageDetailVPFrag) ((ImageDetailVPAdapter) pager.getAdapter()).getItem(0);
        // Each page carries its ImageBean under "bean"; A101 is the first photo.
        assertEquals("A101", ((ImageBean) page.getArguments().getParcelable("bean")).getImageId());
        View root = page.getView();

        root.findViewById(R.id.like).performClick();
        Host.settle(3000, () -> "Thanks for your response".equals(ShadowToast.getTextOfLatestToast()));
        // The like is confirmed both by the toast and by reading the backend's liked-images list
        // for C1 directly over HTTP.
        assertTrue(get("https://backend.example:8081/getLikedImages/C1/").contains("\"activityId\":\"A101\""));

        // The comment button reveals the comment card, and a successful post hides it again.
        root.findViewById(R.id.comment).performClick();
        final View card = root.findViewById(R.id.commentcard);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Posting empty text is refused with a toast, and nothing is sent.
        root.findViewById(R.id.postComment).performClick();
        assertEquals("Please enter a comment first", ShadowToast.getTextOfLatestToast());
        ((TextView) root.findViewById(R.id.text_comment)).setText("Lovely interiors");
        root.findViewById(R.id.postComment).performClick();
        Host.settle(3000, () -> card.getVisibility() == View.GONE);
        assertEquals(View.GONE, card.getVisibility());
        // The backend's image list for S1 now holds the comment with C1's id and name.
        assertTrue(get("https://salon-api.example:8081/getSaloonImages/S1")
                .contains("{\"userId\":\"C1\",\"name\":\"Asha Verma\",\"commentDesc\":\"Lovely interiors\""));

        root.findViewById(R.id.share).performClick();
        // share starts a chooser, which wraps the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM); // a stream the receiving app can open, not a web address
        assertEquals("content", stream.getScheme());
        // Without this read grant, the app that receives the share could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // back closes the viewer and keeps the salon's photos (Glide fades a loaded one in)
        Host.settle(5000, () -> firstPhoto.getDrawable() instanceof TransitionDrawable);
        Drawable loaded = firstPhoto.getDrawable();
        // The toast history is cleared, so the only "Thanks for your response" toast after this
        // comes from the second like.
        ShadowToast.reset();
        root.findViewById(R.id.like).performClick(); // closed before the like's answer comes
        root.findViewById(R.id.back).performClick();
        // The like's reply still arrives and is toasted after the viewer has gone.
        assertTrue(Host.settle(3000, () -> "Thanks for your response".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, detail.findViewById(R.id.container).getVisibility());
        // The viewer fragment, added under tag "F_TAG", has been removed.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("F_TAG"));
        // The same drawable object is still there, so closing the viewer did not reload the
        // salon's photos.
        assertSame(loaded, firstPhoto.getDrawable());
    }

    @Test
    public void aLastPhotoRowOfOneShowsNoPhotosLeftFromTheRowItsHolderShowedBefore() throws Exception {
        backend.stop(); // a fourth photo of Glow Unisex Salon, on a row of its own
        // The edited seed goes to a temp file that is deleted when the JVM exits.
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // The path is relative to the working directory of the test run.
        String json = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8");
        // The edit moves photo A201 from salon S2 to S1. replace matches the exact JSON text,
        // spacing included, so the edit needs the seed written in exactly that form.
        Files.write(seed.toPath(), json.replace("\"A201\", \"saloonId\": \"S2\"", "\"A201\", \"saloonId\": \"S1\"").getBytes("UTF-8"));
        // The property is set only around start, so backends started later by other tests do not
        // see it.
        System.setProperty("backend.seed", seed.getPath());
        backend = Backend.start();
        System.clearProperty("backend.seed");
        RecyclerView rv = show(tapHomeTile("Glow Unisex Salon")).findViewById(R.id.image_rv);
        RecyclerView.Adapter a = rv.getAdapter();
        // Four photos at three per row make two rows: the first row holds three, the second holds
        // one.
        assertEquals(2, a.getItemCount());
        RecyclerView.ViewHolder row = a.createViewHolder(rv, 1);
        // The holder is bound first to the full row and then to the last row, as recycling would
        // do.
        a.bindViewHolder(row, 0);
        a.bindViewHolder(row, 1); // the first row's holder, recycled for the last
        // Only the single photo's slot is shown. Slots 2 and 3 turn INVISIBLE, so the photos bound
        // in them before are no longer shown.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv1).getVisibility());
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.iv2).getVisibility());
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.iv3).getVisibility());
    }

    @Test
    public void salonWithoutPhotosOrBookingShowsOnlyItsRateCard() throws Exception {
        // This test does not log in, so the logged-out path is covered as well.
        SaloonDetailActivity detail = show(tapHomeTile("The Royal Barber"));
        assertEquals(View.GONE, detail.findViewById(R.id.photos_tv).getVisibility());
        // A salon without photos gets no adapter at all, and its photos label stays GONE.
        assertNull(((RecyclerView) detail.findViewById(R.id.image_rv)).getAdapter());

        // S5's contract has ended: its services open without add buttons, logged out too
        assertEquals("View Services", text(detail, R.id.book));
        detail.findViewById(R.id.book).performClick();
        Intent services = next(detail);
        // The default true makes a missing key fail this check as well.
        assertFalse(services.getBundleExtra("bundle").getBoolean("isBook", true));
        final BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, services).setup().get();
        // The test waits until the services list has loaded and a known service name is on screen.
        Host.settle(5000, () -> Host.texts(booking.getWindow().getDecorView()).contains("Haircut Men"));
        // itemCount stays GONE for a salon that cannot be booked.
        assertEquals(View.GONE, booking.findViewById(R.id.itemCount).getVisibility());
    }

    @Test
    public void salonClosedTodaySaysSoInTodaysAndTheWeeksHours() throws Exception {
        Intent intent = tapHomeTile("Looks Salon");
        SaloonBean salon = intent.getParcelableExtra("saloon");
        for (HashMap<String, String> day : salon.getScheduleTiming()) {
            // Only today's entry is changed, whichever day the test runs on.
            if (TODAY.equals(day.get("day"))) {
                // Open and close both set to -1 mark the day as closed.
                day.put("open", "-1");
                day.put("close", "-1");
            }
        }
        SaloonDetailActivity detail = show(intent);
        assertEquals("Closed Today (" + TODAY + ")", text(detail, R.id.today_hrs));
        assertTrue(text(detail, R.id.week_hrs).contains(TODAY + ": Closed"));
        // A salon that is closed today can still be booked.
        assertEquals("Book Now", text(detail, R.id.book));
    }

    @Test
    public void bookingFromSalonListWhileLoggedOutLogsInThenBooks() throws Exception {
        // No login here, so booking is expected to go through LoginActivity first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_nearby, 0);
        SaloonListActivity list = Robolectric.buildActivity(SaloonListActivity.class, next(main)).setup().get();
        final RecyclerView rows = list.findViewById(R.id.sal_rv);
        // The list fills after the backend answers; the test waits for at least one row to be laid
        // out.
        Host.settle(8000, () -> rows.getChildCount() > 0);
        assertTrue(Host.texts(rows.getChildAt(0)).contains("Glow Unisex Salon"));
        rows.getChildAt(0).performClick();
        // Tapping the first row (Glow Unisex Salon) leads to its detail screen.
        SaloonDetailActivity detail = show(next(list));

        detail.findViewById(R.id.book).performClick();
        Intent login = next(detail);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The "screen" value tells the login screen where to continue once login succeeds.
        assertEquals("Booking", login.getBundleExtra("bundle").getString("screen"));
        // a device has an ANDROID_ID (LoginFragment sends it as deviceId); Robolectric leaves it null
        Settings.Secure.putString(list.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) loginActivity.findViewById(R.id.input_Number)).setText("9876543210");
        ((TextView) loginActivity.findViewById(R.id.input_password)).setText("asha123");
        loginActivity.findViewById(R.id.login_button).performClick();
        // After login, the booking intent carries the same S1 bundle that the detail screen would
        // have sent.
        Intent book = next(loginActivity);
        assertEquals(BookingActivity.class.getName(), book.getComponent().getClassName());
        Bundle bundle = book.getBundleExtra("bundle");
        assertTrue(bundle.getBoolean("isBook"));
        assertEquals("S1", ((SaloonBean) bundle.getParcelable("salonBean")).getSaloonId());
    }
}
