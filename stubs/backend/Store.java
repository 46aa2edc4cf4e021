/*
 * Stand-in for the app's backend, for tests and the start command: the in-memory state (seeded from the plain data
 * file stubs/seed.json), the rules shared by several endpoints (validity windows, distance, coupons, charged amounts)
 * and the JSON shapes the app's parsers read (salon, deal, coupon, offer, review, booking).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Pattern RELATIVE = Pattern.compile("^([+-])(\\d+)([dhm])(?:@(\\d{1,2}):(\\d{2}))?$");

    final JSONObject settings, rate, rateCards, packages;
    final List<JSONObject> salons, offers, deals, coupons, banners, timeline, images, reviews, customers, bookings;
    final Map<String, String> fcmTokens = new HashMap<>();
    final Map<String, Integer> otps = new HashMap<>();
    final Random random = new Random();
    int nextCustomer, nextBooking, nextReview;

    Store(JSONObject seed) throws JSONException {
        resolveDates(seed, new Date());
        settings = seed.optJSONObject("settings") != null ? seed.getJSONObject("settings") : new JSONObject();
        rate = seed.optJSONObject("rate") != null ? seed.getJSONObject("rate") : new JSONObject().put("evsatraRate", 0).put("type", "");
        rateCards = seed.optJSONObject("rateCards") != null ? seed.getJSONObject("rateCards") : new JSONObject();
        packages = seed.optJSONObject("packages") != null ? seed.getJSONObject("packages") : new JSONObject();
        salons = list(seed, "salons");
        offers = list(seed, "offers");
        deals = list(seed, "deals");
        coupons = list(seed, "coupons");
        banners = list(seed, "banners");
        timeline = list(seed, "timeline");
        images = list(seed, "images");
        reviews = list(seed, "reviews");
        customers = list(seed, "customers");
        bookings = list(seed, "bookings");
        for (JSONObject b : bookings) completeBooking(b);
        nextCustomer = maxNumber(customers, "customerId") + 1;
        nextBooking = maxNumber(bookings, "bookingId") + 1;
        nextReview = maxNumber(reviews, "reviewId") + 1;
    }

    static Store load(String path) throws Exception {
        return new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static int maxNumber(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) {
            String digits = o.optString(key).replaceAll("\\D", "");
            if (!digits.isEmpty() && digits.length() < 9) max = Math.max(max, Integer.parseInt(digits));
        }
        return max;
    }

    int setting(String key, int fallback) { return settings.optInt(key, fallback); }

    // ---- dates -------------------------------------------------------------------------------------------------

    /** Replaces every relative date of the seed ("+3d", "-12d@15:00", "+5h") by yyyy-MM-dd'T'HH:mm:ss. */
    private static void resolveDates(Object node, Date now) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
            for (String k : keys) {
                Object v = o.get(k);
                if (v instanceof String) {
                    String abs = relative((String) v, now);
                    if (abs != null) o.put(k, abs);
                } else resolveDates(v, now);
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                if (v instanceof String) {
                    String abs = relative((String) v, now);
                    if (abs != null) a.put(i, abs);
                } else resolveDates(v, now);
            }
        }
    }

    private static String relative(String v, Date now) {
        Matcher m = RELATIVE.matcher(v.trim());
        if (!m.matches()) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int n = Integer.parseInt(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
        c.add("d".equals(m.group(3)) ? Calendar.DAY_OF_MONTH : "h".equals(m.group(3)) ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, n);
        if (m.group(4) != null) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
        }
        return iso(c.getTime());
    }

    static String iso(Date d) { return new SimpleDateFormat(ISO).format(d); }

    /** Reads yyyy-MM-dd'T'HH:mm:ss (trailing text such as .000Z ignored); null when missing or unparseable. */
    static Date parseIso(String s) {
        if (s == null || s.trim().length() < 19) return null;
        return parse(s.trim().substring(0, 19), ISO);
    }

    /** Reads the app's booking/comment format MM-dd-yyyy HH:mm:ss (or without seconds), else ISO. */
    static Date parseAppDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim();
        Date d = parse(t, "MM-dd-yyyy HH:mm:ss");
        if (d == null) d = parse(t, "MM-dd-yyyy HH:mm");
        return d != null ? d : parseIso(t);
    }

    private static Date parse(String s, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d == null || pos.getIndex() != s.length()) throw new ParseException(s, pos.getIndex());
            return d;
        } catch (ParseException e) {
            return null;
        }
    }

    /** from <= now < to; a missing bound is open unless both are required (salon contracts). */
    static boolean activeNow(JSONObject o, String fromKey, String toKey, boolean bothRequired) {
        Date from = parseIso(o.optString(fromKey)), to = parseIso(o.optString(toKey)), now = new Date();
        if (bothRequired && (from == null || to == null)) return false;
        return (from == null || !now.before(from)) && (to == null || now.before(to));
    }

    static boolean bookable(JSONObject salon) { return activeNow(salon, "validFrom", "validTo", true); }

    static boolean sponsoredNow(JSONObject salon) {
        return salon.optBoolean("sponsored") && parseIso(salon.optString("sponsoredValidTo")) != null
                && activeNow(salon, "sponsoredValdFrom", "sponsoredValidTo", false);
    }

    /** Today's scheduleTiming entry (Mon..Sun) is open now; "9.30" and "9.3" both mean 09:30; -1/null is closed. */
    static boolean openNow(JSONObject salon) {
        JSONArray days = salon.optJSONArray("scheduleTiming");
        Calendar c = Calendar.getInstance();
        int index = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        JSONObject day = days == null ? null : days.optJSONObject(index);
        if (day == null) return false;
        int open = minutes(day.optString("open")), close = minutes(day.optString("close"));
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return open >= 0 && close > open && open <= now && now < close;
    }

    private static int minutes(String dot) {
        try {
            String[] p = dot.trim().split("\\.");
            int h = Integer.parseInt(p[0]);
            if (h < 0) return -1;
            int m = p.length > 1 ? Integer.parseInt(p[1].length() == 1 ? p[1] + "0" : p[1].substring(0, 2)) : 0;
            return h * 60 + m;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- numbers and places ------------------------------------------------------------------------------------

    static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance of a salon from (lat,lng), from its GeoJSON [lng,lat] location. */
    static double km(JSONObject salon, double lat, double lng) {
        JSONArray loc = salon.optJSONArray("location");
        if (loc == null || loc.length() < 2) return Double.MAX_VALUE;
        return km(lat, lng, loc.optDouble(1), loc.optDouble(0));
    }

    /** The charged price of an item under the platform rate (same rule as the app's parsers). */
    double charged(double offline, double online) {
        double rateValue = rate.optDouble("evsatraRate", 0), gap = offline - online;
        String type = rate.optString("type");
        if ("Percent".equalsIgnoreCase(type)) return round2(offline - gap * rateValue / 100.0);
        if ("Amount".equalsIgnoreCase(type)) return round2(offline - Math.min(gap, rateValue));
        return offline;
    }

    // ---- lookups -----------------------------------------------------------------------------------------------

    static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null || value.trim().isEmpty()) return null;
        for (JSONObject o : list) if (o.optString(key).equalsIgnoreCase(value.trim())) return o;
        return null;
    }

    JSONObject salon(String id) { return find(salons, "saloonId", id); }
    JSONObject customer(String id) { return find(customers, "customerId", id); }
    JSONObject customerByNumber(String number) { return find(customers, "mobileNumber", number); }
    JSONObject coupon(String code) { return find(coupons, "couponCode", code); }
    JSONObject deal(String idOrCode) {
        JSONObject d = find(deals, "dealId", idOrCode);
        return d != null ? d : find(deals, "dealCode", idOrCode);
    }

    JSONArray rateCard(String salonId) {
        JSONArray a = rateCards.optJSONArray(salonId);
        return a != null ? a : new JSONArray();
    }

    JSONArray packagesOf(String salonId) {
        JSONArray a = packages.optJSONArray(salonId);
        return a != null ? a : new JSONArray();
    }

    JSONObject rateItem(String salonId, String itemId) {
        JSONArray card = rateCard(salonId);
        for (int i = 0; i < card.length(); i++) if (card.optJSONObject(i).optString("itemId").equals(itemId)) return card.optJSONObject(i);
        return null;
    }

    JSONObject packageOf(String salonId, String packageId) {
        JSONArray a = packagesOf(salonId);
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("packageId").equals(packageId)) return a.optJSONObject(i);
        return null;
    }

    int reviewCount(String salonId) {
        int n = 0;
        for (JSONObject r : reviews) if (r.optString("saloonId").equals(salonId)) n++;
        return n;
    }

    /** Bookings made at a salon that were not cancelled plus its ratings: the "popularity" sort key. */
    int popularity(String salonId) {
        int n = 0;
        for (JSONObject b : bookings) if (b.optString("saloonId").equals(salonId) && !"2".equals(b.optString("bookingStatus"))) n++;
        JSONObject s = salon(salonId);
        return n + (s == null ? 0 : s.optInt("ratingCount", reviewCount(salonId)));
    }

    boolean hasBookings(JSONObject customer) {
        for (JSONObject b : bookings)
            if (b.optString("customerId").equals(customer.optString("customerId")) && !"2".equals(b.optString("bookingStatus"))) return true;
        return false;
    }

    int couponUses(JSONObject customer, String code) {
        JSONObject uses = customer.optJSONObject("couponUses");
        return uses == null ? 0 : uses.optInt(code.toUpperCase(), 0);
    }

    void countCouponUse(JSONObject customer, String code, int delta) throws JSONException {
        JSONObject uses = customer.optJSONObject("couponUses");
        if (uses == null) customer.put("couponUses", uses = new JSONObject());
        uses.put(code.toUpperCase(), Math.max(0, uses.optInt(code.toUpperCase(), 0) + delta));
    }

    /** Why this customer may not use the coupon now, or null when it may. */
    String couponProblem(JSONObject coupon, JSONObject customer) {
        Date from = parseIso(coupon.optString("validFrom"));
        if (from != null && new Date().before(from)) return "This coupon is not active yet";
        if (!activeNow(coupon, "validFrom", "validTo", false)) return "This coupon has expired";
        if (coupon.optBoolean("firstOrder") && hasBookings(customer)) return "This coupon is valid on your first booking only";
        int limit = coupon.optInt("usageLimit", 0);
        if (limit > 0 && couponUses(customer, coupon.optString("couponCode")) >= limit) return "You have already used this coupon";
        return null;
    }

    // ---- shapes the app reads ----------------------------------------------------------------------------------

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    /** Appendix A salon object, with the category summary as "services" and the distance when known. */
    JSONObject salonOut(JSONObject s, double[] latLng) throws JSONException {
        JSONObject o = copy(s);
        Map<String, Set<String>> byCategory = new java.util.LinkedHashMap<>();
        JSONArray card = rateCard(s.optString("saloonId"));
        for (int i = 0; i < card.length(); i++) {
            JSONObject item = card.getJSONObject(i);
            if (!byCategory.containsKey(item.optString("category"))) byCategory.put(item.optString("category"), new LinkedHashSet<String>());
            byCategory.get(item.optString("category")).add(item.optString("itemName"));
        }
        JSONArray services = new JSONArray();
        for (Map.Entry<String, Set<String>> e : byCategory.entrySet())
            services.put(new JSONObject().put("category", e.getKey()).put("items", join(e.getValue())));
        o.put("services", services);
        o.put("averageRating", Math.round(s.optDouble("averageRating", 0) * 10) / 10.0);
        if (latLng != null) o.put("distance", round2(km(s, latLng[0], latLng[1])));
        return o;
    }

    static String join(Iterable<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() == 0 ? "" : ", ").append(p);
        return b.toString();
    }

    String address(JSONObject salon) {
        JSONObject a = salon.optJSONArray("address") == null ? null : salon.optJSONArray("address").optJSONObject(0);
        if (a == null) return "";
        return a.optString("hno") + ", " + a.optString("locality") + ", " + a.optString("city") + ", " + a.optString("state");
    }

    /** Deal in the shape both dealsListParsing (saloonId/saloonName) and couponDealsListParsing (salonId/salonName) read. */
    JSONObject dealOut(JSONObject d) throws JSONException {
        JSONObject salon = salon(d.optString("saloonId"));
        String name = salon == null ? "" : salon.optString("saloonName");
        JSONArray services = new JSONArray(), ids = d.optJSONArray("services");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject item = rateItem(d.optString("saloonId"), ids.optString(i));
            if (item != null) services.put(copy(item));
        }
        return new JSONObject().put("dealId", d.optString("dealId")).put("dealCode", d.optString("dealCode"))
                .put("discountType", d.optString("discountType")).put("discountAmount", d.optInt("discountAmount"))
                .put("minOrderAmount", d.optInt("minOrderAmount")).put("maxOrderAmount", d.optInt("maxOrderAmount"))
                .put("saloonId", d.optString("saloonId")).put("salonId", d.optString("saloonId"))
                .put("saloonName", name).put("salonName", name)
                .put("validFrom", d.optString("validFrom")).put("validTo", d.optString("validTo")).put("services", services);
    }

    /** Coupon in the shape of firstOrderCouponParsing (salonId) and couponDealsListParsing (saloonId). */
    JSONObject couponOut(JSONObject c, JSONObject forSalon) throws JSONException {
        JSONObject salon = forSalon != null ? forSalon : salon(c.optString("saloonId"));
        String id = salon == null ? "" : salon.optString("saloonId"), name = salon == null ? "" : salon.optString("saloonName");
        JSONArray cashback = c.optJSONArray("cashback");
        if (cashback == null || cashback.length() == 0)
            cashback = new JSONArray().put(new JSONObject().put("couponType", "Amount").put("maxCashBack", 0).put("discount", 0));
        return new JSONObject().put("couponCode", c.optString("couponCode")).put("couponName", c.optString("couponName", c.optString("couponCode")))
                .put("discountType", c.optString("discountType")).put("discountAmount", c.optInt("discountAmount"))
                .put("minOrderAmount", c.optInt("minOrderAmount")).put("maxOrderAmount", c.optInt("maxOrderAmount"))
                .put("couponDescription", c.optString("couponDescription"))
                .put("validFrom", c.optString("validFrom")).put("validTo", c.optString("validTo"))
                .put("saloonId", id).put("salonId", id).put("salonName", name).put("saloonName", name)
                .put("usageCount", c.optInt("usageLimit", 0)).put("firstOrder", c.optBoolean("firstOrder"))
                .put("cashback", new JSONArray(cashback.toString()))
                .put("itemId", c.optJSONArray("itemId") != null ? c.optJSONArray("itemId") : new JSONArray())
                .put("itemName", c.optJSONArray("itemName") != null ? c.optJSONArray("itemName") : new JSONArray());
    }

    JSONObject offerOut(JSONObject o) throws JSONException {
        JSONObject salon = salon(o.optString("saloonId"));
        String name = salon == null ? "" : salon.optString("saloonName");
        return copy(o).put("salonName", name).put("saloonName", name);
    }

    /** Review with each comment wrapped under "0", as reviewListParsing reads it. */
    static JSONObject reviewOut(JSONObject r) throws JSONException {
        JSONObject o = copy(r);
        JSONArray wrapped = new JSONArray(), comments = r.optJSONArray("listOfComment");
        for (int i = 0; comments != null && i < comments.length(); i++) wrapped.put(new JSONObject().put("0", comments.get(i)));
        return o.put("listOfComment", wrapped);
    }

    // ---- bookings ----------------------------------------------------------------------------------------------

    /**
     * Fills a booking (from the seed or from bookAppointment) into the shape bookingBeanParsing reads strictly:
     * catalogue prices and names for known items and packages (this also undoes the app's swapped package prices),
     * numbers as numbers, totals computed where the request did not give them.
     */
    void completeBooking(JSONObject b) throws JSONException {
        String salonId = b.optString("saloonId");
        JSONObject salon = salon(salonId), cust = customer(b.optString("customerId"));
        putIfBlank(b, "bookingCode", randomCode(6));
        putIfBlank(b, "saloonName", salon == null ? "" : salon.optString("saloonName"));
        putIfBlank(b, "saloonAddress", salon == null ? "" : address(salon));
        putIfBlank(b, "imageRefUrl", salon == null ? "" : salon.optString("frontPageUrl"));
        putIfBlank(b, "customerName", cust == null ? "" : cust.optString("name"));
        putIfBlank(b, "loginId", cust == null ? "" : cust.optString("mobileNumber"));
        putIfBlank(b, "mobileNumber", b.optString("loginId"));
        b.put("bookingStatus", b.optString("bookingStatus", "0"));
        double offline = 0, online = 0, charged = 0;
        JSONArray services = new JSONArray(), in = b.optJSONArray("services");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject s = in.getJSONObject(i), cat = rateItem(salonId, s.optString("itemId"));
            if (cat == null) {
                JSONObject offer = find(offers, "offerId", s.optString("itemId"));
                if (offer != null) cat = new JSONObject().put("category", "offers").put("subCategory", "offers")
                        .put("itemName", offer.optString("description")).put("gender", offer.optString("gender"))
                        .put("offlinePrice", offer.optDouble("offlinePrice")).put("onlinePrice", offer.optDouble("onlinePrice"));
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"itemName", "category", "subCategory", "gender"}) o.put(k, pick(s, cat, k));
            o.put("itemId", s.optString("itemId"));
            int count = Math.max(1, (int) num(s.opt("count")));
            double off = cat != null ? cat.optDouble("offlinePrice") : num(s.opt("offlinePrice"));
            double on = cat != null ? cat.optDouble("onlinePrice") : num(s.opt("onlinePrice"));
            double ch = s.has("chargedAmount") ? num(s.opt("chargedAmount")) : charged(off, on);
            o.put("count", count).put("offlinePrice", off).put("onlinePrice", on).put("chargedAmount", ch);
            services.put(o);
            offline += off * count; online += on * count; charged += ch * count;
        }
        JSONArray pkgs = new JSONArray();
        in = b.optJSONArray("packages");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject p = in.getJSONObject(i), cat = packageOf(salonId, p.optString("packageId"));
            JSONObject o = new JSONObject().put("packageId", p.optString("packageId"));
            for (String k : new String[]{"packageName", "packageType", "gender"}) o.put(k, pick(p, cat, k));
            int count = Math.max(1, (int) num(p.opt("count")));
            double off = cat != null ? cat.optDouble("totalOfflinePrice") : num(p.opt("totalOfflinePrice"));
            double on = cat != null ? cat.optDouble("totalOnlinePrice") : num(p.opt("totalOnlinePrice"));
            double ch = p.has("chargedAmount") ? num(p.opt("chargedAmount")) : charged(off, on);
            o.put("count", count).put("totalOfflinePrice", off).put("totalOnlinePrice", on).put("chargedAmount", ch)
                    .put("previousPrice", cat != null ? cat.optDouble("previousPrice") : num(p.opt("previousPrice")));
            o.put("itemId", strings(cat != null ? cat.opt("itemId") : p.opt("itemId")));
            o.put("itemName", strings(cat != null ? cat.opt("itemName") : p.opt("itemName")));
            pkgs.put(o);
            offline += off * count; online += on * count; charged += ch * count;
        }
        b.put("services", services).put("packages", pkgs);
        double tax = b.has("taxAmount") ? num(b.opt("taxAmount")) : 0, cash = b.has("myCashUsed") ? num(b.opt("myCashUsed")) : 0;
        b.put("totalOfflinePrice", round2(b.has("totalOfflinePrice") ? num(b.opt("totalOfflinePrice")) : offline));
        b.put("totalOnlinePrice", round2(b.has("totalOnlinePrice") ? num(b.opt("totalOnlinePrice")) : online));
        b.put("discountedAmount", round2(b.has("discountedAmount") ? num(b.opt("discountedAmount")) : offline - charged));
        b.put("taxAmount", round2(tax)).put("myCashUsed", round2(cash));
        b.put("totalAmountToPay", round2(b.has("totalAmountToPay") ? num(b.opt("totalAmountToPay")) : charged + tax - cash));
        b.put("cashbackAmount", (int) num(b.opt("cashbackAmount")));
    }

    private static void putIfBlank(JSONObject o, String key, String value) throws JSONException {
        if (o.optString(key).trim().isEmpty() || o.isNull(key)) o.put(key, value);
    }

    private static String pick(JSONObject request, JSONObject catalogue, String key) {
        if (catalogue != null && !catalogue.optString(key).isEmpty()) return catalogue.optString(key);
        return request.optString(key);
    }

    /** A JSON array of strings from an array or from text such as "[a, b]" or "a@b". */
    static JSONArray strings(Object v) {
        JSONArray out = new JSONArray();
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) out.put(((JSONArray) v).optString(i));
        } else if (v != null && !String.valueOf(v).trim().isEmpty()) {
            for (String p : String.valueOf(v).replace("[", "").replace("]", "").replace("\"", "").split("[,@]"))
                if (!p.trim().isEmpty()) out.put(p.trim());
        }
        return out;
    }

    String randomCode(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }
}
