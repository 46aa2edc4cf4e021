/*
 * Robolectric tests for booking: choosing a salon and services, then the cart with wallet and
 * coupons, the payment details, the success screen and the My bookings list, plus entering the
 * cart from the home deals tab. The cart is kept in the static BookingActivity.merchantDatabase,
 * so it outlives one activity instance and is read directly by several asserts. Screens are
 * reached by draining started intents with follow(Class), which discards any of another class.
 * Helpers find views by exact text and climb to the enclosing CardView to reach its plus and minus
 * buttons. The default Locale is restored after each test because one test switches it.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.user.MyBookingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: book from a salon or a home "avail", through services, cart (wallet, coupon), payment and success. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    private Backend backend;
    private Activity detail;
    /**
     * Captured when the test instance is created, before any test body runs, and put back in
     * tearDown.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        backend = Backend.start();
        SharedPrefManager p = Host.inDelhi();
        // Customer C1 has wallet cash, which the cart tests expect to see deducted.
        Host.logIn(p, "C1", "9876543210", "asha123", "Asha Verma");
    }

    @After
    public void tearDown() {
        backend.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void j13BookFromSalonThroughCartAndPaymentThenListed() throws Exception {
        BookingActivity booking = openBooking();
        add(booking, "Hair Colour");
        add(booking, "Groom Combo");
        assertEquals("Amount Rs.1740.0/-", text(booking, R.id.amt_tv));
        // Bucket 1, item 0 is the combo entry; its online and offline prices are the ones sent
        // when booking.
        Map<String, Object> combo = BookingActivity.merchantDatabase.fetchBucketItemMap().get(1).get(0); // what bookAppointment sends
        assertEquals("850 1000", combo.get("totalOnlinePrice") + " " + combo.get("totalOfflinePrice"));
        booking.findViewById(R.id.checkout).performClick();
        // The wallet balance comes from the server, so the asserts below wait for it to show.
        Host.settle(3000, () -> text(booking, R.id.mycash).equals("Rs.150.0"));
        assertEquals("Rs.2000.0", text(booking, R.id.total_amt));
        assertEquals("- Rs.260.0", text(booking, R.id.discount_amt));
        // Total 2000 minus discount 260 gives the 1740 amount, and subtracting the 150 wallet cash
        // gives 1590 to pay.
        assertEquals("Rs.1590.0", text(booking, R.id.pay_amt));
        booking.findViewById(R.id.next_btn).performClick();
        Host.settle(100, null);
        assertEquals("Asha Verma", text(booking, R.id.cust_name));
        String date = pickDate(booking);
        pickTime(booking, 12, 30);
        ((TextView) booking.findViewById(R.id.instruct_et)).setText("Short on top");
        booking.findViewById(R.id.book_btn).performClick();
        // Other activities started before the success screen are skipped.
        Activity done = follow(BookingSuccessful.class);
        assertEquals("Booked Successfully", ShadowToast.getTextOfLatestToast());
        String shown = Host.texts(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Hair Masters\n" + date + "\n12:30 PM"));
        // A completed booking empties the stored cart.
        assertEquals(0, BookingActivity.merchantDatabase.getCartCount());

        Activity mine = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        Host.settle(5000, () -> Host.texts(mine.getWindow().getDecorView()).contains("Hair Masters"));
        String list = Host.texts(mine.getWindow().getDecorView());
        assertTrue(list, list.contains("12:30 PM\nHair Masters\nHair Colour Groom Combo\nRs 1590.0\nBooked"));
    }

    @Test
    public void j13AvailHomeDealPackageAndOfferOpenTheCart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        View deals = main.findViewById(R.id.deals_container);
        Host.settle(8000, () -> Host.texts(deals).contains("HAIR20") && Host.texts(deals).contains("Spa Day")
                && Host.texts(deals).contains("Haircut and Hair Spa"));
        // Each row gives the tile's text, the id name of its button, the expected coupon message,
        // the total and the discount. Only the coupon row yields a message.
        String[][] avail = {{"HAIR20", "avail", "HAIR20 successfully applied!", "Rs.1100.0", "- Rs.100.0"},
                {"Spa Day", "avail_btn", "", "Rs.5500.0", "- Rs.1500.0"},
                {"Haircut and Hair Spa", "avail_btn", "", "Rs.1600.0", "- Rs.80.0"}};
        for (String[] a : avail) {
            View tile = find(deals, a[0]);
            // Ids are looked up by name because coupon tiles and package tiles use different
            // button ids.
            int id = main.getResources().getIdentifier(a[1], "id", main.getPackageName());
            while (tile.findViewById(id) == null) tile = (View) tile.getParent();
            // The walk up the parents stops at the first ancestor that contains the button.
            tile.findViewById(id).performClick();
            BookingActivity cart = follow(BookingActivity.class);
            Host.settle(3000, () -> text(cart, R.id.mycash).equals("Rs.150.0"));
            assertEquals(a[0], a[2], text(cart, R.id.coupon_msg));
            assertEquals(a[0], a[3], text(cart, R.id.total_amt));
            assertEquals(a[0], a[4], text(cart, R.id.discount_amt));
            if (a[0].equals("Spa Day")) { // minus on a package at 1 takes it out of the cart
                click(cart.findViewById(R.id.minusIV));
                assertEquals("Rs.0.0", text(cart, R.id.total_amt));
            }
        }
    }

    @Test
    public void cappedPercentCouponWithCashbackWhileMinimumOrderIsRefused() throws Exception {
        // The stored login is switched to C2 before the booking screen opens.
        SharedPrefManager p = new SharedPrefManager(RuntimeEnvironment.getApplication());
        p.setMobileNo("9812345678"); // Rohit: no bookings yet, so the first-order coupon is his
        p.setCustomerId("C2");
        BookingActivity booking = openBooking();
        add(booking, "Hair Colour");
        booking.findViewById(R.id.checkout).performClick();
        // This customer has no wallet cash, so the wallet shows Rs.0.0.
        Host.settle(3000, () -> text(booking, R.id.mycash).equals("Rs.0.0"));
        assertEquals("Rs.770.0", text(booking, R.id.pay_amt)); // the salon's rate, before any coupon
        booking.findViewById(R.id.view_coupons).performClick();
        ShadowActivity.IntentForResult request = shadowOf(booking).getNextStartedActivityForResult();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, request.intent).setup().get();
        ViewGroup tiles = coupons.findViewById(R.id.offers_ll);
        // The wait is for all three coupon tiles to load.
        Host.settle(3000, () -> tiles.getChildCount() == 3);
        View flat = tile(tiles, "FLAT100"), first = tile(tiles, "FIRST50");
        assertEquals("Minimum Booking of Rs.1000", text(flat, R.id.min_order));
        flat.performClick();
        // The cart is under the Rs.1000 minimum, so tapping this coupon replaces its description
        // instead of selecting it.
        assertEquals("Coupon Not Applicable", text(flat, R.id.desc));
        first.performClick();
        // A selected tile gets a ColorDrawable background, which shows the tap took effect.
        Host.settle(3000, () -> first.getBackground() instanceof ColorDrawable);
        coupons.findViewById(R.id.apply_btn).performClick();
        // The coupon screen was built separately, so its result is handed back to the booking
        // screen by hand.
        shadowOf(booking).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("FIRST50 successfully applied!\nCashback Rs.50", text(booking, R.id.coupon_msg));
        assertEquals("Rs.800.0", text(booking, R.id.total_amt));
        assertEquals("- Rs.200.0", text(booking, R.id.discount_amt));
        // 800 minus 200 gives 600. The Rs.50 cashback appears only in the message and is not taken
        // off.
        assertEquals("Rs.600.0", text(booking, R.id.pay_amt));
        click(booking.findViewById(R.id.ll).findViewById(R.id.addIV));
        // A second unit doubles the total to 1600, but the discount stays at 200.
        assertEquals("Rs.1600.0", text(booking, R.id.total_amt));
        assertEquals("- Rs.200.0", text(booking, R.id.discount_amt));
        assertEquals("FIRST50 successfully applied!\nCashback Rs.50", text(booking, R.id.coupon_msg));
        booking.findViewById(R.id.view_coupons).performClick(); // cancelled: the coupon goes, the salon's rate comes back
        request = shadowOf(booking).getNextStartedActivityForResult();
        coupons = Robolectric.buildActivity(CouponActivity.class, request.intent).setup().get();
        coupons.findViewById(R.id.cancel).performClick();
        shadowOf(booking).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("", text(booking, R.id.coupon_msg));
        // With the coupon gone, the salon rate's discount is 1600 minus 1540, which is 60: two
        // units at 30 each, the same gap as 800 against 770.
        assertEquals("- Rs.60.0", text(booking, R.id.discount_amt));
        assertEquals("Rs.1540.0", text(booking, R.id.pay_amt));
    }

    @Test
    public void cartIsKeptInMerchantDatabaseAcrossScreens() throws Exception {
        BookingActivity booking = openBooking();
        add(booking, "Haircut Men");
        add(booking, "Haircut Men");
        booking.findViewById(R.id.checkout).performClick();
        Host.settle(100, null);
        // Two units at Rs.250 are listed as 500.
        assertEquals("2", text(booking.findViewById(R.id.ll), R.id.qty));
        assertEquals("Rs.500.0", text(booking.findViewById(R.id.ll), R.id.price));
        // Going back from the cart to the services list must keep the quantity on the service's
        // card.
        booking.onBackPressed();
        Host.settle(3000, () -> find(booking.getWindow().getDecorView(), "Haircut Men") != null);
        assertEquals("2", text(card(find(booking.getWindow().getDecorView(), "Haircut Men")), R.id.qty));

        // A new BookingActivity reads the same static cart, so it starts with the two haircuts
        // already in it.
        detail.findViewById(R.id.book).performClick();
        BookingActivity again = follow(BookingActivity.class);
        Host.settle(3000, () -> find(again.getWindow().getDecorView(), "Haircut Men") != null);
        // The restored cart's amount is 480, against the 500 listed in the cart row.
        assertEquals("Amount Rs.480.0/-", text(again, R.id.amt_tv));
    }

    @Test
    public void servicesAnsweringAfterTheUserLeftAreNoCrash() throws Exception {
        openBooking();
        // The thread count taken before, compared after the new screen resumes.
        long threads = SalonListJobsTest.volleyThreads();
        detail.findViewById(R.id.book).performClick();
        // The activity is only created, started and resumed here, so the test can destroy it while
        // its requests are still pending.
        ActivityController<BookingActivity> again = Robolectric.buildActivity(BookingActivity.class, started(BookingActivity.class)).create().start().resume();
        assertEquals(threads, SalonListJobsTest.volleyThreads()); // asked on create and resume, on the app's queue
        // The latest dialog is the waiting dialog shown while the services load.
        Dialog waiting = ShadowDialog.getLatestDialog();
        again.pause().stop().destroy(); // left before the services came
        // settle returns whether the dialog closed in time; answers arriving after destroy must
        // not crash.
        assertTrue(Host.settle(5000, () -> !waiting.isShowing()));
    }

    @Test
    public void paymentRefusesAnEmptyTime() throws Exception {
        BookingActivity booking = openBooking();
        add(booking, "Beard Trim");
        booking.findViewById(R.id.checkout).performClick();
        Host.settle(100, null);
        booking.findViewById(R.id.next_btn).performClick();
        Host.settle(100, null);
        booking.findViewById(R.id.book_time).performClick();
        // Picking a time before a date is refused.
        assertEquals("Please Select Date First", ShadowToast.getTextOfLatestToast());
        pickDate(booking);
        booking.findViewById(R.id.book_btn).performClick();
        // Booking with a date but no time is refused.
        assertEquals("Please Select Date And Time", ShadowToast.getTextOfLatestToast());
        Host.settle(1000, null);
        // No success screen was started, and the cart still holds its one item.
        assertNull(started(BookingSuccessful.class));
        assertEquals(1, BookingActivity.merchantDatabase.getCartCount());
    }

    @Test
    public void paymentChecksTheHoursOfTheChosenDay() throws Exception {
        BookingActivity booking = openBooking("Glow Unisex Salon", "Haircut Men");
        add(booking, "Haircut Men");
        booking.findViewById(R.id.checkout).performClick();
        Host.settle(100, null);
        booking.findViewById(R.id.next_btn).performClick();
        Host.settle(100, null);
        Locale.setDefault(Locale.GERMANY); // a phone set to German
        pickDate(booking, Calendar.SUNDAY); // Glow closes at 20:00 on Sundays, at 21:00 on Mondays
        // 20:30 falls after the Sunday closing time but before the Monday closing time.
        pickTime(booking, 20, 30);
        booking.findViewById(R.id.book_btn).performClick();
        Host.settle(1000, null);
        assertTrue(Host.texts(booking.getWindow().getDecorView()).contains("Saloon have been closed"));
        assertNull(started(BookingSuccessful.class));
        // Only the date changes; the 20:30 time picked earlier is kept.
        String monday = pickDate(booking, Calendar.MONDAY);
        booking.findViewById(R.id.book_btn).performClick();
        String shown = Host.texts(follow(BookingSuccessful.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Glow Unisex Salon\n" + monday + "\n08:30 PM"));
    }

    private BookingActivity openBooking() throws Exception {
        // Defaults used by most tests: the salon and a service that must be listed before the
        // screen counts as ready.
        return openBooking("Hair Masters", "Groom Combo");
    }

    /** From the home grid: the salon's tile, its detail screen, "Book Now", once the service is listed. */
    private BookingActivity openBooking(String salon, String service) throws Exception {
        // Uses adapter.getView, so tiles that are not laid out are checked too; every tile whose
        // text starts with the name is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.home_gv);
        Host.settle(8000, () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (Host.texts(tile).startsWith(salon)) tile.performClick();
        }
        detail = follow(SaloonDetailActivity.class);
        // The label confirms the detail screen offers booking before it is clicked.
        assertEquals("Book Now", text(detail, R.id.book));
        detail.findViewById(R.id.book).performClick();
        BookingActivity booking = follow(BookingActivity.class);
        // Waits until the named service is listed, so later find calls do not miss it.
        Host.settle(5000, () -> find(booking.getWindow().getDecorView(), service) != null);
        return booking;
    }

    /** Picks tomorrow, or the next day after today on the given weekday. */
    private static String pickDate(Activity booking, int... weekday) throws Exception {
        booking.findViewById(R.id.book_date).performClick();
        Calendar day = Calendar.getInstance();
        // The do-while adds at least one day, so today is never picked. With a weekday it keeps
        // going, so asking for Sunday on a Sunday gives the Sunday a week later.
        do day.add(Calendar.DAY_OF_MONTH, 1); while (weekday.length > 0 && day.get(Calendar.DAY_OF_WEEK) != weekday[0]);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Returns the date as the screen formats it, so tests compare against what the user sees.
        return text(booking, R.id.book_date);
    }

    private static void pickTime(Activity booking, int hour, int minute) throws Exception {
        booking.findViewById(R.id.book_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Builds the next started activity of this class (others started meanwhile, e.g. the location permission request, are passed over). */
    private static <T extends Activity> T follow(Class<T> cls) throws Exception {
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        Host.settle(5000, () -> (next[0] = started(cls)) != null);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    private static Intent started(Class<?> cls) {
        // Each getNextStartedActivity call removes the intent, so intents of other classes are
        // dropped for good. The result is null once none is left.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    private static void click(View v) throws Exception {
        v.performClick();
        // A short settle lets work posted by the click listener run before the next step.
        Host.settle(50, null);
    }

    private static void add(Activity a, String name) {
        // Clicks the plus button on the card holding the exact name; a name that is not shown
        // makes find return null.
        card(find(a.getWindow().getDecorView(), name)).findViewById(R.id.addIV).performClick();
    }

    /**
     * Walks up the parents to the nearest CardView; the view passed in must lie inside one.
     */
    private static View card(View v) {
        while (!(v instanceof CardView)) v = (View) v.getParent();
        return v;
    }

    private static View tile(ViewGroup tiles, String name) {
        return card(find(tiles, name));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View find(View v, String text) {
        // Depth-first search in child order that matches the whole text exactly; returns the first
        // match or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
