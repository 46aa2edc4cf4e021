/*
 * Converts JSON responses from the server into bean objects and hands them to a ResponseCallback.
 * Most public methods first check the response with MobileUtils.getResult, then walk its DATA
 * field and build beans through the MobileUtils readers. Each finishes by passing a list, a
 * grouped map, a single bean or an Object array to the callback, or passing an error text instead.
 * The private setSaloonBean and setReviewBean mappings are shared between list and single-item
 * parsers. serviceListParsing and offerListParsing derive a charged amount from offline and online
 * prices using a rate whose type is Percent or Amount, and no state is kept between calls.
 */
package in.evsatra.zaloonzcustomer.parser;

import android.content.Context;

import in.evsatra.zaloonzcustomer.bean.BannerBean;
import in.evsatra.zaloonzcustomer.bean.BookingBean;
import in.evsatra.zaloonzcustomer.bean.Comment;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.ReviewBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.bean.UserBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parser declares no fields, so one instance can serve any number of responses. Every public
 * method is void, and results leave only through the callback passed in, never as a return value.
 */
public class CommonParser {

    /**
     * Reads coupons from a DATA array without first checking the response with
     * MobileUtils.getResult. A missing DATA array is the branch that reports an error. Each coupon
     * becomes a DealsBean marked with deal type 2, the same marking couponDealsListParsing gives
     * its coupon list.
     */
    public void firstOrderCouponParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        ArrayList<DealsBean> beanArrayList = new ArrayList<>();
        JSONArray couponsArray = MobileUtils.getJSONArray(respObject, "DATA");
        if (couponsArray != null) {
            for (int i = 0; i < couponsArray.length(); i++) {
                JSONObject object = MobileUtils.getJSONObject(couponsArray, i);

                DealsBean bean = new DealsBean();
                bean.setDealCode(MobileUtils.getJSONString(object, "couponCode"));
                bean.setDealName(MobileUtils.getJSONString(object, "couponName"));
                bean.setDiscountType(MobileUtils.getJSONString(object, "discountType"));
                bean.setDiscountAmount(MobileUtils.getJSONInt(object, "discountAmount"));
                bean.setMinOrderAmount(MobileUtils.getJSONInt(object, "minOrderAmount"));
                bean.setCouponDescription(MobileUtils.getJSONString(object, "couponDescription"));
                // Deal type 2 marks the bean as a coupon, while the deal parsers set 1 on the same
                // bean class, so the two kinds can still be told apart after they share DealsBean.
                bean.setDealType(2);
                // The maximum discount is taken from the server field maxOrderAmount; every deal
                // and coupon parser in this class uses that same mapping.
                bean.setMaxDiscountAmount(MobileUtils.getJSONInt(object, "maxOrderAmount"));
                // Both validity dates go through MobileUtils.getDate and are stored as the string
                // form of whatever it returns, not as the raw server text.
                bean.setValidTo(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validTo"))));
                bean.setValidFrom(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validFrom"))));
                bean.setSalonId(MobileUtils.getJSONString(object, "salonId"));
                bean.setSalonName(MobileUtils.getJSONString(object, "salonName"));

                // Only the first element of the cashback array is read; any further cashback
                // entries in the response are ignored.
                JSONArray cbServArray = MobileUtils.getJSONArray(object, "cashback");
                JSONObject cbObj = MobileUtils.getJSONObject(cbServArray, 0);


                bean.setCashbackType(MobileUtils.getJSONString(cbObj, "couponType"));
                bean.setMaxCashBack(MobileUtils.getJSONInt(cbObj, "maxCashBack"));
                bean.setCashBackDiscountAmount(MobileUtils.getJSONInt(cbObj, "discount"));
                ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                // itemId and itemName are parallel arrays matched by index, so position j of each
                // describes the same service. The loop length comes from the id array alone, and
                // the two lengths are not compared.
                JSONArray servArray = MobileUtils.getJSONArray(object, "itemId");
                JSONArray servNameArray = MobileUtils.getJSONArray(object, "itemName");
                if (servArray != null) {
                    for (int j = 0; j < servArray.length(); j++) {
                        ServiceBean servBean = new ServiceBean();
                        // When reading index j throws a JSONException, the trace is printed and
                        // the bean is still added below. The list therefore keeps one entry per
                        // id, even when that entry's name or id stayed unset.
                        try {
                            servBean.setItem(String.valueOf(servNameArray.get(j)));
                            servBean.setItemId(String.valueOf(servArray.get(j)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        serviceBeanArrayList.add(servBean);
                    }
                }
                bean.setServiceBeanArrayList(serviceBeanArrayList);
                beanArrayList.add(bean);
            }
            // The callback fires only after the whole array is walked. An empty DATA array yields
            // an empty list on the success path, not an error.
            responseCallback.onSuccessReceive(beanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Builds a salon's rate card and packages from one response. The rate settings are read before
     * the result check, so they apply to both parts. Services come back grouped by category and
     * then subcategory, packages grouped by package type, and both groupings are wrapped in one
     * map.
     */
    public void serviceListParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        //rate parsing
        JSONObject rate = MobileUtils.getJSONObject(respObject,"rate");
        // rateVariable is an int read from the rate object. It acts either as a percentage or as a
        // flat amount, depending on the type read next.
        int rateVariable = MobileUtils.getJSONInt(rate,"evsatraRate");
        String rateType = MobileUtils.getJSONString(rate,"type");


        HashMap<String, HashMap<String, ArrayList<ServiceBean>>> resultMap = new HashMap<>();
        // Nothing past this point is parsed unless MobileUtils.getResult accepts the response;
        // otherwise the callback gets the generic error text.
        if (MobileUtils.getResult(respObject, context)) {
            JSONObject allData = MobileUtils.getJSONObject(respObject, "DATA");
            JSONArray data = MobileUtils.getJSONArray(allData, "rateCard");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = MobileUtils.getJSONObject(data, i);

                    ServiceBean bean = new ServiceBean();
                    String category = MobileUtils.getJSONString(obj, "category");
                    String subCategory = MobileUtils.getJSONString(obj, "subCategory");
                    bean.setCategory(category);
                    bean.setSubCategory(subCategory);
                    bean.setItem(MobileUtils.getJSONString(obj, "itemName"));
                    bean.setItemId(MobileUtils.getJSONString(obj, "itemId"));
                    bean.setGender(MobileUtils.getJSONString(obj, "gender"));

                    double onlinePrice = MobileUtils.getJSONDouble(obj,"onlinePrice");
                    double offlinePrice = MobileUtils.getJSONDouble(obj,"offlinePrice");

                    bean.setOfflinePrice(offlinePrice);
                    bean.setOnlinePrice(onlinePrice);

                    // Percent gives back that share of the online saving: charged = offline - diff
                    // * rate / 100. Dividing by 100.0 keeps the arithmetic in floating point,
                    // because rateVariable is an int and rateVariable/100 would be 0 for any rate
                    // under 100. Example: offline 500, online 400 and rate 40 give diff 100 and a
                    // charged amount of 500 - 40 = 460.
                    if(rateType.equalsIgnoreCase("Percent")){
                        double diff = offlinePrice - onlinePrice;
                        double chargedAmount = offlinePrice - (diff * (rateVariable/100.0));
                    bean.setChargedAmount(chargedAmount);
                    }else if(rateType.equalsIgnoreCase("Amount")){
                        double diff = offlinePrice - onlinePrice;
                        if(diff<rateVariable){
                        bean.setChargedAmount(offlinePrice-diff);
                        }else{
                            double chargedAmount = offlinePrice-rateVariable;
                            bean.setChargedAmount(chargedAmount);
                        }

                    }else{
                        // Any other rate type, including an unrecognised one, charges the full
                        // offline price.
                        bean.setChargedAmount(offlinePrice);
                    }



                    // Beans go into a two-level map keyed by category and then subCategory. A new
                    // category creates both the inner map and the list, and a new subCategory
                    // inside a known category creates only the list. Otherwise the bean is
                    // appended to the existing list, which keeps response order within each list;
                    // HashMap gives no order between keys.
                    if (resultMap.containsKey(category)) {
                        HashMap<String, ArrayList<ServiceBean>> subMap = resultMap.get(category);
                        if (subMap.containsKey(subCategory)) {
                            ArrayList<ServiceBean> servBeanList = subMap.get(subCategory);
                            servBeanList.add(bean);
                            subMap.put(subCategory, servBeanList);
                            resultMap.put(category, subMap);
                        } else {
                            ArrayList<ServiceBean> servBeanList = new ArrayList<>();
                            servBeanList.add(bean);
                            subMap.put(subCategory, servBeanList);
                            resultMap.put(category, subMap);
                        }
                    } else {
                        HashMap<String, ArrayList<ServiceBean>> subMap = new HashMap<>();
                        ArrayList<ServiceBean> servBeanList = new ArrayList<>();
                        servBeanList.add(bean);
                        subMap.put(subCategory, servBeanList);
                        resultMap.put(category, subMap);
                    }
                }
            }
            HashMap<String, ArrayList<PackageBean>> packageResultMap = new HashMap<>();
            // Packages come from the same DATA object as the rate card. This block runs even when
            // the rateCard array is absent, so a response with only packages still succeeds.
            JSONArray packageData = MobileUtils.getJSONArray(allData, "packages");
            if (packageData != null) {
                for (int i = 0; i < packageData.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(packageData, i);
                    // Only packages whose isValid is 0 are kept, and any other value drops the
                    // package entirely. As a result, every stored bean records isValid as 0.
                    int isValid = MobileUtils.getJSONInt(object, "isValid");
                    if (isValid == 0) {
                        PackageBean bean = new PackageBean();
                        bean.setPackageId(MobileUtils.getJSONString(object, "packageId"));
                        bean.setPackageName(MobileUtils.getJSONString(object, "packageName"));
                        bean.setGender(MobileUtils.getJSONString(object, "gender"));
                        bean.setIsValid(MobileUtils.getJSONInt(object, "isValid"));
                        bean.setPrevAmt(MobileUtils.getJSONInt(object, "previousPrice"));

                        double offP= MobileUtils.getJSONDouble(object, "totalOfflinePrice");

                        double onP = MobileUtils.getJSONDouble(object, "totalOnlinePrice");

                        bean.setOfflineAmt(offP);
                        bean.setOnlineAmt(onP);

                        // Packages use the same Percent rule as services, computed on the package
                        // totals. Example: offline 1000, online 800 and rate 50 give 1000 - 100 =
                        // 900.
                        if(rateType.equalsIgnoreCase("Percent")){
                            double diff = offP - onP;
                            bean.setChargedAmt(offP-(diff * (rateVariable/100.0)));
                        }else if(rateType.equalsIgnoreCase("Amount")){
                            double diff = offP - onP;
                            bean.setChargedAmt(offP-(diff-rateVariable));
                        }else{
                            bean.setChargedAmt(offP);
                        }

                        ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();

                        JSONArray servIdArray = MobileUtils.getJSONArray(object, "itemId");
                        JSONArray servNameArray = MobileUtils.getJSONArray(object, "itemName");
                        if (servIdArray != null) {
                            for (int j = 0; j < servIdArray.length(); j++) {
                                // Each id and name pair is read inside its own try, and the bean
                                // is added only when both reads succeed. A name array shorter than
                                // the id array therefore drops the unmatched ids instead of adding
                                // half-filled services.
                                try {
                                    ServiceBean servBean = new ServiceBean();
                                    String id = servIdArray.getString(j);
                                    String name = servNameArray.getString(j);
                                    servBean.setItem(name);
                                    servBean.setItemId(id);
                                    serviceBeanArrayList.add(servBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        bean.setServices(serviceBeanArrayList);
                        // servicesStr is the itemName field read as one string with its square
                        // brackets removed. It is kept alongside the structured service list.
                        bean.setServicesStr(MobileUtils.getJSONString(object, "itemName").replace("[", "").replace("]", ""));
                        // Packages are keyed by packageType. The first package of a type creates
                        // its list, and later ones of that type append to it in response order.
                        String subCategory = MobileUtils.getJSONString(object, "packageType");
                        if (packageResultMap.containsKey(subCategory)) {
                            ArrayList<PackageBean> subList = packageResultMap.get(subCategory);
                            subList.add(bean);
                            packageResultMap.put(subCategory, subList);
                        } else {
                            ArrayList<PackageBean> pBeanList = new ArrayList<>();
                            pBeanList.add(bean);
                            packageResultMap.put(subCategory, pBeanList);
                        }
                    }
                }
            }
            // The result is an untyped map with two keys: rateCard holds the category map and
            // packages holds the package-type map. Receivers must cast each value back to its
            // nested HashMap type.
            HashMap mainMap = new HashMap<>();
            mainMap.put("rateCard", resultMap);
            mainMap.put("packages", packageResultMap);
            responseCallback.onSuccessReceive(mainMap);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Turns a DATA array of salons into SaloonBean objects through the shared setSaloonBean
     * mapping. A missing DATA array still reports success, with an empty list.
     */
    public void saloonListParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, context)) {
            ArrayList<SaloonBean> saloonBeanArrayList = new ArrayList<>();
            JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(data, i);
                    SaloonBean bean = setSaloonBean(object);
                    saloonBeanArrayList.add(bean);
                }
            }
            responseCallback.onSuccessReceive(saloonBeanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Parses a single salon from a DATA object with the same mapping the list uses. It then adds
     * the review count, which sits at the top level of the response under REVIEW_COUNT rather than
     * inside DATA.
     */
    public void saloonParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, context)) {
            JSONObject object = MobileUtils.getJSONObject(respObject, "DATA");
            SaloonBean bean = setSaloonBean(object);
            int reviewCount = MobileUtils.getJSONInt(respObject, "REVIEW_COUNT");
            bean.setNumReviewee(reviewCount);
            responseCallback.onSuccessReceive(bean);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }
    /**
     * Maps one salon JSON object onto a SaloonBean, so list and single parsing fill exactly the
     * same fields. The nested address and owner arrays contribute only their first element.
     */
    private SaloonBean setSaloonBean(JSONObject object) {
        SaloonBean bean = new SaloonBean();
        bean.setSaloonId(MobileUtils.getJSONString(object, "saloonId"));
        bean.setSaloonName(MobileUtils.getJSONString(object, "saloonName"));
        bean.setMobileNumber(MobileUtils.getJSONString(object, "mobileNumber"));
        bean.setBranchId(MobileUtils.getJSONString(object, "branchId"));
        bean.setEmailId(MobileUtils.getJSONString(object, "emailId"));
        bean.setSaloonType(MobileUtils.getJSONString(object, "saloonType"));
        bean.setAvgRating(MobileUtils.getJSONDouble(object, "averageRating"));
        bean.setDescription(MobileUtils.getJSONString(object, "description"));
        bean.setHomeService(MobileUtils.getJSONInt(object, "homeService"));
        bean.setValidFrom(MobileUtils.getJSONString(object, "validFrom"));
        bean.setValidTo(MobileUtils.getJSONString(object, "validTo"));
        bean.setSpnsoredValidFrom(MobileUtils.getJSONString(object, "sponsoredValdFrom"));
        bean.setSponsoredValidTo(MobileUtils.getJSONString(object, "sponsoredValidTo"));

        // The alternate numbers are set only when their array exists; otherwise the bean keeps
        // whatever value it already holds. Elements are stored as JSONArray.get returns them,
        // without conversion to strings.
        ArrayList altNumList = new ArrayList<>();
        JSONArray altNumArray = MobileUtils.getJSONArray(object, "alternateNumber");
        if (altNumArray != null) {
            for (int i = 0; i < altNumArray.length(); i++) {
                try {
                    altNumList.add(altNumArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.setAlternateNumList(altNumList);
        }
        // specialFor and brands are read as text. Square brackets are stripped and each double
        // quote becomes a space, so the text ["A","B"] turns into " A , B " with spaces kept
        // around the names.
        bean.setSpecialFor(MobileUtils.getJSONString(object, "specialFor").replace("[", "").replace("]", "").replace("\"", " "));
        bean.setBrands(MobileUtils.getJSONString(object, "brands").replace("[", "").replace("]", "").replace("\"", " "));

        JSONArray addrArray = MobileUtils.getJSONArray(object, "address");
        // Only the first address entry is read, and any further addresses in the array are
        // ignored.
        JSONObject addr = MobileUtils.getJSONObject(addrArray, 0);
        bean.setHno(MobileUtils.getJSONString(addr, "hno"));
        bean.setCity(MobileUtils.getJSONString(addr, "city"));
        bean.setLocality(MobileUtils.getJSONString(addr, "locality"));
        bean.setState(MobileUtils.getJSONString(addr, "state"));
        bean.setCountry(MobileUtils.getJSONString(addr, "country"));
        bean.setPincode(MobileUtils.getJSONString(addr, "pincode"));

        bean.setScheduleTiming(MobileUtils.jsonArrayToListMap(MobileUtils.getJSONArray(object, "scheduleTiming")));

        JSONArray ownerArray = MobileUtils.getJSONArray(object, "ownerInformation");
        JSONObject owner = MobileUtils.getJSONObject(ownerArray, 0);
        bean.setOwnerName(MobileUtils.getJSONString(owner, "ownerName"));
        bean.setOwnerNumber(MobileUtils.getJSONString(owner, "ownerNumber"));
        bean.setOwnerEmail(MobileUtils.getJSONString(owner, "ownerEmail"));

        bean.setServices(MobileUtils.jsonArrayToListMap(MobileUtils.getJSONArray(object, "services")));

        bean.setRateCardUrl(MobileUtils.jsonArrayToList(MobileUtils.getJSONArray(object, "rateCardUrl")));
        bean.setSalonTopPhotosUrl(MobileUtils.jsonArrayToList(MobileUtils.getJSONArray(object, "salonTopPhotosUrl")));

        bean.setLogoUrl(MobileUtils.getJSONString(object, "logoUrl"));
        bean.setFrontPageUrl(MobileUtils.getJSONString(object, "frontPageUrl"));

        // Location keeps the first two entries of the location array in order. With fewer than two
        // entries, the JSONException is printed and the list keeps only what was read before it,
        // so a one-element array yields a one-element list.
        JSONArray locArr = MobileUtils.getJSONArray(object, "location");
        ArrayList list = new ArrayList<>();
        try {
            list.add(locArr.get(0));
            list.add(locArr.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bean.setLocation(list);

        JSONArray bookDatesArr = MobileUtils.getJSONArray(object, "");
        // The booking date window follows the same first-two-entries rule. The list stays empty
        // when no array is returned, and it is set on the bean in every case.
        ArrayList dateList = new ArrayList<>();
        if (bookDatesArr != null) {
            try {
                dateList.add(bookDatesArr.get(0));
                dateList.add(bookDatesArr.get(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bean.setBookingDateAllowed(dateList);

        return bean;
    }

    /**
     * Turns a DATA array of reviews into ReviewBean objects through setReviewBean. As with the
     * other list parsers, a missing DATA array still gives an empty list on the success path.
     */
    public void reviewListParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, context)) {
            ArrayList<ReviewBean> reviewBeanArrayList = new ArrayList<>();
            JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(data, i);
                    ReviewBean reviewBean = setReviewBean(object);
                    reviewBeanArrayList.add(reviewBean);
                }
            }
            responseCallback.onSuccessReceive(reviewBeanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Maps one review object onto a ReviewBean. The comment list is always set, and it is empty
     * when listOfComment is missing.
     */
    private ReviewBean setReviewBean(JSONObject object) {
        ReviewBean reviewBean = new ReviewBean();
        reviewBean.setSalonId(MobileUtils.getJSONString(object, "saloonId"));
        reviewBean.setReviewId(MobileUtils.getJSONString(object, "reviewId"));
        reviewBean.setReviewDesc(MobileUtils.getJSONString(object, "review"));
        reviewBean.setRating(MobileUtils.getJSONInt(object, "rating"));
        reviewBean.setPostedById(MobileUtils.getJSONString(object, "postedBy"));
        reviewBean.setPostedByName(MobileUtils.getJSONString(object, "postedName"));
        reviewBean.setBookingId(MobileUtils.getJSONString(object, "bookingId"));
        reviewBean.setDateTime(MobileUtils.getJSONString(object, "dateAndTime"));

        ArrayList<Comment> commentsList = new ArrayList<>();
        JSONArray listOfComment = MobileUtils.getJSONArray(object, "listOfComment");

        if (listOfComment != null) {
            for (int i = 0; i < listOfComment.length(); i++) {
                try {
                    Comment comment = new Comment();
                    // Each comment element wraps its fields in an inner object under the key "0".
                    // The strict getJSONObject and getString calls throw when any piece is absent,
                    // and the catch then skips that one comment while the remaining comments still
                    // load.
                    JSONObject jsonObject1 = listOfComment.getJSONObject(i).getJSONObject("0");
                    comment.setCommentDesc(jsonObject1.getString("commentDesc"));
                    comment.setDateandTime(jsonObject1.getString("dateAndTime"));
                    comment.setName(jsonObject1.getString("name"));
                    comment.setCommentDesc(MobileUtils.getJSONString(jsonObject1, "commentDesc"));
                    commentsList.add(comment);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        reviewBean.setCommentsList(commentsList);
        return reviewBean;
    }

    /**
     * Each image bean is built from its url and takes its id from the activityId field. The like
     * and comment arrays are passed through jsonArrayToListMap as they are.
     */
    public void imageListParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, context)) {
            ArrayList<ImageBean> imageBeanArrayList = new ArrayList<>();
            JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(data, i);
                    ImageBean bean = new ImageBean(MobileUtils.getJSONString(object, "url"));
                    bean.setImageId(MobileUtils.getJSONString(object, "activityId"));
                    bean.setImageType(MobileUtils.getJSONString(object, "imageType"));
                    bean.setSaloonId(MobileUtils.getJSONString(object, "saloonId"));
                    bean.setListOfLikes(MobileUtils.jsonArrayToListMap(MobileUtils.getJSONArray(object, "listOfLike")));
                    bean.setListOfComments(MobileUtils.jsonArrayToListMap(MobileUtils.getJSONArray(object, "listOfComment")));
                    imageBeanArrayList.add(bean);
                }
            }
            responseCallback.onSuccessReceive(imageBeanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Banner fields map one to one, except that the coupon code comes from the couponId field;
     * bannerType is read as an int.
     */
    public void bannerListParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, context)) {
            ArrayList<BannerBean> beanArrayList = new ArrayList<>();
            JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(data, i);
                    BannerBean bean = new BannerBean();

                    bean.setBannerId(MobileUtils.getJSONString(object, "bannerId"));
                    bean.setBannerUrl(MobileUtils.getJSONString(object, "bannerUrl"));
                    bean.setBannerText(MobileUtils.getJSONString(object, "bannerText"));
                    bean.setBannerType(MobileUtils.getJSONInt(object, "bannerType"));
                    bean.setBannerCouponCode(MobileUtils.getJSONString(object, "couponId"));
                    bean.setSalonId(MobileUtils.getJSONString(object, "saloonId"));

                    beanArrayList.add(bean);
                }
            }
            responseCallback.onSuccessReceive(beanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Reads plain deals from a DATA array after the result check. Each deal is a DealsBean with
     * deal type 1 and a full nested service list, unlike coupons, whose services arrive as
     * parallel id and name arrays.
     */
    public void dealsListParsing(Context mContext, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, mContext)) {
            ArrayList<DealsBean> beanArrayList = new ArrayList<>();
            JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(data, i);
                    DealsBean bean = new DealsBean();

                    bean.setDealCode(MobileUtils.getJSONString(object, "dealCode"));
                    bean.setMinOrderAmount(MobileUtils.getJSONInt(object, "minOrderAmount"));
                    bean.setMaxDiscountAmount(MobileUtils.getJSONInt(object, "maxOrderAmount"));
                    bean.setDiscountType(MobileUtils.getJSONString(object, "discountType"));
                    bean.setDiscountAmount(MobileUtils.getJSONInt(object, "discountAmount"));
                    bean.setSalonId(MobileUtils.getJSONString(object, "saloonId"));
                    bean.setSalonName(MobileUtils.getJSONString(object, "saloonName"));
                    bean.setDealType(1);
                    bean.setValidFrom(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validFrom"))));
                    bean.setValidTo(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validTo"))));


                    ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                    JSONArray servArray = MobileUtils.getJSONArray(object, "services");
                    // serviceStr gains ", " plus each item name, so two items A and B give ", A,
                    // B". replaceFirst then removes only the first comma, leaving " A, B" with a
                    // leading space. With no services the string stays empty.
                    String serviceStr = "";
                    if (servArray != null) {
                        for (int j = 0; j < servArray.length(); j++) {
                            JSONObject obj = MobileUtils.getJSONObject(servArray, j);
                            ServiceBean servBean = new ServiceBean();
                            String category = MobileUtils.getJSONString(obj, "category");
                            String subCategory = MobileUtils.getJSONString(obj, "subCategory");
                            servBean.setCategory(category);
                            servBean.setSubCategory(subCategory);
                            String itemName = MobileUtils.getJSONString(obj, "itemName");
                            serviceStr += ", " + itemName;
                            servBean.setItem(itemName);
                            servBean.setItemId(MobileUtils.getJSONString(obj, "itemId"));
                            servBean.setGender(MobileUtils.getJSONString(obj, "gender"));
                            servBean.setOfflinePrice(MobileUtils.getJSONDouble(obj, "offlinePrice"));
                            servBean.setOnlinePrice(MobileUtils.getJSONDouble(obj, "onlinePrice"));
                            serviceBeanArrayList.add(servBean);
                        }
                    }

                    bean.setServiceStr(serviceStr.replaceFirst(",", ""));
                    bean.setServiceBeanArrayList(serviceBeanArrayList);
                    beanArrayList.add(bean);
                }
            }
            responseCallback.onSuccessReceive(beanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Reads offers and their charged amounts without a MobileUtils.getResult check. Unlike
     * serviceListParsing, the rate settings come from the first element of a rate array, and
     * rateVariable is a double.
     */
    public void offerListParsing(Context context, JSONObject respObject, final ResponseCallback responseCallback ) {

        //rate parsing
        JSONArray rateArray = MobileUtils.getJSONArray(respObject,"rate");
        JSONObject rateObject = MobileUtils.getJSONObject(rateArray,0);
        double rateVariable = MobileUtils.getJSONDouble(rateObject,"evsatraRate");
        String rateType = MobileUtils.getJSONString(rateObject,"type");
        ArrayList<OfferBean> offerBeansArrayList = new ArrayList<>();
        JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = MobileUtils.getJSONObject(data, i);
                OfferBean offerBean = new OfferBean();
                offerBean.setSaloonId(MobileUtils.getJSONString(jsonObject, "saloonId"));
                offerBean.setSaloonName(MobileUtils.getJSONString(jsonObject, "salonName"));
                offerBean.setDescription(MobileUtils.getJSONString(jsonObject, "description"));
                offerBean.setOfflinePrice(MobileUtils.getJSONDouble(jsonObject, "offlinePrice"));
                offerBean.setOnlinePrice(MobileUtils.getJSONDouble(jsonObject, "onlinePrice"));
                double offlinePrice = MobileUtils.getJSONDouble(jsonObject, "offlinePrice");
                double onlinePrice = MobileUtils.getJSONDouble(jsonObject, "onlinePrice");
                offerBean.setGender(MobileUtils.getJSONString(jsonObject, "gender"));
                offerBean.setOfferId(MobileUtils.getJSONString(jsonObject, "offerId"));
                // This is the same Percent rule as the rate card. rateVariable is already a
                // double, so a plain /100 stays in floating point. Example: offline 300, online
                // 200 and rate 25 give 300 - 25 = 275.
                if(rateType.equalsIgnoreCase("Percent")){
                    double diff = offlinePrice - onlinePrice;
                    double chargedAmount = offlinePrice-(diff*(rateVariable/100));
                    offerBean.setChargedAmount(chargedAmount);
                }else if(rateType.equalsIgnoreCase("Amount")){
                    double diff = offlinePrice - onlinePrice;
                    if(diff<rateVariable){
                        offerBean.setChargedAmount(offlinePrice-diff);
                    }else{
                        double chargedAmount = offlinePrice-rateVariable;
                        offerBean.setChargedAmount(chargedAmount);

                    }

                }else{
                    offerBean.setChargedAmount(offlinePrice);
                }
                offerBeansArrayList.add(offerBean);
            }
        }
        responseCallback.onSuccessReceive(offerBeansArrayList);
        if (data == null) responseCallback.onErrorReceive("Error");
    }

    /**
     * DATA is an array of salon entries, each holding its own packages array. The salon id and
     * name come from the outer entry and are copied onto every package bean inside it, so all
     * salons flatten into one list.
     */
    public void packageListParsing(Context mContext, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, mContext)) {
            ArrayList<PackageBean> beanArrayList = new ArrayList<>();
            JSONArray data = MobileUtils.getJSONArray(respObject, "DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObject = MobileUtils.getJSONObject(data, i);
                    JSONArray packagesArray = MobileUtils.getJSONArray(dataObject, "packages");
                    if (packagesArray != null) {
                        for (int j = 0; j < packagesArray.length(); j++) {
                            JSONObject object = MobileUtils.getJSONObject(packagesArray, j);
                            PackageBean bean = new PackageBean();
                            bean.setPackageId(MobileUtils.getJSONString(object, "packageId"));
                            bean.setPackageName(MobileUtils.getJSONString(object, "packageName"));
                            bean.setGender(MobileUtils.getJSONString(object, "gender"));
                            // Prices are read as ints here, and the charged amount is simply the
                            // online total; this parser applies no rate.
                            bean.setOfflineAmt(MobileUtils.getJSONInt(object, "totalOfflinePrice"));
                            bean.setPrevAmt(MobileUtils.getJSONInt(object, "previousPrice"));
                            bean.setOnlineAmt(MobileUtils.getJSONInt(object, "totalOnlinePrice"));
                            bean.setChargedAmt(MobileUtils.getJSONInt(object, "totalOnlinePrice"));
                            bean.setServicesStr(MobileUtils.getJSONString(object, "itemName").replace("[", "").replace("]", ""));
                            bean.setSalonId(MobileUtils.getJSONString(dataObject, "saloonId"));
                            bean.setSalonName(MobileUtils.getJSONString(dataObject, "saloonName"));
                            JSONArray itemName = MobileUtils.getJSONArray(object, "itemName");
                            JSONArray itemId = MobileUtils.getJSONArray(object, "itemId");
                            ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                            // Services are paired by index from itemName and itemId. A failed read
                            // prints the trace, but the bean is still added, possibly without an
                            // id or name. The service list is attached only when itemName exists.
                            if (itemName != null) {
                                for (int m = 0; m < itemName.length(); m++) {
                                    ServiceBean serviceBean = new ServiceBean();
                                    String name;
                                    String id;
                                    try {
                                        name = itemName.getString(m);
                                        id = itemId.getString(m);
                                        serviceBean.setItemId(id);
                                        serviceBean.setItem(name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    serviceBeanArrayList.add(serviceBean);
                                }
                                bean.setServices(serviceBeanArrayList);
                            }
                            beanArrayList.add(bean);
                        }
                    }
                }
            }
            responseCallback.onSuccessReceive(beanArrayList);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Parses one DATA object that holds both a deals array and a coupons array, after the result
     * check. Both lists are delivered together through onSuccessReceiveObjects rather than
     * onSuccessReceive.
     */
    public void couponDealsListParsing(Context mContext, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, mContext)) {
            ArrayList<DealsBean> dealsBeanArrayList = new ArrayList<>();
            ArrayList<DealsBean> couponsBeanArrayList = new ArrayList<>();
            JSONObject data = MobileUtils.getJSONObject(respObject, "DATA");
            JSONArray dealsArray = MobileUtils.getJSONArray(data, "deals");
            if (dealsArray != null) {
                for (int i = 0; i < dealsArray.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(dealsArray, i);
                    DealsBean bean = new DealsBean();

                    // Here the bean's deal code holds the server's dealId, and its deal name holds
                    // the dealCode field.
                    bean.setDealCode(MobileUtils.getJSONString(object, "dealId"));
                    bean.setDealName(MobileUtils.getJSONString(object, "dealCode"));

                    bean.setMinOrderAmount(MobileUtils.getJSONInt(object, "minOrderAmount"));
                    bean.setDiscountType(MobileUtils.getJSONString(object, "discountType"));
                    bean.setDiscountAmount(MobileUtils.getJSONInt(object, "discountAmount"));
                    bean.setMaxDiscountAmount(MobileUtils.getJSONInt(object, "maxOrderAmount"));

                    bean.setDealType(1);
                    bean.setSalonId(MobileUtils.getJSONString(object, "salonId"));
                    bean.setSalonName(MobileUtils.getJSONString(object, "salonName"));
                    bean.setValidTo(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validTo"))));
                    bean.setValidFrom(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validFrom"))));

                    ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                    JSONArray servArray = MobileUtils.getJSONArray(object, "services");
                    if (servArray != null) {
                        for (int j = 0; j < servArray.length(); j++) {
                            JSONObject obj = MobileUtils.getJSONObject(servArray, j);
                            ServiceBean servBean = new ServiceBean();
                            String category = MobileUtils.getJSONString(obj, "category");
                            String subCategory = MobileUtils.getJSONString(obj, "subCategory");
                            servBean.setCategory(category);
                            servBean.setSubCategory(subCategory);
                            servBean.setItem(MobileUtils.getJSONString(obj, "itemName"));
                            servBean.setItemId(MobileUtils.getJSONString(obj, "itemId"));
                            servBean.setGender(MobileUtils.getJSONString(obj, "gender"));
                            servBean.setOfflinePrice(MobileUtils.getJSONDouble(obj, "offlinePrice"));
                            servBean.setOnlinePrice(MobileUtils.getJSONDouble(obj, "onlinePrice"));
                            serviceBeanArrayList.add(servBean);
                        }
                    }
                    bean.setServiceBeanArrayList(serviceBeanArrayList);
                    dealsBeanArrayList.add(bean);
                }
            }
            JSONArray couponsArray = MobileUtils.getJSONArray(data, "coupons");
            if (couponsArray != null) {
                for (int i = 0; i < couponsArray.length(); i++) {
                    JSONObject object = MobileUtils.getJSONObject(couponsArray, i);
                    DealsBean bean = new DealsBean();
                    bean.setDealCode(MobileUtils.getJSONString(object, "couponCode"));
                    bean.setDealName(MobileUtils.getJSONString(object, "couponName"));
                    bean.setDiscountType(MobileUtils.getJSONString(object, "discountType"));
                    bean.setDiscountAmount(MobileUtils.getJSONInt(object, "discountAmount"));
                    bean.setMinOrderAmount(MobileUtils.getJSONInt(object, "minOrderAmount"));
                    bean.setCouponDescription(MobileUtils.getJSONString(object, "couponDescription"));
                    bean.setDealType(2);
                    bean.setMaxDiscountAmount(MobileUtils.getJSONInt(object, "maxOrderAmount"));
                    bean.setValidTo(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validTo"))));
                    bean.setValidFrom(String.valueOf(MobileUtils.getDate(MobileUtils.getJSONString(object, "validFrom"))));
                    // This coupon mapping reads the salon id from saloonId, and it is the only
                    // coupon mapping in this class that reads usageCount.
                    bean.setSalonId(MobileUtils.getJSONString(object, "saloonId"));
                    bean.setSalonName(MobileUtils.getJSONString(object, "salonName"));
                    bean.setUsageCount(MobileUtils.getJSONInt(object, "usageCount"));

                    JSONArray cbArray = MobileUtils.getJSONArray(object, "cashback");
                    JSONObject cbObj = MobileUtils.getJSONObject(cbArray, 0);


                    bean.setCashbackType(MobileUtils.getJSONString(cbObj, "couponType"));
                    bean.setMaxCashBack(MobileUtils.getJSONInt(cbObj, "maxCashBack"));
                    bean.setCashBackDiscountAmount(MobileUtils.getJSONInt(cbObj, "discount"));
                    ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                    JSONArray servArray = MobileUtils.getJSONArray(object, "itemId");
                    JSONArray servNameArray = MobileUtils.getJSONArray(object, "itemName");
                    if (servArray != null) {
                        for (int j = 0; j < servArray.length(); j++) {
                            ServiceBean servBean = new ServiceBean();
                            try {
                                servBean.setItem(String.valueOf(servNameArray.get(j)));
                                servBean.setItemId(String.valueOf(servArray.get(j)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            serviceBeanArrayList.add(servBean);
                        }
                    }
                    bean.setServiceBeanArrayList(serviceBeanArrayList);
                    couponsBeanArrayList.add(bean);
                }
            }
            // The array order is what the receiver depends on: index 0 is the deals list and index
            // 1 the coupons list, and either may be empty.
            Object[] objects = new Object[2];
            objects[0] = dealsBeanArrayList;
            objects[1] = couponsBeanArrayList;
            responseCallback.onSuccessReceiveObjects(objects);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Builds one UserBean. myCash and the referral code sit at the top level under CASH and
     * REFER_CODE, outside DATA, so they are read even when DATA is absent. The bean reaches the
     * success callback in either case.
     */
    public void userBeanParsing(Context mContext, JSONObject respObject, ResponseCallback responseCallback) {
        if (MobileUtils.getResult(respObject, mContext)) {
            UserBean bean = new UserBean();
            JSONObject cashObject = MobileUtils.getJSONObject(respObject, "CASH");
            bean.setMyCash(MobileUtils.getJSONInt(cashObject, "myCash"));
            bean.setReferCode(MobileUtils.getJSONString(respObject, "REFER_CODE"));
            JSONObject data = MobileUtils.getJSONObject(respObject, "DATA");
            if (data != null) {
                bean.setUserId(MobileUtils.getJSONString(data, "customerId"));
                bean.setUserName(MobileUtils.getJSONString(data, "name"));
                bean.setUserNumber(MobileUtils.getJSONString(data, "mobileNumber"));
                bean.setUserGender(MobileUtils.getJSONString(data, "gender"));
                bean.setUserEmail(MobileUtils.getJSONString(data, "emailId"));
                bean.setUserImageUrl(MobileUtils.getJSONString(data, "url"));
            }
            responseCallback.onSuccessReceive(bean);
        } else {
            responseCallback.onErrorReceive("Some Error");
        }
    }

    /**
     * Parses bookings without a MobileUtils.getResult check, mixing strict org.json getters with
     * MobileUtils readers. The MobileUtils readers are called outside any try elsewhere in this
     * class, so they throw no JSONException. Only the strict getString, getDouble, getInt and
     * getJSONArray calls, which throw on a missing or mistyped key, decide whether the method
     * reports an error.
     */
    public void bookingBeanParsing(Context context, JSONObject respObject, ResponseCallback responseCallback) {


        ArrayList<BookingBean> bookingbeanArrayList = new ArrayList<>();

        // A single JSONException anywhere ends the whole loop and reports an error alone; the
        // bookings parsed before that point are not passed on, and the ones after it are never read.
        try {
            // A response without a DATA array goes straight to the catch and reports an error. The
            // getResult-gated list parsers would produce an empty list in that case instead.
            JSONArray data = respObject.getJSONArray("DATA");


            for (int i = 0; i < data.length(); i++) {
                BookingBean bookingBean = new BookingBean();
                JSONObject jsonObject = (JSONObject) data.get(i);

                // bookingCode and customerName use the lenient MobileUtils reader, so a booking
                // without them still parses; the neighbouring fields are mandatory.
                String bookingCode = MobileUtils.getJSONString(jsonObject, "bookingCode");
                bookingBean.setBookingCode(bookingCode);
                String bookingId = jsonObject.getString("bookingId");
                bookingBean.setBookingId(bookingId);
                String saloonId = jsonObject.getString("saloonId");
                bookingBean.setSaloonId(saloonId);
                String saloonName = jsonObject.getString("saloonName");
                bookingBean.setSaloonName(saloonName);
                String saloonAddress = jsonObject.getString("saloonAddress");
                bookingBean.setSaloonAddress(saloonAddress);
                String customerId = jsonObject.getString("customerId");
                String customerName = MobileUtils.getJSONString(jsonObject, "customerName");
                bookingBean.setCustomerId(customerId);
                bookingBean.setCustomerName(customerName);
                double taxAmount = jsonObject.getDouble("taxAmount");
                bookingBean.setTaxAmount(taxAmount);
                // discountedAmount and myCashUsed are optional in the same way, while taxAmount
                // above is mandatory.
                double discountedAmount = MobileUtils.getJSONDouble(jsonObject, "discountedAmount");
                bookingBean.setDiscountedAmount(discountedAmount);
                double myCashUsed = MobileUtils.getJSONDouble(jsonObject, "myCashUsed");
                bookingBean.setMyCashUsed(myCashUsed);
                String bookingStatus = jsonObject.getString("bookingStatus");
                bookingBean.setBookingStatus(bookingStatus);
                String bookingDateAndTime = jsonObject.getString("bookingDateAndTime");
                bookingBean.setBookingDateAndTime(bookingDateAndTime);
                String loginId = jsonObject.getString("loginId");
                bookingBean.setLoginId(loginId);
                double totalOnlinePrice = jsonObject.getDouble("totalOnlinePrice");
                bookingBean.setTotalOnlinePrice(totalOnlinePrice);
                double totalOfflinePrice = jsonObject.getDouble("totalOfflinePrice");
                bookingBean.setTotalOfflinePrice(totalOfflinePrice);
                double totalAmountToPay = jsonObject.getDouble("totalAmountToPay");
                bookingBean.setTotalAmountToPay(totalAmountToPay);
                String imageRefUrl = jsonObject.getString("imageRefUrl");
                bookingBean.setImageRefUrl(imageRefUrl);
                // Inside each booked service, every field is read strictly, including count and
                // chargedAmount, so one incomplete service turns the whole response into an error.
                JSONArray services = MobileUtils.getJSONArray(jsonObject, "services");
                ArrayList<ServiceBean> servicesList = new ArrayList<>();
                if (services != null) {
                    for (int k = 0; k < services.length(); k++) {
                        ServiceBean serviceBean = new ServiceBean();
                        JSONObject jsonObject1 = (JSONObject) services.get(k);
                        String itemName = jsonObject1.getString("itemName");
                        serviceBean.setItem(itemName);
                        String itemId = jsonObject1.getString("itemId");
                        serviceBean.setItemId(itemId);
                        String category = jsonObject1.getString("category");
                        serviceBean.setCategory(category);
                        String subCategory = jsonObject1.getString("subCategory");
                        serviceBean.setSubCategory(subCategory);
                        int count = jsonObject1.getInt("count");
                        serviceBean.setCount(count);
                        String gender = jsonObject1.getString("gender");
                        serviceBean.setGender(gender);
                        double offlinePrice = jsonObject1.getDouble("offlinePrice");
                        serviceBean.setOfflinePrice(offlinePrice);
                        double onlinePrice = jsonObject1.getDouble("onlinePrice");
                        serviceBean.setOnlinePrice(onlinePrice);
                        double chargedAmount = jsonObject1.getDouble("chargedAmount");
                        serviceBean.setChargedAmount(chargedAmount);
                        servicesList.add(serviceBean);
                        jsonObject1.getString("chargedAmount");

                    }
                }
                // Package entries, by contrast, use lenient reads for their own fields; only the
                // paired itemName and itemId reads below are strict.
                JSONArray packages = MobileUtils.getJSONArray(jsonObject, "packages");

                ArrayList<PackageBean> packageBeanArrayList = new ArrayList<>();
                if (packages != null) {
                    for (int j = 0; j < packages.length(); j++) {
                        PackageBean packageBean = new PackageBean();
                        JSONObject jsonObject1 = (JSONObject) packages.get(j);
                        int count = MobileUtils.getJSONInt(jsonObject1, "count");
                        packageBean.setCount(count);
                        String packageName = MobileUtils.getJSONString(jsonObject1, "packageName");
                        packageBean.setPackageName(packageName);
                        String packageId = MobileUtils.getJSONString(jsonObject1, "packageId");
                        packageBean.setPackageId(packageId);
                        String gender = MobileUtils.getJSONString(jsonObject1, "gender");
                        packageBean.setGender(gender);
                        double totalOnlinePrice1 = MobileUtils.getJSONDouble(jsonObject1, "totalOnlinePrice");
                        packageBean.setOnlineAmt(totalOnlinePrice1);
                        double totalOfflinePrice1 = MobileUtils.getJSONDouble(jsonObject1, "totalOfflinePrice");
                        packageBean.setOfflineAmt(totalOfflinePrice1);
                        double chargedAmount = MobileUtils.getJSONDouble(jsonObject1, "chargedAmount");
                        packageBean.setChargedAmt(chargedAmount);
                        double previousPrice = MobileUtils.getJSONDouble(jsonObject1, "previousPrice");
                        packageBean.setPrevAmt(previousPrice);
                        JSONArray itemName = MobileUtils.getJSONArray(jsonObject1, "itemName");
                        JSONArray itemId = MobileUtils.getJSONArray(jsonObject1, "itemId");
                        ArrayList<ServiceBean> serviceBeanArrayList = new ArrayList<>();
                        if (itemName != null) {
                            // Names and ids are paired by index. If itemId is shorter than
                            // itemName, getString throws and the whole parse ends in the catch.
                            for (int m = 0; m < itemName.length(); m++) {
                                ServiceBean serviceBean = new ServiceBean();
                                String name;
                                String id;
                                name = itemName.getString(m);
                                id = itemId.getString(m);
                                serviceBean.setItemId(id);
                                serviceBean.setItem(name);
                                serviceBeanArrayList.add(serviceBean);
                            }
                            packageBean.setServices(serviceBeanArrayList);
                        }
                        packageBeanArrayList.add(packageBean);
                    }
                }
                // Services and packages are attached after both loops. Each list may be empty but
                // is never null.
                bookingBean.setServices(servicesList);
                bookingBean.setPackageBeanArrayList(packageBeanArrayList);
                bookingbeanArrayList.add(bookingBean);
            }
        } catch (JSONException e) {
            responseCallback.onErrorReceive("error");
            e.printStackTrace();
            return;
        }
        // Reached only when every booking parsed, so the callback receives the full list in
        // response order.
        responseCallback.onSuccessReceive(bookingbeanArrayList);
    }
}
