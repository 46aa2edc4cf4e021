/*
 * Unit-tests CommonParser's parsing methods by name. parse builds a JSONObject from a string,
 * finds the named method with the Context, JSONObject, ResponseCallback signature by reflection,
 * invokes it, and returns a Capture of whatever reached the callback. Each test reads its beans
 * from that capture, so the parsers are expected to call back before they return. The cases cover
 * salons, rate cards and packages with commission, deals and coupons, offers, users, banners,
 * images, reviews and bookings, including the RESULT_CODE gate and the error strings sent on
 * refusal or broken data.
 */
package in.evsatra.zaloonzcustomer.parser;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.evsatra.zaloonzcustomer.bean.BannerBean;
import in.evsatra.zaloonzcustomer.bean.BookingBean;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.ReviewBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.bean.UserBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CommonParser parser = new CommonParser();

    /** Records what a parser hands to its callback. */
    static class Capture implements ResponseCallback {
        /**
         * Set by onSuccessReceive; a parser that refuses leaves it null, which the tests assert.
         */
        Object success;
        /**
         * Set by onSuccessReceiveObjects, which is used where one response yields two lists.
         */
        Object[] objects;
        String error;

        public void onSuccessReceive(Object object) { success = object; }

        public void onSuccessReceiveObjects(Object[] object) { objects = object; }

        public void onErrorReceive(String message) { error = message; }
    }

    private static final String SALON = "{\"saloonId\":\"S1\",\"saloonName\":\"glow salon\",\"saloonType\":\"Both\","
            + "\"averageRating\":4.5,\"homeService\":3,\"validFrom\":\"2024-01-01T00:00:00\",\"validTo\":\"2099-01-01T00:00:00\","
            + "\"address\":[{\"hno\":\"12\",\"city\":\"Delhi\",\"locality\":\"Saket\",\"state\":\"DL\"},{\"city\":\"Other\"}],"
            + "\"scheduleTiming\":[{\"day\":\"Monday\",\"open\":\"9.30\",\"close\":\"21.00\"},{\"day\":\"Tuesday\",\"open\":-1,\"close\":-1}],"
            + "\"frontPageUrl\":\"/front/1.jpg\",\"location\":[77.21,28.52]}";

    /**
     * getMethod finds only public methods, so each named parser must be public with exactly this
     * parameter list. An exception thrown inside it surfaces wrapped in InvocationTargetException.
     */
    private Capture parse(String method, String json) throws Exception {
        Capture c = new Capture();
        JSONObject response = new JSONObject(json);
        CommonParser.class.getMethod(method, Context.class, JSONObject.class, ResponseCallback.class)
                .invoke(parser, context, response, c);
        return c;
    }

    @Test
    public void salonParsersReadTheSalonObjectAndTheirGate() throws Exception {
        Capture one = parse("saloonParsing", "{\"RESULT_CODE\":0,\"REVIEW_COUNT\":3,\"DATA\":" + SALON + "}");
        SaloonBean salon = (SaloonBean) one.success;
        assertEquals("S1", salon.getSaloonId());
        assertEquals(4.5, salon.getAvgRating(), 0);
        assertEquals(3, salon.getHomeService());
        // Of the two address entries, locality and city come from the first.
        assertEquals("Saket", salon.getLocality());
        assertEquals("Delhi", salon.getCity());
        // location keeps the order it is given in, so index 1 holds the second number, 28.52.
        assertEquals("28.52", String.valueOf(salon.getLocation().get(1)));
        assertEquals("9.30", salon.getScheduleTiming().get(0).get("open"));
        // A numeric -1 for a closed day comes back as the string -1, in the same way as the text
        // 9.30 above.
        assertEquals("-1", salon.getScheduleTiming().get(1).get("open"));

        Capture list = parse("saloonListParsing", "{\"RESULT_CODE\":0,\"DATA\":[" + SALON + "," + SALON + "]}");
        assertEquals(2, ((List) list.success).size());
        // A success code without DATA still yields an empty list rather than no result.
        Capture noData = parse("saloonListParsing", "{\"RESULT_CODE\":0}");
        assertEquals(0, ((List) noData.success).size());
        // A non-zero RESULT_CODE discards the DATA that is present and reports Some Error instead.
        Capture refused = parse("saloonListParsing", "{\"RESULT_CODE\":1,\"DATA\":[" + SALON + "]}");
        assertNull(refused.success);
        assertEquals("Some Error", refused.error);
    }

    @Test
    public void rateCardChargesByRateTypeAndKeepsOnlyValidPackages() throws Exception {
        String item = "{\"category\":\"Hair\",\"subCategory\":\"Cut\",\"itemName\":\"Haircut\",\"itemId\":\"I1\","
                + "\"gender\":\"Male\",\"onlinePrice\":400,\"offlinePrice\":500}";
        String pkg = "{\"packageId\":\"P1\",\"packageName\":\"Bridal\",\"packageType\":\"Bridal\",\"isValid\":0,"
                + "\"previousPrice\":1500,\"totalOfflinePrice\":1200,\"totalOnlinePrice\":1000,"
                + "\"itemId\":[\"I5\",\"I6\"],\"itemName\":[\"Facial\",\"Wax\"]}";
        // P2 has no isValid field; only P1, with isValid 0, is expected under Bridal.
        String noValid = "{\"packageId\":\"P2\",\"packageType\":\"Bridal\",\"itemId\":[],\"itemName\":[]}";
        // Commission is 20 Percent. The expected values equal the online price plus 80 percent of
        // the offline-online gap: the item gives 400 + 0.8 x 100 = 480, and the package gives 1000
        // + 0.8 x 200 = 1160.
        Capture percent = parse("serviceListParsing", "{\"RESULT_CODE\":0,\"rate\":{\"evsatraRate\":20,\"type\":\"Percent\"},"
                + "\"DATA\":{\"rateCard\":[" + item + "],\"packages\":[" + pkg + "," + noValid + "]}}");
        HashMap result = (HashMap) percent.success;
        HashMap<String, HashMap<String, ArrayList<ServiceBean>>> rateCard = (HashMap) result.get("rateCard");
        assertEquals(480.0, rateCard.get("Hair").get("Cut").get(0).getChargedAmount(), 0.001);
        HashMap<String, ArrayList<PackageBean>> packages = (HashMap) result.get("packages");
        assertEquals(1, packages.get("Bridal").size());
        PackageBean bridal = packages.get("Bridal").get(0);
        assertEquals(1160.0, bridal.getChargedAmt(), 0.001);
        assertEquals(2, bridal.getServices().size());
        // Service names come out as quoted strings separated by commas.
        assertEquals("\"Facial\",\"Wax\"", bridal.getServicesStr());

        // With a flat 150 the package expects 1000 + 150 = 1150, while the item, whose gap is only
        // 100, expects its plain online price of 400.
        Capture amount = parse("serviceListParsing", "{\"RESULT_CODE\":0,\"rate\":{\"evsatraRate\":150,\"type\":\"Amount\"},"
                + "\"DATA\":{\"rateCard\":[" + item + "],\"packages\":[" + pkg + "]}}");
        HashMap amountResult = (HashMap) amount.success;
        assertEquals(400.0, ((HashMap<String, HashMap<String, ArrayList<ServiceBean>>>) amountResult.get("rateCard"))
                .get("Hair").get("Cut").get(0).getChargedAmount(), 0.001);
        assertEquals(1150.0, ((HashMap<String, ArrayList<PackageBean>>) amountResult.get("packages"))
                .get("Bridal").get(0).getChargedAmt(), 0.001);

        // A non-zero code with no DATA reports Some Error.
        assertEquals("Some Error", parse("serviceListParsing", "{\"RESULT_CODE\":4}").error);
    }

    @Test
    public void dealsCouponsAndFirstOrderCoupon() throws Exception {
        Capture deals = parse("dealsListParsing", "{\"RESULT_CODE\":0,\"DATA\":[{\"dealCode\":\"D10\",\"minOrderAmount\":300,"
                + "\"maxOrderAmount\":100,\"saloonId\":\"S1\",\"saloonName\":\"Glow\",\"validTo\":\"2099-03-31T23:59:59\","
                + "\"services\":[{\"itemName\":\"Haircut\",\"itemId\":\"I1\"},{\"itemName\":\"Spa\",\"itemId\":\"I2\"}]}]}");
        DealsBean deal = ((List<DealsBean>) deals.success).get(0);
        // Deals from this parser are type 1, while coupons from couponDealsListParsing are type 2.
        assertEquals(1, deal.getDealType());
        // maxOrderAmount 100 becomes the maximum discount, apart from the 300 minimum order.
        assertEquals(100, deal.getMaxDiscountAmount());
        // Each service name is preceded by a space and the names are separated by commas.
        assertEquals(" Haircut, Spa", deal.getServiceStr());
        assertTrue(deal.getValidTo().contains("2099"));

        Capture both = parse("couponDealsListParsing", "{\"RESULT_CODE\":0,\"DATA\":{"
                + "\"deals\":[{\"dealId\":\"D1\",\"dealCode\":\"HAIR20\",\"salonId\":\"S1\",\"discountAmount\":20}],"
                + "\"coupons\":[{\"couponCode\":\"NEW50\",\"couponName\":\"New\",\"saloonId\":\"S1\",\"discountAmount\":50,"
                + "\"cashback\":[{\"couponType\":\"Percent\",\"maxCashBack\":100,\"discount\":10},{\"discount\":99}],"
                + "\"itemId\":[\"I1\"],\"itemName\":[\"Haircut\"]}]}}");
        // objects[0] holds the deals and objects[1] the coupons. For deals, dealId becomes the
        // code and dealCode the name.
        DealsBean d = ((List<DealsBean>) both.objects[0]).get(0);
        assertEquals("D1", d.getDealCode());
        assertEquals("HAIR20", d.getDealName());
        assertEquals("S1", d.getSalonId());
        DealsBean c = ((List<DealsBean>) both.objects[1]).get(0);
        assertEquals(2, c.getDealType());
        // The coupon's saloonId key fills the same salon id that deals read from salonId.
        assertEquals("S1", c.getSalonId());
        // The expected discount is the first cashback entry's 10, not the second entry's 99.
        assertEquals(10, c.getCashBackDiscountAmount());
        assertEquals("Haircut", c.getServiceBeanArrayList().get(0).getItem());

        // This parser needs no RESULT_CODE to succeed, but without DATA it reports Some Error.
        Capture first = parse("firstOrderCouponParsing", "{\"DATA\":[{\"couponCode\":\"FIRST50\",\"discountType\":\"Percent\","
                + "\"discountAmount\":50,\"salonId\":\"S1\",\"cashback\":[{\"couponType\":\"Percent\",\"maxCashBack\":50,\"discount\":10}]}]}");
        DealsBean f = ((List<DealsBean>) first.success).get(0);
        assertEquals("FIRST50", f.getDealCode());
        // maxCashBack 50 is taken from the cashback entry.
        assertEquals(50, f.getMaxCashBack());
        assertEquals("Some Error", parse("firstOrderCouponParsing", "{\"RESULT_CODE\":0}").error);
    }

    @Test
    public void packagesAreFlattenedAndOffersPricedFromTheRateArray() throws Exception {
        // Packages from every salon are flattened into one list in order, and each keeps its
        // salon's id.
        Capture packages = parse("packageListParsing", "{\"RESULT_CODE\":0,\"DATA\":["
                + "{\"saloonId\":\"S1\",\"saloonName\":\"Glow\",\"packages\":[{\"packageId\":\"P1\",\"totalOnlinePrice\":999.9,"
                + "\"previousPrice\":1500,\"itemName\":[\"Facial\"],\"itemId\":[\"I5\"]}]},"
                + "{\"saloonId\":\"S2\",\"saloonName\":\"Looks\",\"packages\":[{\"packageId\":\"P2\",\"itemName\":[\"Wax\"],\"itemId\":[\"I6\"]}]}]}");
        List<PackageBean> list = (List<PackageBean>) packages.success;
        assertEquals(2, list.size());
        assertEquals("S2", list.get(1).getSalonId());
        // 999.9 is expected as 999.0, so the fractional part is dropped.
        assertEquals(999.0, list.get(0).getChargedAmt(), 0);
        assertEquals("I5", list.get(0).getServices().get(0).getItemId());

        // rate is an array here. With 20 Percent the offer expects 600 + 0.8 x 200 = 760, and no
        // error is reported alongside.
        Capture offers = parse("offerListParsing", "{\"rate\":[{\"evsatraRate\":20,\"type\":\"Percent\"}],"
                + "\"DATA\":[{\"offerId\":\"O1\",\"saloonId\":\"S1\",\"salonName\":\"Glow\",\"offlinePrice\":800,\"onlinePrice\":600}]}");
        OfferBean offer = ((List<OfferBean>) offers.success).get(0);
        assertEquals("Glow", offer.getSaloonName());
        assertEquals(760.0, offer.getChargedAmount(), 0.001);
        assertNull(offers.error);
    }

    @Test
    public void profileBannersImagesAndReviews() throws Exception {
        // CASH and REFER_CODE sit beside DATA, not inside it.
        Capture user = parse("userBeanParsing", "{\"RESULT_CODE\":0,\"CASH\":{\"myCash\":120},\"REFER_CODE\":\"ABC\","
                + "\"DATA\":{\"customerId\":\"C1\",\"name\":\"Asha\",\"mobileNumber\":\"9876543210\"}}");
        UserBean u = (UserBean) user.success;
        assertEquals(120, u.getMyCash());
        assertEquals("ABC", u.getReferCode());
        assertEquals("Asha", u.getUserName());
        // Without CASH, myCash is -1.
        assertEquals(-1, ((UserBean) parse("userBeanParsing", "{\"RESULT_CODE\":0}").success).getMyCash());

        Capture banners = parse("bannerListParsing", "{\"RESULT_CODE\":0,\"DATA\":[{\"bannerId\":\"b1\",\"bannerType\":2,"
                + "\"couponId\":\"FIRST50\",\"saloonId\":\"S1\"}]}");
        BannerBean banner = ((List<BannerBean>) banners.success).get(0);
        assertEquals("FIRST50", banner.getBannerCouponCode());
        assertEquals(2, banner.getBannerType());

        Capture images = parse("imageListParsing", "{\"RESULT_CODE\":0,\"DATA\":[{\"url\":\"/p/1.jpg\",\"activityId\":\"A1\",\"saloonId\":\"S1\"}]}");
        ImageBean image = ((List<ImageBean>) images.success).get(0);
        // activityId becomes the image id.
        assertEquals("A1", image.getImageId());
        assertEquals("/p/1.jpg", image.getUrl());

        // Of the three comments, only the one wrapped under key 0 that has a name is expected in
        // the list; the unnamed one and the unwrapped one are dropped.
        Capture reviews = parse("reviewListParsing", "{\"RESULT_CODE\":0,\"DATA\":[{\"reviewId\":\"R1\",\"rating\":4,"
                + "\"listOfComment\":[{\"0\":{\"commentDesc\":\"Thanks\",\"dateAndTime\":\"2024-03-07T14:15:00\",\"name\":\"Glow\"}},"
                + "{\"0\":{\"commentDesc\":\"no name\"}},{\"commentDesc\":\"not wrapped\"}]}]}");
        ReviewBean review = ((List<ReviewBean>) reviews.success).get(0);
        assertEquals(4, review.getRating());
        assertEquals(1, review.getCommentsList().size());
        assertEquals("Thanks", review.getCommentsList().get(0).getCommentDesc());
    }

    @Test
    public void bookingHistoryStopsAtTheFirstBrokenBooking() throws Exception {
        String good = "{\"bookingId\":\"B1\",\"saloonId\":\"S1\",\"saloonName\":\"Glow\",\"saloonAddress\":\"12, Saket\","
                + "\"customerId\":\"C1\",\"taxAmount\":0,\"bookingStatus\":\"4\",\"bookingDateAndTime\":\"2024-03-07T14:15:00\","
                + "\"loginId\":\"9876543210\",\"totalOnlinePrice\":400,\"totalOfflinePrice\":500,\"totalAmountToPay\":430,"
                + "\"imageRefUrl\":\"\",\"services\":[{\"itemName\":\"Haircut\",\"itemId\":\"I1\",\"category\":\"Hair\","
                + "\"subCategory\":\"Cut\",\"count\":1,\"gender\":\"Male\",\"offlinePrice\":500,\"onlinePrice\":400,\"chargedAmount\":450}],"
                + "\"packages\":[{\"packageId\":\"P1\",\"itemName\":[\"Facial\"],\"itemId\":[\"I5\"]}]}";
        Capture ok = parse("bookingBeanParsing", "{\"DATA\":[" + good + "]}");
        BookingBean booking = ((List<BookingBean>) ok.success).get(0);
        assertEquals(430.0, booking.getTotalAmountToPay(), 0);
        // The service's chargedAmount is taken as sent, 450.
        assertEquals(450.0, booking.getServices().get(0).getChargedAmount(), 0);
        assertEquals("I5", booking.getPackageBeanArrayList().get(0).getServices().get(0).getItemId());
        assertNull(ok.error);

        // One bad booking in the middle makes the whole call report error with no partial list, so
        // the good bookings around it are lost too.
        Capture broken = parse("bookingBeanParsing", "{\"DATA\":[" + good + ",{\"bookingId\":\"B2\"}," + good + "]}");
        assertEquals("error", broken.error);
        assertNull(broken.success);
        // A response without DATA also reports error.
        assertEquals("error", parse("bookingBeanParsing", "{}").error);
    }
}
