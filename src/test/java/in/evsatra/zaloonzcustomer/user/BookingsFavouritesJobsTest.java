/*
 * Tests My Bookings and My Favourites for a customer logged in through helpers imported from
 * ProfileJobsTest: logIn, main, drawer, next and screen. A backend is started per test. bookings
 * opens the list from the drawer header and lays its RecyclerView out by hand so that every row
 * exists as a child. open and cancel then act on those rows and their detail screens. favourites
 * opens its list from the drawer menu, and both helpers store the activity they open in list,
 * which open and the tests read afterwards.
 */
package in.evsatra.zaloonzcustomer.user;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.reviews.ReviewActivity;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;

import static in.evsatra.zaloonzcustomer.user.ProfileJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** J16 my bookings and J17 favourites, from the drawer of a logged-in Asha (C1). */
@RunWith(RobolectricTestRunner.class)
public class BookingsFavouritesJobsTest {
    private Backend backend;
    /**
     * This holds the list activity opened most recently by bookings or favourites.
     */
    private AppCompatActivity list;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Each test starts logged in as C1 by phone; a test can log in as someone else afterwards.
        logIn("9876543210", "C1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** My Bookings from the drawer header (into list), every row laid out: B2, B4, B3, B5, B1. */
    private RecyclerView bookings() throws Exception {
        MainActivity main = main();
        // My Bookings is reached through a button in the drawer header, not through a menu item.
        drawer(main).getHeaderView(0).findViewById(R.id.nav_booking).performClick();
        list = next(main);
        RecyclerView rv = list.findViewById(R.id.fav_rv);
        assertTrue(Host.settle(5000, () -> rv.getAdapter() != null));
        // The list is measured and laid out 5000 high, so all five booking rows become children
        // and getChildAt(4) works.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    private AppCompatActivity open(RecyclerView rv, int row) throws Exception {
        // Only the row's card is clickable for opening the detail screen.
        rv.getChildAt(row).findViewById(R.id.card).performClick();
        return next(list);
    }

    private static boolean cancel(AppCompatActivity detail, String toast) throws Exception {
        detail.findViewById(R.id.cancelBooking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This returns whether the expected toast appeared within 5000 ms.
        return Host.settle(5000, () -> toast.equals(getTextOfLatestToast()));
    }

    @Test
    public void bookingsListDetailCancelAndRate() throws Exception {
        RecyclerView rv = bookings();
        String shown = screen(list);
        // The list shows salon, services, total and status for each booking, and completed
        // bookings also offer Rate.
        assertTrue(shown.contains("Looks Salon\nHaircut Women,Manicure\nRs 1228.0\nBooked"));
        assertTrue(shown.contains("12:00 PM\nHair Masters\nHaircut Men\nRs 480.0\nCancelled"));
        assertTrue(shown.contains("Haircut Men,Fruit Facial\nRs 1248.0\nCompleted\nRate"));

        // Row 0 is booking B2, whose detail lists each service with gender, quantity, price and
        // amount.
        AppCompatActivity b2 = open(rv, 0);
        assertTrue(screen(b2).contains("Haircut Women\nFemale\n1\n768.0\n768.0\nManicure"));
        assertTrue(cancel(b2, "Booking has been cancelled"));
        // After a successful cancel, the button is hidden.
        assertEquals(View.GONE, b2.findViewById(R.id.cancelBooking).getVisibility());

        // Reopening the list reloads it from the backend, so row 0 now reads Cancelled.
        rv = bookings();
        assertTrue(Host.texts(rv.getChildAt(0)).endsWith("Looks Salon\nHaircut Women,Manicure\nRs 1228.0\nCancelled\n"));
        // Row 4 is the completed booking B1; Rate opens the rating screen with type 1 and both
        // ids.
        rv.getChildAt(4).findViewById(R.id.rateCompleted).performClick();
        Intent rate = shadowOf(list).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(1, rate.getIntExtra("type", 0));
        assertEquals("S1", rate.getStringExtra("salonId"));
        assertEquals("B1", rate.getStringExtra("bookingId"));
    }

    @Test
    public void cancelRefusedWithin24HoursAndOnceCancelled() throws Exception {
        RecyclerView rv = bookings();
        // Row 2 is booking B3, which has no cancel button on its detail screen.
        assertEquals(View.GONE, open(rv, 2).findViewById(R.id.cancelBooking).getVisibility());

        // Two detail screens of the same booking are opened before either one cancels.
        AppCompatActivity first = open(rv, 0), stale = open(rv, 0);
        assertTrue(cancel(first, "Booking has been cancelled"));
        // The backend refuses the second cancel, so that screen keeps its button visible.
        assertTrue(cancel(stale, "Only booked or confirmed appointments can be cancelled"));
        assertEquals(View.VISIBLE, stale.findViewById(R.id.cancelBooking).getVisibility());
    }

    private String favourites() throws Exception {
        MainActivity main = main();
        drawer(main).getMenu().performIdentifierAction(R.id.nav_fav, 0);
        AppCompatActivity favs = list = next(main);
        // The test waits until more than the title is on screen.
        Host.settle(5000, () -> !screen(favs).equals("My Favourites\n"));
        return screen(favs);
    }

    @Test
    public void favouritesOpenAndRemove() throws Exception {
        // Each entry shows the salon name, its address and its rating.
        assertEquals("My Favourites\nGlow Unisex Salon\nF-12, Connaught Place, New Delhi\n4.5\n"
                + "Bella Beauty Studio\n7, Hauz Khas, New Delhi\n5.0\n", favourites());
        RecyclerView rv = list.findViewById(R.id.fav_rv);

        rv.getChildAt(0).findViewById(R.id.favcard).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SaloonDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S1", ((SaloonBean) open.getParcelableExtra("saloon")).getSaloonId());

        // Deleting removes S1 from the adapter, and reopening the screen confirms that the backend
        // dropped it.
        rv.getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue(Host.settle(5000, () -> rv.getAdapter().getItemCount() == 1));
        assertEquals("My Favourites\nBella Beauty Studio\n7, Hauz Khas, New Delhi\n5.0\n", favourites());
    }

    @Test
    public void noFavouritesShowsEmptyList() throws Exception {
        // C2 has no favourites, so the list shows its empty message.
        logIn("9812345678", "C2");
        assertEquals("My Favourites\nNo favourite salons\n", favourites());
    }
}
