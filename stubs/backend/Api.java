/*
 * Stand-in for the app's backend, for tests and the start command: the endpoints (E01..E37 of
 * /work/shared/api-catalogue.md plus the calls of the screens still being written). A small router maps the path
 * (longest matching prefix; the rest of the path are the arguments) to a handler; every answer is computed from the
 * state in Store and the request.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {
    interface Handler { JSONObject run(Backend.Req r) throws Exception; }

    private final Map<String, Handler> routes = new HashMap<>();
    final Store s;

    Api(Store store) {
        s = store;
        on("logIn", this::logIn);
        on("isValidReferral", this::isValidReferral);
        on("sendOTP", this::sendOtp);
        on("resendOTP", this::resendOtp);
        on("customerSignUp", this::signUp);
        on("changePassword", this::changePassword);
        on("viewCustomerDetails", this::viewCustomer);
        on("updateCustomerInfo", this::updateCustomer);
        on("customer/getMyCash", this::myCash);
        on("viewAllBooking", this::viewBookings);
        on("cancelBooking", this::cancelBooking);
        on("customer/myFavoriteSaloons", this::favourites);
        on("customer/removeFavoriteSaloon", this::removeFavourite);
        on("updateFcmId", this::updateFcm);
        on("customer/home/findScreenBanners", this::banners);
        on("customer/home/findDeals", this::deals);
        on("allDeals", this::deals);
        on("customer/home/packages", this::packages);
        on("allPackages", this::packages);
        on("getOfferProvided", this::offers);
        on("getAllOfferProvided", this::offers);
        on("getCoupon", this::getCoupon);
        on("findSaloon", this::findSalon);
        on("getTimelineImages", this::timeline);
        on("customer/getSaloon", r -> salonList(r, false, false));
        on("customer/validBookingFeature", r -> salonList(r, true, false));
        on("customer/test", r -> salonList(r, false, true));
        on("getPlatinumSaloonsList", this::platinum);
        on("customer/suggestionList", this::suggestions);
        on("getSaloonServiceList", this::serviceList);
        on("activeCouponsAndDeals", this::couponsAndDeals);
        on("activeUserCoupon", this::activeUserCoupon);
        on("customer/bookAppointment", this::book);
        on("fetchReviews", this::reviews);
        on("addReview", this::addReview);
        on("reviewComment", this::reviewComment);
        on("getSaloonImages", this::salonImages);
        on("imageLike", this::imageLike);
        on("imageComment", this::imageComment);
        on("getLikedImages", this::likedImages);
    }

    private void on(String path, Handler h) { routes.put(path.toLowerCase(), h); }

    /** Longest registered prefix of the path wins; the remaining segments become the arguments. Null: no route. */
    JSONObject handle(Backend.Req r) throws Exception {
        for (int n = r.segments.size(); n > 0; n--) {
            Handler h = routes.get(String.join("/", r.segments.subList(0, n)).toLowerCase());
            if (h != null) {
                r.args.addAll(r.segments.subList(n, r.segments.size()));
                return h.run(r);
            }
        }
        return null;
    }

    // ---- envelope and request helpers --------------------------------------------------------------------------

    static JSONObject env(Backend.Req r, int code, String message, Object data) throws JSONException {
        JSONObject o = new JSONObject().put("RESULT_CODE", code).put("MESSAGE", message).put("TOKEN", r.token);
        return data == null ? o : o.put("DATA", data);
    }

    static JSONObject ok(Backend.Req r, Object data) throws JSONException { return env(r, 0, "Success", data); }

    static JSONObject fail(Backend.Req r, int code, String message) throws JSONException { return env(r, code, message, null); }

    /** latitude/longitude of the request, or null when absent or unparseable. */
    static double[] latLng(Backend.Req r) {
        try {
            return new double[]{Double.parseDouble(r.p("latitude").trim()), Double.parseDouble(r.p("longitude").trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Salons (as answered) within the radius of the request's position, nearest first; all salons without one. */
    private List<JSONObject> nearby(Backend.Req r, boolean onlyBookable) throws JSONException {
        double[] ll = latLng(r);
        double radius = s.setting("radiusKm", 50);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject salon : s.salons) {
            if (onlyBookable && !Store.bookable(salon)) continue;
            if (ll != null && Store.km(salon, ll[0], ll[1]) > radius) continue;
            out.add(s.salonOut(salon, ll));
        }
        if (ll != null) Collections.sort(out, Comparator.comparingDouble(o -> o.optDouble("distance")));
        return out;
    }

    private <T> List<T> page(Backend.Req r, List<T> all) {
        int size = s.setting("pageSize", 10), pageNo;
        try {
            pageNo = Math.max(0, Integer.parseInt(r.p("pageNo").trim()));
        } catch (NumberFormatException e) {
            pageNo = 0;
        }
        int from = Math.min(all.size(), pageNo * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private JSONObject pagedOk(Backend.Req r, List<JSONObject> all) throws JSONException {
        return ok(r, new JSONArray(page(r, all))).put("COUNT", all.size());
    }

    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    // ---- account -----------------------------------------------------------------------------------------------

    /** E01: unknown number 2, wrong password 4, else DATA.userId and a fresh TOKEN; stores the device's FCM token. */
    private JSONObject logIn(Backend.Req r) throws Exception {
        JSONObject c = s.customerByNumber(r.p("loginId"));
        if (c == null) return fail(r, 2, "Seems you are not registered with us. Please sign up.");
        if (!c.optString("password").equals(r.p("password"))) return fail(r, 4, "Invalid password");
        if (!blank(r.p("deviceId")) && !blank(r.p("fcmId"))) {
            s.fcmTokens.put(r.p("deviceId"), r.p("fcmId"));
            c.put("fcmId", r.p("fcmId"));
        }
        r.token = UUID.randomUUID().toString();
        c.put("token", r.token);
        return ok(r, new JSONObject().put("userId", c.optString("customerId")));
    }

    /** E02: 0 when the code is some customer's referral code. */
    private JSONObject isValidReferral(Backend.Req r) throws Exception {
        JSONObject owner = Store.find(s.customers, "referCode", r.arg(0));
        return owner == null ? fail(r, 1, "Invalid referral code") : ok(r, new JSONObject().put("referCode", owner.optString("referCode")));
    }

    /** E03 and forgot password: otpType 1 (sign-up) answers 5 for a registered number, otpType 2 answers 2 for an unknown one. */
    private JSONObject sendOtp(Backend.Req r) throws Exception {
        String number = r.p("loginId").trim();
        if (!number.matches("^[456789]\\d{9}$")) return fail(r, 4, "Please enter a valid 10 digit mobile number");
        boolean registered = s.customerByNumber(number) != null;
        if ("2".equals(r.p("otpType").trim())) {
            if (!registered) return fail(r, 2, "This number is not registered with us");
        } else if (registered) return fail(r, 5, "This number is already registered. Please log in.");
        int otp = 100000 + s.random.nextInt(900000);
        s.otps.put(number, otp);
        Backend.log("OTP for " + number + ": " + otp);
        return ok(r, otp);
    }

    /** OtpFragment's "resend" (GET /resendOTP/{number}): a fresh OTP as DATA.otp, only while one is pending for the number. */
    private JSONObject resendOtp(Backend.Req r) throws Exception {
        String number = r.arg(0).trim();
        if (!s.otps.containsKey(number)) return fail(r, 4, "No OTP was sent to this number. Please start again.");
        int otp = 100000 + s.random.nextInt(900000);
        s.otps.put(number, otp);
        Backend.log("OTP for " + number + ": " + otp);
        return ok(r, new JSONObject().put("otp", otp));
    }

    /** E04: stores the customer (referral code must exist when given; both get the referral bonus). */
    private JSONObject signUp(Backend.Req r) throws Exception {
        String name = r.p("name").trim().replaceAll("\\s+", " "), number = r.p("mobileNumber").trim(), referral = r.p("referralCode").trim();
        if (blank(name) || blank(r.p("password"))) return fail(r, 4, "Please enter your name and a password");
        if (!number.matches("^[456789]\\d{9}$")) return fail(r, 4, "Please enter a valid 10 digit mobile number");
        if (s.customerByNumber(number) != null) return fail(r, 5, "This number is already registered. Please log in.");
        JSONObject referrer = null;
        if (!blank(referral) && !"N/A".equalsIgnoreCase(referral)) {
            referrer = Store.find(s.customers, "referCode", referral);
            if (referrer == null) return fail(r, 4, "Invalid referral code");
        }
        int bonus = referrer == null ? 0 : s.setting("referralBonus", 0);
        String prefix = (name.replaceAll("[^A-Za-z]", "").toUpperCase() + "USER").substring(0, 4), code;
        do code = prefix + (10 + s.random.nextInt(90)); while (Store.find(s.customers, "referCode", code) != null);
        JSONObject c = new JSONObject().put("customerId", "C" + s.nextCustomer++).put("name", name).put("mobileNumber", number)
                .put("password", r.p("password")).put("gender", "").put("emailId", "").put("url", "").put("myCash", bonus)
                .put("referCode", code).put("referredBy", referrer == null ? "" : referrer.optString("customerId"))
                .put("favourites", new JSONArray()).put("couponUses", new JSONObject());
        if (referrer != null) referrer.put("myCash", Store.round2(referrer.optDouble("myCash", 0) + bonus));
        s.customers.add(c);
        s.otps.remove(number);
        r.token = UUID.randomUUID().toString();
        c.put("token", r.token);
        return ok(r, new JSONObject().put("customerId", c.optString("customerId")).put("userId", c.optString("customerId")));
    }

    /** Change (oldPassword sent: must match, else 4) or reset (forgot password) the password of loginId. */
    private JSONObject changePassword(Backend.Req r) throws Exception {
        JSONObject c = s.customerByNumber(r.p("loginId").trim());
        if (c == null) return fail(r, 2, "This number is not registered with us");
        if (blank(r.p("newPassword"))) return fail(r, 4, "Please enter a new password");
        if (r.params.containsKey("oldPassword") && !c.optString("password").equals(r.p("oldPassword")))
            return fail(r, 4, "Old password is incorrect");
        c.put("password", r.p("newPassword"));
        return ok(r, new JSONObject().put("userId", c.optString("customerId")));
    }

    /** E05/E06 shape: DATA profile, CASH.myCash (int), REFER_CODE. */
    private JSONObject user(Backend.Req r, JSONObject c) throws JSONException {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"customerId", "name", "mobileNumber", "gender", "emailId", "url"}) d.put(k, c.optString(k));
        return ok(r, d).put("CASH", new JSONObject().put("myCash", (int) Math.floor(c.optDouble("myCash", 0))))
                .put("REFER_CODE", c.optString("referCode"));
    }

    /** E05: the customer with this id and number. */
    private JSONObject viewCustomer(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.arg(0));
        if (c == null || !c.optString("mobileNumber").equals(r.arg(1).trim())) return fail(r, 1, "Customer not found");
        return user(r, c);
    }

    /** E06: stores name, gender, email. */
    private JSONObject updateCustomer(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.p("customerId"));
        if (c == null) return fail(r, 1, "Customer not found");
        String name = r.p("name").trim().replaceAll("\\s+", " "), gender = r.p("gender").trim(), email = r.p("emailId").trim();
        if (blank(name)) return fail(r, 4, "Please enter your name");
        if (!blank(gender) && !gender.equalsIgnoreCase("Male") && !gender.equalsIgnoreCase("Female")) return fail(r, 4, "Please choose Male or Female");
        if (!blank(email) && !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) return fail(r, 4, "Please enter a valid email id");
        c.put("name", name).put("emailId", email);
        if (!blank(gender)) c.put("gender", Character.toUpperCase(gender.charAt(0)) + gender.substring(1).toLowerCase());
        return user(r, c);
    }

    /** E07: DATA[0].myCash (double). */
    private JSONObject myCash(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.arg(0));
        if (c == null) return fail(r, 1, "Customer not found");
        return ok(r, new JSONArray().put(new JSONObject().put("myCash", Store.round2(c.optDouble("myCash", 0)))));
    }

    // ---- bookings ----------------------------------------------------------------------------------------------

    /** E08: the customer's bookings, latest appointment first. */
    private JSONObject viewBookings(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.arg(0).isEmpty() ? r.p("customerId") : r.arg(0));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject b : s.bookings) if (c != null && b.optString("customerId").equals(c.optString("customerId"))) mine.add(Store.copy(b));
        Collections.sort(mine, (a, b) -> b.optString("bookingDateAndTime").compareTo(a.optString("bookingDateAndTime")));
        return c == null ? env(r, 1, "Customer not found", new JSONArray()) : ok(r, new JSONArray(mine));
    }

    /** E09: only Booked(0)/Confirmed(3) bookings of this customer at least 24 h away; refunds MyCash, takes back cashback. */
    private JSONObject cancelBooking(Backend.Req r) throws Exception {
        JSONObject b = Store.find(s.bookings, "bookingId", r.p("bookingId"));
        if (b == null) return fail(r, 4, "Booking not found");
        if (!blank(r.p("userId")) && !b.optString("customerId").equals(r.p("userId").trim())) return fail(r, 4, "This booking belongs to another customer");
        String status = b.optString("bookingStatus");
        if (!"0".equals(status) && !"3".equals(status)) return fail(r, 4, "Only booked or confirmed appointments can be cancelled");
        Date when = Store.parseIso(b.optString("bookingDateAndTime"));
        if (when == null || when.getTime() - System.currentTimeMillis() < 24L * 3600 * 1000)
            return fail(r, 4, "Appointments can be cancelled only 24 hours before their time");
        b.put("bookingStatus", "2").put("cancelledAt", Store.iso(new Date()));
        JSONObject c = s.customer(b.optString("customerId"));
        if (c != null) {
            double wallet = c.optDouble("myCash", 0) + b.optDouble("myCashUsed", 0) - b.optDouble("cashbackAmount", 0);
            c.put("myCash", Store.round2(Math.max(0, wallet)));
            if (!blank(b.optString("couponApplied"))) s.countCouponUse(c, b.optString("couponApplied"), -1);
        }
        return ok(r, new JSONObject().put("bookingId", b.optString("bookingId")).put("bookingStatus", "2"));
    }

    /** E31: checks customer, salon, items, date, wallet, coupon or deal; stores the booking (status 0); moves MyCash. */
    private JSONObject book(Backend.Req r) throws Exception {
        JSONObject body = r.json != null ? r.json : new JSONObject(r.params);
        for (String k : new String[]{"services", "packages"})
            if (body.opt(k) instanceof String && body.optString(k).trim().startsWith("[")) body.put(k, new JSONArray(body.optString(k)));
        JSONObject c = s.customer(body.optString("customerId"));
        if (c == null) return fail(r, 4, "Please log in again: customer not found");
        JSONObject salon = s.salon(body.optString("saloonId"));
        if (salon == null) return fail(r, 4, "Salon not found");
        if (!Store.bookable(salon)) return fail(r, 4, "This salon does not take online bookings now");
        JSONArray services = body.optJSONArray("services"), pkgs = body.optJSONArray("packages");
        if ((services == null || services.length() == 0) && (pkgs == null || pkgs.length() == 0))
            return fail(r, 4, "Please select a service or a package");
        Date when = Store.parseAppDate(body.optString("bookingDateAndTime"));
        if (when == null) return fail(r, 4, "Please select a valid date and time");
        double used = Store.num(body.opt("myCashUsed"));
        if (used < 0 || used > c.optDouble("myCash", 0) + 0.005) return fail(r, 4, "MyCash used is more than your MyCash balance");

        JSONObject b = new JSONObject();
        for (String k : new String[]{"saloonId", "saloonName", "saloonAddress", "customerId", "customerName", "loginId", "mobileNumber",
                "instructions", "couponApplied", "dealCode", "totalOfflinePrice", "totalOnlinePrice", "discountedAmount", "taxAmount",
                "myCashUsed", "totalAmountToPay", "cashbackAmount", "services", "packages"})
            if (body.has(k) && !body.isNull(k)) b.put(k, body.get(k));
        b.put("bookingId", "B" + s.nextBooking).put("bookingStatus", "0").put("bookingDateAndTime", Store.iso(when))
                .put("createdAt", Store.iso(new Date()));
        s.completeBooking(b);

        JSONArray cashbackRule = null;
        JSONObject coupon = null;
        if (!blank(b.optString("couponApplied"))) {
            coupon = s.coupon(b.optString("couponApplied"));
            if (coupon == null) return fail(r, 4, "Invalid coupon code");
            String problem = s.couponProblem(coupon, c);
            if (problem == null && !blank(coupon.optString("saloonId")) && !coupon.optString("saloonId").equals(salon.optString("saloonId")))
                problem = "This coupon is not valid at this salon";
            if (problem == null && b.optDouble("totalOfflinePrice") < coupon.optInt("minOrderAmount"))
                problem = "This coupon needs an order of at least Rs." + coupon.optInt("minOrderAmount");
            if (problem != null) return fail(r, 4, problem);
            cashbackRule = coupon.optJSONArray("cashback");
        }
        if (!blank(b.optString("dealCode"))) {
            JSONObject deal = s.deal(b.optString("dealCode"));
            if (deal == null || !deal.optString("saloonId").equals(salon.optString("saloonId"))) return fail(r, 4, "This deal is not valid at this salon");
            if (!Store.activeNow(deal, "validFrom", "validTo", false)) return fail(r, 4, "This deal is not active now");
            if (b.optDouble("totalOfflinePrice") < deal.optInt("minOrderAmount")) return fail(r, 4, "This deal needs an order of at least Rs." + deal.optInt("minOrderAmount"));
            cashbackRule = deal.optJSONArray("cashback");
        }
        int maxCashback = cashbackRule == null || cashbackRule.optJSONObject(0) == null ? 0 : Math.max(0, cashbackRule.optJSONObject(0).optInt("maxCashBack", 0));
        int cashback = Math.max(0, Math.min(b.optInt("cashbackAmount", 0), maxCashback));
        b.put("cashbackAmount", cashback);

        s.nextBooking++;
        s.bookings.add(b);
        c.put("myCash", Store.round2(c.optDouble("myCash", 0) - b.optDouble("myCashUsed", 0) + cashback));
        if (coupon != null) s.countCouponUse(c, coupon.optString("couponCode"), 1);
        return ok(r, new JSONObject().put("bookingId", b.optString("bookingId")).put("bookingCode", b.optString("bookingCode"))
                .put("bookingDateAndTime", b.optString("bookingDateAndTime")).put("cashbackAmount", cashback)
                .put("myCash", c.optDouble("myCash")));
    }

    // ---- favourites and push token -----------------------------------------------------------------------------

    /** E10: the customer's favourite salons. */
    private JSONObject favourites(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.arg(0));
        if (c == null) return fail(r, 1, "Customer not found");
        JSONArray ids = c.optJSONArray("favourites"), out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject salon = s.salon(ids.optString(i));
            if (salon != null) out.put(s.salonOut(salon, latLng(r)));
        }
        return ok(r, out);
    }

    /** E11: removes saloonId from userId's favourites. */
    private JSONObject removeFavourite(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.p("userId").isEmpty() ? r.p("customerId") : r.p("userId"));
        if (c == null) return fail(r, 4, "Please log in first");
        JSONObject salon = s.salon(r.p("saloonId"));
        if (salon == null) return fail(r, 4, "Salon not found");
        JSONArray favs = c.optJSONArray("favourites");
        if (favs == null) c.put("favourites", favs = new JSONArray());
        int at = -1;
        for (int i = 0; i < favs.length(); i++) if (favs.optString(i).equals(salon.optString("saloonId"))) at = i;
        if (at < 0) return fail(r, 4, "This salon is not in your favourites");
        favs.remove(at);
        return ok(r, new JSONObject().put("favourites", favs.length()));
    }

    /** E12: stores the token per device (and on the customer when userId is known). */
    private JSONObject updateFcm(Backend.Req r) throws Exception {
        if (blank(r.p("fcmId")) || blank(r.p("deviceId"))) return fail(r, 4, "fcmId and deviceId are required");
        s.fcmTokens.put(r.p("deviceId"), r.p("fcmId"));
        JSONObject c = s.customer(r.p("userId"));
        if (c != null) c.put("fcmId", r.p("fcmId"));
        return ok(r, new JSONObject().put("deviceId", r.p("deviceId")));
    }

    // ---- home lists --------------------------------------------------------------------------------------------

    /** E13 and the home pager: banners of the screen; salon banners within the radius, coupon banners with a live coupon. */
    private JSONObject banners(Backend.Req r) throws Exception {
        String screen = blank(r.p("screens")) ? "Deals" : r.p("screens").trim();
        double[] ll = latLng(r);
        JSONArray out = new JSONArray();
        for (JSONObject b : s.banners) {
            if (!b.optString("screens").equalsIgnoreCase(screen)) continue;
            if (!blank(b.optString("saloonId"))) {
                JSONObject salon = s.salon(b.optString("saloonId"));
                if (salon == null || ll != null && Store.km(salon, ll[0], ll[1]) > s.setting("radiusKm", 50)) continue;
            }
            if (!blank(b.optString("couponId"))) {
                JSONObject c = s.coupon(b.optString("couponId"));
                if (c == null || !Store.activeNow(c, "validFrom", "validTo", false)) continue;
            }
            out.put(new JSONObject().put("bannerId", b.optString("bannerId")).put("bannerUrl", b.optString("bannerUrl"))
                    .put("bannerText", b.optString("bannerText")).put("bannerType", b.optInt("bannerType"))
                    .put("couponId", b.optString("couponId")).put("saloonId", b.optString("saloonId")));
        }
        return ok(r, out);
    }

    /** E14/E17: live deals of bookable salons near the position, nearest salon first, paged. */
    private JSONObject deals(Backend.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject salon : nearby(r, true))
            for (JSONObject d : s.deals)
                if (d.optString("saloonId").equals(salon.optString("saloonId")) && Store.activeNow(d, "validFrom", "validTo", false))
                    all.add(s.dealOut(d).put("distance", salon.optDouble("distance", 0)));
        return pagedOk(r, all);
    }

    /** E15/E20: packages (isValid 0) grouped per bookable salon near the position, paged by salon. */
    private JSONObject packages(Backend.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject salon : nearby(r, true)) {
            JSONArray in = s.packagesOf(salon.optString("saloonId")), out = new JSONArray();
            for (int i = 0; i < in.length(); i++)
                if (in.getJSONObject(i).optInt("isValid", -1) == 0) out.put(Store.copy(in.getJSONObject(i)).put("saloonId", salon.optString("saloonId")));
            if (out.length() > 0)
                all.add(new JSONObject().put("saloonId", salon.optString("saloonId")).put("saloonName", salon.optString("saloonName"))
                        .put("distance", salon.optDouble("distance", 0)).put("packages", out));
        }
        return pagedOk(r, all);
    }

    /** E16/E21: offers of bookable salons near the position, paged; "rate" as an array. */
    private JSONObject offers(Backend.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject salon : nearby(r, true))
            for (JSONObject o : s.offers)
                if (o.optString("saloonId").equals(salon.optString("saloonId"))) all.add(s.offerOut(o).put("distance", salon.optDouble("distance", 0)));
        return pagedOk(r, all).put("rate", new JSONArray().put(Store.copy(s.rate)));
    }

    /** E18: DATA = [the coupon] when it exists and is live; without couponCode the nearby {deals, coupons}. */
    private JSONObject getCoupon(Backend.Req r) throws Exception {
        if (blank(r.p("couponCode"))) {
            JSONArray deals = new JSONArray(), coupons = new JSONArray();
            for (JSONObject salon : nearby(r, true))
                for (JSONObject d : s.deals)
                    if (d.optString("saloonId").equals(salon.optString("saloonId")) && Store.activeNow(d, "validFrom", "validTo", false)) deals.put(s.dealOut(d));
            for (JSONObject c : s.coupons) if (Store.activeNow(c, "validFrom", "validTo", false)) coupons.put(s.couponOut(c, null));
            return ok(r, new JSONObject().put("deals", deals).put("coupons", coupons));
        }
        JSONObject c = s.coupon(r.p("couponCode"));
        if (c == null) return fail(r, 4, "Invalid coupon code");
        if (!Store.activeNow(c, "validFrom", "validTo", false)) return fail(r, 4, "This coupon is not active now");
        return ok(r, new JSONArray().put(s.couponOut(c, null)));
    }

    /** E19: one salon with REVIEW_COUNT. */
    private JSONObject findSalon(Backend.Req r) throws Exception {
        JSONObject salon = s.salon(r.arg(0).isEmpty() ? r.p("saloonId") : r.arg(0));
        if (salon == null) return fail(r, 1, "Salon not found");
        return ok(r, s.salonOut(salon, latLng(r))).put("REVIEW_COUNT", s.reviewCount(salon.optString("saloonId")));
    }

    /** E22: the feed, paged, with COUNT. */
    private JSONObject timeline(Backend.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : s.timeline) {
            JSONObject salon = s.salon(t.optString("saloonId"));
            all.add(new JSONObject().put("url", t.optString("url")).put("salonName", salon == null ? "" : salon.optString("saloonName"))
                    .put("description", t.optString("description")).put("saloonId", t.optString("saloonId")));
        }
        return pagedOk(r, all);
    }

    // ---- salon lists -------------------------------------------------------------------------------------------

    /** E23 (all), E25 (bookable only), E24 (the filter): near the position, filtered, sorted, paged, COUNT = matches. */
    private JSONObject salonList(Backend.Req r, boolean onlyBookable, boolean filters) throws Exception {
        String name = r.p("saloonName").trim().toLowerCase();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : nearby(r, onlyBookable)) {
            if (!name.isEmpty() && !o.optString("saloonName").toLowerCase().contains(name)) continue;
            if (filters && !matchesFilter(r, o)) continue;
            all.add(o);
        }
        String sortBy = filters ? r.p("sortBy").trim() : "";
        if ("popularity".equalsIgnoreCase(sortBy)) {
            final Map<String, Integer> pop = new HashMap<>();
            for (JSONObject o : all) pop.put(o.optString("saloonId"), s.popularity(o.optString("saloonId")));
            Collections.sort(all, (a, b) -> pop.get(b.optString("saloonId")) - pop.get(a.optString("saloonId")));
        } else if ("averageRating".equalsIgnoreCase(sortBy)) {
            Collections.sort(all, (a, b) -> Double.compare(b.optDouble("averageRating"), a.optDouble("averageRating")));
        }
        return pagedOk(r, all);
    }

    private boolean matchesFilter(Backend.Req r, JSONObject o) {
        if ("true".equalsIgnoreCase(r.p("isBook").trim()) && !Store.bookable(o)) return false;
        if ("true".equalsIgnoreCase(r.p("openNow").trim()) && !Store.openNow(o)) return false;
        if (!blank(r.p("saloonType")) && !o.optString("saloonType").equalsIgnoreCase(r.p("saloonType").trim())) return false;
        if (!blank(r.p("averageRating")) && o.optDouble("averageRating", 0) < Store.num(r.p("averageRating"))) return false;
        String home = r.p("homeService").trim();
        int hs = o.optInt("homeService", 2);
        if (("3".equals(home) || "true".equalsIgnoreCase(home)) && hs != 1 && hs != 3) return false;
        if (("1".equals(home) || "2".equals(home)) && hs != Integer.parseInt(home)) return false;
        Set<String> wanted = new LinkedHashSet<>();
        for (String key : new String[]{"services", "service", "serviceName", "itemName"}) {
            JSONArray names = Store.strings(r.json != null && r.json.opt(key) instanceof JSONArray ? r.json.opt(key) : r.p(key));
            for (int i = 0; i < names.length(); i++) wanted.add(names.optString(i).toLowerCase());
        }
        if (wanted.isEmpty()) return true;
        JSONArray card = s.rateCard(o.optString("saloonId"));
        for (int i = 0; i < card.length(); i++) {
            JSONObject item = card.optJSONObject(i);
            for (String k : new String[]{"itemName", "subCategory", "category"})
                if (wanted.contains(item.optString(k).toLowerCase())) return true;
        }
        return false;
    }

    /** E26: sponsored salons (sponsoredValdFrom <= now < sponsoredValidTo) near the position. */
    private JSONObject platinum(Backend.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : nearby(r, false)) if (Store.sponsoredNow(o)) all.add(o);
        return pagedOk(r, all);
    }

    /** E27: names (strings) of salons near the position containing the text, nearest first, at most a page. */
    private JSONObject suggestions(Backend.Req r) throws Exception {
        String text = r.p("saloonName").trim().toLowerCase();
        Set<String> names = new LinkedHashSet<>();
        if (!text.isEmpty())
            for (JSONObject o : nearby(r, false)) if (o.optString("saloonName").toLowerCase().contains(text)) names.add(o.optString("saloonName"));
        return ok(r, new JSONArray(page(r, new ArrayList<>(names))));
    }

    // ---- booking support ---------------------------------------------------------------------------------------

    /** E28: rate beside DATA {rateCard, packages (isValid 0)}. */
    private JSONObject serviceList(Backend.Req r) throws Exception {
        JSONObject salon = s.salon(r.arg(0));
        if (salon == null) return fail(r, 1, "Salon not found");
        JSONArray pk = new JSONArray(), in = s.packagesOf(salon.optString("saloonId"));
        for (int i = 0; i < in.length(); i++) if (in.getJSONObject(i).optInt("isValid", -1) == 0) pk.put(Store.copy(in.getJSONObject(i)));
        JSONObject data = new JSONObject().put("rateCard", new JSONArray(s.rateCard(salon.optString("saloonId")).toString())).put("packages", pk);
        return ok(r, data).put("rate", Store.copy(s.rate));
    }

    /** E29: live deals of the salon and live coupons valid there (its own or platform-wide). */
    private JSONObject couponsAndDeals(Backend.Req r) throws Exception {
        JSONObject salon = s.salon(r.arg(0));
        if (salon == null) return fail(r, 1, "Salon not found");
        JSONArray deals = new JSONArray(), coupons = new JSONArray();
        for (JSONObject d : s.deals)
            if (d.optString("saloonId").equals(salon.optString("saloonId")) && Store.activeNow(d, "validFrom", "validTo", false)) deals.put(s.dealOut(d));
        for (JSONObject c : s.coupons)
            if ((blank(c.optString("saloonId")) || c.optString("saloonId").equals(salon.optString("saloonId")))
                    && Store.activeNow(c, "validFrom", "validTo", false)) coupons.put(s.couponOut(c, salon));
        return ok(r, new JSONObject().put("deals", deals).put("coupons", coupons));
    }

    /** E30: a live deal (by dealId or dealCode), or a coupon this customer may still use (first order, usage limit). */
    private JSONObject activeUserCoupon(Backend.Req r) throws Exception {
        JSONObject c = s.customer(r.p("userId"));
        if (c == null) return fail(r, 4, "Please log in to apply a coupon");
        if (!blank(r.p("phoneNumber")) && !c.optString("mobileNumber").equals(r.p("phoneNumber").trim()))
            return fail(r, 4, "The mobile number does not match your account");
        JSONObject deal = s.deal(r.p("couponCode"));
        if (deal != null) {
            if (!Store.activeNow(deal, "validFrom", "validTo", false)) return fail(r, 4, "This deal is not active now");
            return ok(r, new JSONObject().put("type", "deal").put("dealId", deal.optString("dealId")).put("dealCode", deal.optString("dealCode")));
        }
        JSONObject coupon = s.coupon(r.p("couponCode"));
        if (coupon == null) return fail(r, 4, "Invalid coupon code");
        String problem = s.couponProblem(coupon, c);
        if (problem != null) return fail(r, 4, problem);
        int limit = coupon.optInt("usageLimit", 0);
        return ok(r, new JSONObject().put("type", "coupon").put("couponCode", coupon.optString("couponCode"))
                .put("remainingUses", limit > 0 ? limit - s.couponUses(c, coupon.optString("couponCode")) : -1));
    }

    // ---- reviews and photos ------------------------------------------------------------------------------------

    /** E32: the salon's reviews, newest first, comments wrapped under "0", COUNT. */
    private JSONObject reviews(Backend.Req r) throws Exception {
        JSONObject salon = s.salon(r.arg(0));
        if (salon == null) return fail(r, 1, "Salon not found");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject rv : s.reviews) if (rv.optString("saloonId").equals(salon.optString("saloonId"))) all.add(Store.reviewOut(rv));
        Collections.sort(all, (a, b) -> b.optString("dateAndTime").compareTo(a.optString("dateAndTime")));
        return pagedOk(r, all);
    }

    /** E33: text required, rating "4.0" stored as an int 1..5, booking (when given) must be this customer's completed one. */
    private JSONObject addReview(Backend.Req r) throws Exception {
        JSONObject salon = s.salon(r.p("saloonId"));
        if (salon == null) return fail(r, 4, "Salon not found");
        JSONObject c = s.customer(r.p("postedBy"));
        if (c == null) return fail(r, 4, "Please log in to add a review");
        if (blank(r.p("review"))) return fail(r, 4, "Please write your review");
        int stars = (int) Math.round(Store.num(r.p("rating")));
        if (stars < 1 || stars > 5) return fail(r, 4, "Please give a rating from 1 to 5");
        String bookingId = r.p("bookingId").trim();
        if (!bookingId.isEmpty()) {
            JSONObject b = Store.find(s.bookings, "bookingId", bookingId);
            if (b == null || !b.optString("customerId").equals(c.optString("customerId")) || !b.optString("saloonId").equals(salon.optString("saloonId")))
                return fail(r, 4, "Booking not found");
            if (!"4".equals(b.optString("bookingStatus"))) return fail(r, 4, "You can rate a booking once it is completed");
            if (Store.find(s.reviews, "bookingId", bookingId) != null) return fail(r, 4, "You have already reviewed this booking");
        }
        JSONObject rv = new JSONObject().put("reviewId", "R" + s.nextReview++).put("saloonId", salon.optString("saloonId"))
                .put("review", r.p("review").trim()).put("rating", stars).put("postedBy", c.optString("customerId"))
                .put("postedName", blank(r.p("postedName")) ? c.optString("name") : r.p("postedName").trim())
                .put("bookingId", bookingId).put("tag", r.p("tag")).put("dateAndTime", Store.iso(new Date()))
                .put("listOfComment", new JSONArray());
        s.reviews.add(rv);
        int n = salon.optInt("ratingCount", 0);
        salon.put("averageRating", Math.round((salon.optDouble("averageRating", 0) * n + stars) / (n + 1) * 10) / 10.0).put("ratingCount", n + 1);
        return ok(r, new JSONObject().put("reviewId", rv.optString("reviewId")).put("averageRating", salon.optDouble("averageRating")));
    }

    /** Appends listOfComment entries with text (date from MM-dd-yyyy HH:mm:ss to ISO); 0 when at least one was stored. */
    private static int appendComments(JSONArray target, JSONArray incoming) throws JSONException {
        int added = 0;
        for (int i = 0; incoming != null && i < incoming.length(); i++) {
            JSONObject in = incoming.optJSONObject(i);
            if (in == null || blank(in.optString("commentDesc")) || blank(in.optString("userId"))) continue;
            Date when = Store.parseAppDate(in.optString("dateAndTime"));
            target.put(new JSONObject().put("userId", in.optString("userId")).put("name", in.optString("name"))
                    .put("commentDesc", in.optString("commentDesc").trim()).put("dateAndTime", Store.iso(when == null ? new Date() : when)));
            added++;
        }
        return added;
    }

    /** E34: stores the comment under the review. */
    private JSONObject reviewComment(Backend.Req r) throws Exception {
        JSONObject rv = Store.find(s.reviews, "reviewId", r.p("reviewId"));
        if (rv == null) return fail(r, 1, "Review not found");
        if (appendComments(rv.getJSONArray("listOfComment"), r.json == null ? null : r.json.optJSONArray("listOfComment")) == 0)
            return fail(r, 4, "Please log in and write a comment");
        return ok(r, new JSONObject().put("reviewId", rv.optString("reviewId")).put("comments", rv.getJSONArray("listOfComment").length()));
    }

    /** imageListParsing's call: the salon's photos with likes and comments. */
    private JSONObject salonImages(Backend.Req r) throws Exception {
        JSONObject salon = s.salon(r.arg(0).isEmpty() ? r.p("saloonId") : r.arg(0));
        if (salon == null) return fail(r, 1, "Salon not found");
        JSONArray out = new JSONArray();
        for (JSONObject img : s.images) if (img.optString("saloonId").equals(salon.optString("saloonId"))) out.put(Store.copy(img));
        return ok(r, out);
    }

    /** E35: one like per customer and photo. */
    private JSONObject imageLike(Backend.Req r) throws Exception {
        JSONObject img = Store.find(s.images, "activityId", r.p("activityId"));
        if (img == null) return fail(r, 1, "Photo not found");
        JSONObject like = r.json == null || r.json.optJSONArray("listOfLike") == null ? null : r.json.getJSONArray("listOfLike").optJSONObject(0);
        if (like == null || s.customer(like.optString("userId")) == null) return fail(r, 4, "Please log in to like photos");
        JSONArray likes = img.getJSONArray("listOfLike");
        boolean already = false;
        for (int i = 0; i < likes.length(); i++) already |= likes.getJSONObject(i).optString("userId").equals(like.optString("userId"));
        if (!already) likes.put(new JSONObject().put("userId", like.optString("userId")).put("name", like.optString("name")));
        return ok(r, new JSONObject().put("activityId", img.optString("activityId")).put("likes", likes.length()));
    }

    /** E36: stores the comment under the photo. */
    private JSONObject imageComment(Backend.Req r) throws Exception {
        JSONObject img = Store.find(s.images, "activityId", r.p("activityId"));
        if (img == null) return fail(r, 1, "Photo not found");
        if (appendComments(img.getJSONArray("listOfComment"), r.json == null ? null : r.json.optJSONArray("listOfComment")) == 0)
            return fail(r, 4, "Please log in and write a comment");
        return ok(r, new JSONObject().put("activityId", img.optString("activityId")).put("comments", img.getJSONArray("listOfComment").length()));
    }

    /** E37: {"Data":[{url,...}]} of the photos this customer liked. */
    private JSONObject likedImages(Backend.Req r) throws Exception {
        String id = r.arg(0);
        JSONArray out = new JSONArray();
        for (JSONObject img : s.images) {
            JSONArray likes = img.optJSONArray("listOfLike");
            for (int i = 0; likes != null && i < likes.length(); i++)
                if (!id.isEmpty() && likes.getJSONObject(i).optString("userId").equals(id)) {
                    out.put(new JSONObject().put("url", img.optString("url")).put("activityId", img.optString("activityId")).put("saloonId", img.optString("saloonId")));
                    break;
                }
        }
        return (s.customer(id) == null ? fail(r, 1, "Customer not found") : ok(r, null)).put("Data", out);
    }
}
