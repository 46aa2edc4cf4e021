/*
 * Lets the customer pick a deal or coupon for the salon being booked. It fetches the active deals
 * and coupons for the salon id stored in preferences and adds one card per entry, deals first and
 * then coupons. Tapping a card checks it against the cart in the booking activity's shared
 * database and, if it passes, asks the server to activate it for this user; only a card the server
 * accepts becomes the selection. Apply returns that bean as the "bean" extra with RESULT_OK.
 * Otherwise the activity finishes without a result, so the caller sees RESULT_CANCELED.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class CouponActivity extends AppCompatActivity {
    private EditText code;
    private LinearLayout offersLL;
    private TextView msg;
    private SharedPrefManager prefManager;
    /**
     * The highlighted card and its bean, both set only when the server accepts a coupon.
     * selDealBean is cleared on every card tap, so a failed check leaves nothing selected.
     */
    private CardView selTile;
    private DealsBean selDealBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        prefManager = new SharedPrefManager(this);
        offersLL = (LinearLayout) findViewById(R.id.offers_ll);
        code = (EditText) findViewById(R.id.code);
        msg = (TextView) findViewById(R.id.msg);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MobileUtils.setToolbar(this, (Toolbar) findViewById(R.id.app_bar), "Deal/Coupon");

        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selection no result is set, which returns RESULT_CANCELED.
                if(selDealBean!=null){
                    Intent i=new Intent();
                    i.putExtra("bean",selDealBean);
                    setResult(RESULT_OK,i);
                }
                finish();

            }
        });
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action triggers a lookup. Other actions return false
                // and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });
        getCouponDeal();
    }
    /**
     * Walks the cards and compares each one's name text, which holds the deal name, with the typed
     * code using an exact, case-sensitive match. Example: typing "summer10" does not match a card
     * named "SUMMER10". The first match is clicked, so it goes through the same check and server
     * call as a tap.
     */
    private void performSearch() {

        boolean isFound =false;
        int count=offersLL.getChildCount();

        for(int i=0;i<count;i++){
            View temp=offersLL.getChildAt(i);
            TextView couponame=(TextView) temp.findViewById(R.id.coupon_name);
            String coupon_name=couponame.getText().toString();

            if(coupon_name.equals(code.getText().toString())){
                isFound=true;
                msg.setVisibility(View.VISIBLE);
                // This message appears before the server verdict, so a matched card can still end
                // up marked "Coupon Not Applicable".
                msg.setText("coupon/deal available click apply button");
                msg.setTextColor(getResources().getColor(R.color.green));
                temp.performClick();
                break;
            }else{
                isFound=false;
            }
        }
        if(!isFound){
            msg.setVisibility(View.VISIBLE);
            msg.setText("sorry coupon/deal not available");
            msg.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Requests the salon's active offers with no progress dialog. The parser reports them through
     * onSuccessReceiveObjects as a two-element array, deals at index 0 and coupons at index 1. The
     * single-object success callback and the parser error callback do nothing, so no cards appear
     * in those cases.
     */
    private void getCouponDeal() {
        String url = "https://booking-api.example:8081/activeCouponsAndDeals/" + prefManager.getBookSalonId();
        CustomRequest jsonObjReq = new CustomRequest( url, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CommonParser().couponDealsListParsing(CouponActivity.this, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {

                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] object) {

                                ArrayList<DealsBean> deals = (ArrayList<DealsBean>) object[0];
                                ArrayList<DealsBean> coupons = (ArrayList<DealsBean>) object[1];
                                for (DealsBean bean : deals) {
                                    setCouponTile(bean);
                                }
                                for (DealsBean bean : coupons) {
                                    setCouponTile(bean);
                                }
                            }

                            @Override
                            public void onErrorReceive(String errorMsg) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, CouponActivity.this);
            }

        });
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        requestQueue.add(jsonObjReq);
    }

    private void setCouponTile(final DealsBean dealsBean) {
        final CardView cardView = (CardView) getLayoutInflater().inflate(R.layout.coupon_tile, offersLL, false);
        ((TextView) cardView.findViewById(R.id.coupon_name)).setText(dealsBean.getDealName());
        // The discount type is compared case-insensitively. A type other than "Percent" or
        // "Amount" leaves the discount text as inflated.
        if ("Percent".equalsIgnoreCase(dealsBean.getDiscountType())) {
            ((TextView) cardView.findViewById(R.id.off)).setText(dealsBean.getDiscountAmount() + "% Off");
        } else if ("Amount".equalsIgnoreCase(dealsBean.getDiscountType())) {
            ((TextView) cardView.findViewById(R.id.off)).setText("Rs." + dealsBean.getDiscountAmount() + "/- Off");

        }

        String validTill = dealsBean.getValidTo();
        // validTo must match this English pattern, which includes the time and zone. The reformat
        // keeps only the weekday, month, day and year and uses the default locale. On a parse
        // failure the trace is printed and the validity text stays as inflated.
        SimpleDateFormat fr = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = fr.parse(validTill);
            ((TextView) cardView.findViewById(R.id.validity)).setText("Valid Till " +
                    new SimpleDateFormat("E MMM dd yyyy").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        ((TextView) cardView.findViewById(R.id.min_order)).setText("Minimum Booking of Rs." + dealsBean.getMinOrderAmount());


        // Removes the previous highlight and message and drops the selection before checking, so
        // only a fresh server success selects this card.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selTile!=null){
                    selTile.setBackground(getResources().getDrawable(R.color.white));
                    ((TextView) selTile.findViewById(R.id.desc)).setText("");
                }
                selDealBean=null;
                checkValidity(dealsBean, cardView);
            }
        });

        offersLL.addView(cardView);
    }

    /**
     * A card applies if its minimum order is 0 or the cart's summed offline prices reach it. A
     * deal that lists services also needs at least one of their item ids in the cart, while an
     * empty or null list applies to any cart. Example: with a minimum of 500 and a sum of 450 the
     * card is rejected locally. With a sum of 600 and listed items A and B, a cart holding B
     * passes and goes to the server.
     */
    private void checkValidity(final DealsBean dealsBean, final CardView cardView) {
        boolean isApplicable = false;
        double sumOfPrice = BookingActivity.merchantDatabase.sumOfflinePrices();
        ArrayList<String> list = BookingActivity.merchantDatabase.fetchBucketItemIds();

        ArrayList<ServiceBean> listServBean = dealsBean.getServiceBeanArrayList();

        // The minimum is checked against the offline-price sum, not the charged total that the
        // booking fragment shows.
        if (dealsBean.getMinOrderAmount() == 0 || (sumOfPrice >= dealsBean.getMinOrderAmount())) {
            if (listServBean != null && listServBean.size() > 0) {
                for (ServiceBean temp : listServBean) {
                    int index = list.indexOf(temp.getItemId());
                    if (index > -1) {
                        isApplicable = true;
                        break;

                    }
                }
            } else {
                isApplicable = true;
            }
        }

        if (isApplicable) {
            HashMap<String, String> params = new HashMap<>();
            params.put("couponCode", dealsBean.getDealCode());
            params.put("userId", prefManager.getCustomerId());
            params.put("phoneNumber", prefManager.getMobileNo());
            // The server check sends the deal code, customer id and phone number.
            // MobileUtils.getResult decides whether the response counts as success.
            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://booking-api.example:8081/activeUserCoupon",
                    params, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    boolean isSuccess = MobileUtils.getResult(response, CouponActivity.this);
                    if (isSuccess) {

                        // Only a server-confirmed card is highlighted green and stored as the
                        // selection that Apply returns.
                        cardView.setBackground(getResources().getDrawable(R.color.green));
                        selTile=cardView;
                        selDealBean=dealsBean;
                    } else {
                        ((TextView) cardView.findViewById(R.id.desc)).setText("Coupon Not Applicable");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MobileUtils.volleyErrorAlert(error, CouponActivity.this);
                }
            }
            );
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
            requestQueue.add(jsonObjReq);
        } else {
            ((TextView) cardView.findViewById(R.id.desc)).setText("Coupon Not Applicable");

        }
    }
}
