/*
 * Unit tests for MobileUtils' static helpers under Robolectric: response checking with token
 * storage, the lenient JSON getters and their defaults, clock and date string conversions, a
 * salon's day schedule, a salon's validity window, cashback amounts, and the labels set on a
 * TextView. The private salon and cashback builders fill only the bean fields each check reads.
 */
package in.evsatra.zaloonzcustomer.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MobileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getResultAcceptsOnlyCodeZeroAndAlwaysStoresTheToken() throws Exception {
        SharedPrefManager prefs = new SharedPrefManager(context);
        assertTrue(MobileUtils.getResult(new JSONObject("{\"RESULT_CODE\":0,\"TOKEN\":\"t1\"}"), context));
        // Code 0 is accepted and its token is written to the shared preferences.
        assertEquals("t1", prefs.getToken());

        assertFalse(MobileUtils.getResult(new JSONObject("{\"RESULT_CODE\":4,\"MESSAGE\":\"Invalid password\"}"), context));
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        // A failing response without a token still stores one, leaving the token empty.
        assertEquals("", prefs.getToken());

        // A null code and a non-zero code other than 4 both count as failure.
        assertFalse(MobileUtils.getResult(new JSONObject("{\"RESULT_CODE\":null}"), context));
        assertFalse(MobileUtils.getResult(new JSONObject("{\"RESULT_CODE\":2}"), context));
    }

    @Test
    public void lenientGettersGiveTheirDefaults() throws Exception {
        // One object holds the awkward cases: nulls, a number as a string, a fraction and a
        // non-numeric string.
        JSONObject jo = new JSONObject("{\"s\":null,\"n\":\"12\",\"f\":12.7,\"o\":null,\"x\":\"abc\"}");
        assertEquals("", MobileUtils.getJSONString(jo, "s"));
        assertEquals("", MobileUtils.getJSONString(jo, "missing"));
        assertEquals(12, MobileUtils.getJSONInt(jo, "n"));
        // 12.7 comes back as 12: the fraction is dropped, not rounded.
        assertEquals(12, MobileUtils.getJSONInt(jo, "f"));
        assertEquals(-1, MobileUtils.getJSONInt(jo, "missing"));
        // Missing keys and non-numeric strings both give -1 for ints, while a missing double gives
        // 0.0.
        assertEquals(-1, MobileUtils.getJSONInt(jo, "x"));
        assertEquals(0.0, MobileUtils.getJSONDouble(jo, "missing"), 0);
        assertNull(MobileUtils.getJSONObject(jo, "o"));
        assertNull(MobileUtils.getJSONArray(jo, "missing"));
    }

    @Test
    public void clockValuesReadDotDecimalAndTwelveHourForms() {
        // In "9.3" the part after the dot is read as tenths of an hour spelled as minutes, so 9
        // and 3 become 09:30 AM.
        assertEquals("09:30 AM", MobileUtils.convert24TimeTo12("9.3"));
        assertEquals("06:00 PM", MobileUtils.convert24TimeTo12("18"));
        // Single-digit hours and minutes are zero-padded, so "9:5" becomes 09:05 AM.
        assertEquals("09:05 AM", MobileUtils.bookingConvert24TimeTo12("9:5"));
        assertEquals("14:15:00", MobileUtils.convert12TimeTo24("02:15 PM"));
        assertEquals("18:30", MobileUtils.convertTimeDotToColon("18.3"));
        // Single-digit fields in the input come out zero-padded in the new order: 2024-3-7 gives
        // 03-07-2024.
        assertEquals("03-07-2024", MobileUtils.changeDateFormat("yyyy-mm-dd", "mm-dd-yyyy", "2024-3-7"));
        assertEquals("07-03-2024", MobileUtils.dateToddmmyyy("2024-03-07"));
    }

    @Test
    public void scheduleDayClosedOrOpen() {
        HashMap<String, String> closed = new HashMap<>();
        closed.put("day", "Tuesday");
        closed.put("open", "-1");
        closed.put("close", "-1");
        // Open and close of -1 mark the day as closed, both in the text and in the open value of
        // the map.
        assertEquals("Closed Today (Tuesday)", MobileUtils.timeStr(closed));
        assertEquals("Closed", MobileUtils.timeDayOpenToClose(closed).get("open"));

        HashMap<String, String> allDay = new HashMap<>();
        allDay.put("day", "Monday");
        allDay.put("open", "0");
        allDay.put("close", "24");
        // Open 0 and close 24 are read as midnight, shown as 12:00 AM.
        assertTrue(MobileUtils.timeStr(allDay).startsWith("Open Now 12:00 AM"));
        assertEquals("12:00 AM", MobileUtils.timeDayOpenToClose(allDay).get("open"));
    }

    @Test
    public void salonValidityWindow() {
        SaloonBean current = salon("2020-01-01T00:00:00", "2099-01-01T00:00:00");
        SaloonBean ended = salon("2020-01-01T00:00:00", "2021-01-01T00:00:00");
        SaloonBean notYet = salon("2098-01-01T00:00:00", "2099-01-01T00:00:00");
        // A salon is valid and bookable only between its from and to dates; past and future
        // windows both fail, as does an empty start.
        assertTrue(MobileUtils.isBookingAllowed(current));
        assertTrue(MobileUtils.isValid(current));
        assertFalse(MobileUtils.isBookingAllowed(ended));
        assertFalse(MobileUtils.isValid(ended));
        assertFalse(MobileUtils.isBookingAllowed(notYet));
        assertFalse(MobileUtils.isValid(salon("", "2099-01-01T00:00:00")));
        // With the default zone set to India, a time ending in Z must still parse to that UTC
        // instant; finally restores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals(Date.from(Instant.parse("2026-01-01T10:00:00Z")), MobileUtils.getDate("2026-01-01T10:00:00Z"));
        } finally {
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void cashbackIsPercentOrFlatCappedAndTruncated() {
        // A null deal gives no cashback.
        assertEquals(0, MobileUtils.calCB(450, null));
        // 10 percent of 450 is 45, capped at the maximum of 40.
        assertEquals(40, MobileUtils.calCB(450, cashback("Percent", 10, 40)));
        // The type matches regardless of case; 10 percent of 449 is 44.9, truncated to 44 and
        // under the cap of 100.
        assertEquals(44, MobileUtils.calCB(449, cashback("percent", 10, 100)));
        // A flat 50 is capped at the maximum of 30.
        assertEquals(30, MobileUtils.calCB(450, cashback("Amount", 50, 30)));
    }

    @Test
    public void statusAndGenderLabels() {
        TextView tv = new TextView(context);
        MobileUtils.setBookingStatus(4, tv, context);
        assertEquals("Completed", tv.getText().toString());
        // Status 9 shows the same "Completed" label as status 4.
        MobileUtils.setBookingStatus(9, tv, context);
        assertEquals("Completed", tv.getText().toString());
        MobileUtils.setGender("Both", tv, context);
        assertEquals("Unisex", tv.getText().toString());
        MobileUtils.setGender("Other", tv, context);
        // An unrecognised gender hides the TextView.
        assertEquals(View.GONE, tv.getVisibility());
        assertEquals("Home Service Only", MobileUtils.getHomeSrvVal(1));
        // Any home-service value other than the ones mapped gives an empty label.
        assertEquals("", MobileUtils.getHomeSrvVal(-1));
        MobileUtils.setCapital(tv, "glow unisex salon", context);
        // Each word is capitalised and a trailing space added; the input's spacing is kept as it
        // is.
        assertEquals("Glow Unisex Salon ", tv.getText().toString());
        MobileUtils.setCapital(tv, " the  royal barber", context);
        assertEquals(" The  Royal Barber ", tv.getText().toString());
    }

    private static SaloonBean salon(String from, String to) {
        SaloonBean bean = new SaloonBean();
        bean.setValidFrom(from);
        bean.setValidTo(to);
        return bean;
    }

    private static DealsBean cashback(String type, int amount, int max) {
        DealsBean bean = new DealsBean();
        bean.setCashbackType(type);
        bean.setCashBackDiscountAmount(amount);
        bean.setMaxCashBack(max);
        return bean;
    }
}
