/*
 * Robolectric tests that drive the customer's review screens against a local backend, with
 * customer C1 logged in before each test. Each test clicks through the home grid to the first
 * salon's detail screen and then to its review list or add-review screen. Each new screen is built
 * from the intent the previous one started. The tests check that the review list pages on scroll,
 * that a posted comment is returned with its review, that a new review appears in the salon's
 * list, and that the add screen reached from My bookings refuses bad input and a second review of
 * a booking. The detail field set by fromSalon is reused by a test that goes back to that screen.
 */
package in.evsatra.zaloonzcustomer.reviews;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.Comment;
import in.evsatra.zaloonzcustomer.bean.ReviewBean;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: reviews read, commented and added from the salon detail and from My bookings (seed customer C1, Asha). */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
    /**
     * Started before and stopped after every test; the tests post their data to it over HTTP.
     */
    private Backend backend;
    /**
     * Set by fromSalon, so a test must call fromSalon before clicking anything on the detail
     * screen.
     */
    private Activity detail;

    @Before
    public void setUp() {
        backend = Backend.start();
        SharedPrefManager p = Host.inDelhi();
        // The name given here is the one later expected as the author of a posted comment.
        Host.logIn(p, "C1", "9876543210", "asha123", "Asha Verma");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void readsSalonReviewsAndPagesOnScroll() throws Exception {
        // Nineteen reviews are posted straight to the server before the screen opens. With the two
        // seed reviews the list holds 21. The form is URL-encoded, so "Visit+1" is stored as
        // "Visit 1".
        for (int i = 1; i <= 19; i++) addReviewOnServer("saloonId=S1&postedBy=C3&review=Visit+" + i + "&rating=3.0");
        Activity reviews = fromSalon(R.id.reviews);
        final RecyclerView rv = reviews.findViewById(R.id.review_rv);
        Host.settle(5000, () -> rv.getAdapter() != null);
        // A first page of 10 means 21 reviews arrive in three pages: 10, 10 and 1.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertTrue(Host.texts(rv).startsWith("Neha Gupta\n"));
        // scrolled to the end page by page: 21 reviews, none twice, the oldest (seed R2) last
        Host.settle(10000, () -> {
            // Each poll scrolls far down to trigger the next page. The wait ends only when all 21
            // are loaded and the list cannot scroll further, so the last page is also laid out.
            rv.scrollBy(0, 5000);
            return rv.getAdapter().getItemCount() == 21 && !rv.canScrollVertically(1);
        });
        // An extra scroll past the end must not load anything again, so the count stays at 21 with
        // no duplicate page.
        rv.scrollBy(0, 5000);
        Host.settle(500, null);
        assertEquals(21, rv.getAdapter().getItemCount());
        // After scrolling to the end, the last attached child is the bottom row, which is the
        // oldest review.
        View last = rv.getChildAt(rv.getChildCount() - 1);
        assertTrue(Host.texts(last).startsWith("Rohit Sharma\n"));
        assertTrue(Host.texts(last).contains("01:30 PM\nGood hair spa, a little wait on Saturday.\n"));
        // The added reviews are rated 3.0, so a rating of 4 confirms this row is the seed review.
        assertEquals(4f, ((RatingBar) last.findViewById(R.id.rating_bar)).getRating(), 0f);
    }

    @Test
    public void commentOnReviewComesBackWithIt() throws Exception {
        Activity reviews = fromSalon(R.id.reviews);
        final RecyclerView rv = reviews.findViewById(R.id.review_rv);
        // The wait is for laid-out children rather than the adapter, because the clicks below need
        // real tile views.
        Host.settle(5000, () -> rv.getChildCount() > 0);
        View tile = rv.getChildAt(0); // R1, Asha's own review
        tile.findViewById(R.id.comment_btn).performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.commentLayout).getVisibility());
        // An empty comment is refused with a toast before anything is sent.
        tile.findViewById(R.id.post).performClick();
        assertEquals("Please enter comment first", ShadowToast.getTextOfLatestToast());
        ((EditText) tile.findViewById(R.id.addComment)).setText("Glad you liked it");
        tile.findViewById(R.id.post).performClick();
        Host.settle(5000, () -> "Thanks for your response".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Thanks for your response", ShadowToast.getTextOfLatestToast());
        // After a successful post, the comment box is hidden again.
        assertEquals(View.GONE, tile.findViewById(R.id.commentLayout).getVisibility());

        // read again: stored under R1 and parsed by reviewListParsing ("0"-wrapped, ISO date)
        AppCompatActivity again = Robolectric.buildActivity(ReviewActivity.class, reviews.getIntent()).setup().get();
        // Reads the fragment's list by reflection. The wait below watches this list object until
        // it gets items.
        final ArrayList<ReviewBean> list = ReflectionHelpers.getField(
                again.getSupportFragmentManager().findFragmentById(R.id.container), "reviewBeanArrayList");
        Host.settle(5000, () -> !list.isEmpty());
        ArrayList<Comment> comments = list.get(0).getCommentsList();
        // Two comments means the existing one plus the new one, with the new one appended last.
        assertEquals(2, comments.size());
        Comment mine = comments.get(1);
        assertEquals("Glad you liked it", mine.getCommentDesc());
        assertEquals("Asha Verma", ReflectionHelpers.getField(mine, "name"));
        // Only the day and the ISO "T" separator are compared, so the stored time of day is not
        // checked.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(((String) ReflectionHelpers.getField(mine, "dateandTime")).startsWith(today + "T"));
    }

    @Test
    public void writeReviewFromSalonShowsInItsReviews() throws Exception {
        // Also sets detail, which is clicked again after this screen finishes.
        Activity add = fromSalon(R.id.add_review);
        ((RatingBar) add.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) add.findViewById(R.id.review_et)).setText("Neat fade, on time.");
        add.findViewById(R.id.done).performClick();
        // Done finishes the screen only after the review is accepted, so the test waits for
        // isFinishing.
        Host.settle(5000, add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals("Thank You For Your Review!", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.reviews).performClick();
        final RecyclerView rv = follow(detail).findViewById(R.id.review_rv);
        Host.settle(5000, () -> rv.getChildCount() > 0);
        // Three reviews means the two seed reviews plus the new one, and the new one is shown
        // first.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(Host.texts(rv.getChildAt(0)).contains("Neat fade, on time."));
        assertEquals(4f, ((RatingBar) rv.getChildAt(0).findViewById(R.id.rating_bar)).getRating(), 0f);
    }

    @Test
    public void rateFromMyBookingsRefusesEmptyReviewAndSecondReviewOfBooking() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_booking).performClick();
        Activity bookings = follow(main);
        final RecyclerView rv = bookings.findViewById(R.id.fav_rv);
        final View[] rate = new View[1];
        // Scrolls 300 px per poll until some row shows its rate link. The one-element array lets
        // the lambda hand the view out, and the last visible link found wins.
        Host.settle(5000, () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View link = rv.getChildAt(i).findViewById(R.id.rateCompleted);
                if (link.getVisibility() == View.VISIBLE) rate[0] = link;
            }
            rv.scrollBy(0, 300);
            return rate[0] != null;
        });
        rate[0].performClick(); // B1, completed at S1
        Activity add = follow(bookings);
        // The booking id travels to the add screen as an intent extra.
        assertEquals("B1", add.getIntent().getStringExtra("bookingId"));
        EditText text = add.findViewById(R.id.review_et);

        // The checks run in order: rating first, then empty text.
        add.findViewById(R.id.done).performClick();
        assertEquals("Please Share Your Rating!!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) add.findViewById(R.id.rating_bar)).setRating(5);
        add.findViewById(R.id.done).performClick();
        assertEquals("Please Share Your Experience!!", ShadowToast.getTextOfLatestToast());
        text.setText("   ");
        add.findViewById(R.id.done).performClick();
        // The whitespace-only case is awaited rather than asserted at once, so its toast arrives
        // asynchronously.
        Host.settle(5000, () -> "Please write your review".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Please write your review", ShadowToast.getTextOfLatestToast());
        // seed review R1 already rates B1
        text.setText("Still great");
        add.findViewById(R.id.done).performClick();
        Host.settle(5000, () -> "You have already reviewed this booking".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You have already reviewed this booking", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open so the user can edit.
        assertFalse(add.isFinishing());
    }

    /** Home, first salon tile (Glow Unisex Salon, S1), its detail screen, then the given button there. */
    private Activity fromSalon(int button) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView gv = main.findViewById(R.id.home_gv);
        Host.settle(5000, () -> gv.getChildCount() > 0);
        // Clicks the first tile the grid has laid out.
        gv.getChildAt(0).performClick();
        detail = follow(main);
        detail.findViewById(button).performClick();
        return follow(detail);
    }

    private static Activity follow(final Activity from) throws Exception {
        Intent next = Host.next(from);
        // The class is resolved by name from the intent's component, so any activity can be built,
        // with the intent's extras intact.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void addReviewOnServer(String form) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST with the form as its body, to the
        // backend on loopback port 8081 over HTTPS.
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:8081/addReview").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the response completes the request; HttpURLConnection throws here on an error
        // status, which fails the test.
        c.getInputStream().close();
    }
}
