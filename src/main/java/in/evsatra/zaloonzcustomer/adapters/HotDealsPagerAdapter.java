/*
 * Feeds a ViewPager of promotional banners. instantiateItem inflates one page per BannerBean,
 * loads its image with Picasso, and sets the button caption and click action from the banner's
 * numeric type. A type 5 tap opens the salon list screen directly. Other taps go through one of
 * three helpers: a salon lookup that opens the salon detail screen, a coupon lookup that shows the
 * first returned deal in a custom dialog, and a profile fetch that opens the profile screen. Each
 * helper queues a Volley request on the AppController queue and acts in its response listener
 * after CommonParser has handled the JSON.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.BannerBean;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.bean.UserBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.customViews.CustomDialogClass;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;
import in.evsatra.zaloonzcustomer.saloon.SaloonListActivity;
import in.evsatra.zaloonzcustomer.user.ProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HotDealsPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<BannerBean> dealsBannerList;
    /**
     * Read by getProfile for the logged-in customer id and mobile number, and written back with
     * the fetched name and cash balance.
     */
    private SharedPrefManager prefManager;
    /**
     * Built once in the constructor and reused by every getProfile call, whereas the coupon and
     * salon lookups each create a fresh local dialog.
     */
    private ProgressDialog pDialog;

    public HotDealsPagerAdapter(Context context, ArrayList dealsBannerList) {
        this.mContext = context;
        // Kept by reference, not copied, so later edits to the caller's list reach the pager once
        // it is told to refresh.
        this.dealsBannerList = dealsBannerList;
        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(context);
    }

    @Override
    public int getCount() {
        // One page per banner; an empty list gives a pager with no pages.
        return dealsBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so plain identity is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View itemView = mLayoutInflater.inflate(R.layout.hot_deals_pager, container, false);
        // Position runs from 0 to getCount() - 1, so it indexes the banner list directly.
        final BannerBean bannerBean = dealsBannerList.get(position);
        final ImageView bgIV = (ImageView) itemView.findViewById(R.id.bg_iv);
        final TextView bannerText = (TextView) itemView.findViewById(R.id.desc);

        // The banner path is appended to the image base unchanged, so any separating slash must
        // already be in the bean's value; failed or pending loads show the no-image drawable.
        Picasso.with(mContext).load("http://salon-api.example/Images" + bannerBean.getBannerUrl()).fit().placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available).into(bgIV);
        // The pager does not attach pages itself, so the view must be added here; destroyItem
        // removes it again.
        container.addView(itemView);
        TextView viewBtn=(TextView) itemView.findViewById(R.id.btn);
        // The type picks the caption. Types 2 and 6 also reveal the description with a fixed
        // message. A type outside 1 to 7 keeps the layout's default caption and description
        // visibility.
        if (bannerBean.getBannerType() == 1) {
            viewBtn.setText(" View Details ");
        }else if (bannerBean.getBannerType() == 6) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText("Invite Your Friends and Enjoy Services Of Salons");
            viewBtn.setText(" Refer Now ");
        }else if (bannerBean.getBannerType() == 5) {
            viewBtn.setText(" Book Now ");
        }
        else if (bannerBean.getBannerType() == 3) {
            viewBtn.setText(" Get Deal ");
        }
        else if (bannerBean.getBannerType() == 4) {
            viewBtn.setText(" Get Package ");
        }
        else if (bannerBean.getBannerType() == 2) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText("Now Get Discount On Your First Booking");
            viewBtn.setText(" Avail Now ");
        }
        else if (bannerBean.getBannerType() == 7) {
            viewBtn.setText(" Avail Now ");
        }


        // The listener closes over this page's bannerBean, so each page acts on its own banner.
        // Type 1 looks up its salon, 6 opens the profile on fragment type 2, 5 opens the salon
        // list with an endpoint in the url extra, and 2 fetches the banner's coupon.
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bannerBean.getBannerType()==1){
                    fetchSaloonFromId(bannerBean);
                }
                else if (bannerBean.getBannerType() == 6) {
                    getProfile(true, 2);
                }
                else if (bannerBean.getBannerType() == 5) {
                    Intent intent = new Intent(mContext, SaloonListActivity.class);
                    intent.putExtra("url", "https://salon-api.example:8081/customer/validBookingFeature");
                    mContext.startActivity(intent);
                } else if (bannerBean.getBannerType()==3 || bannerBean.getBannerType()==4){

                } else if (bannerBean.getBannerType()==2){
                    getCouponDetails(bannerBean);
                }  else if (bannerBean.getBannerType()==7){

                }
            }
        });

        return itemView;
    }

    /**
     * Requests the coupon named on the banner. When the parser returns at least one deal, the
     * first deal's code, amount and discount type are shown in a CustomDialogClass. A null or
     * empty coupon code skips the request, so no progress dialog appears.
     */
    private void getCouponDetails(BannerBean bean) {
        String bannerCouponCode = bean.getBannerCouponCode();

        if (!TextUtils.isEmpty(bannerCouponCode)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("couponCode", bannerCouponCode);

            final CommonUtility utility = new CommonUtility(mContext);
            // Cancelable, so the user can dismiss the wait before the server answers.
            final ProgressDialog pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(true);
            pDialog.setMessage("Please Wait..");
            utility.showpDialog(pDialog);

            String url = "https://salon-api.example:8081/getCoupon";
            Response.Listener<JSONObject> responselistener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    new CommonParser().firstOrderCouponParsing(mContext, response, new ResponseCallback() {
                        @Override
                        public void onSuccessReceive(Object object) {
                            ArrayList<DealsBean> dealsBeanList = (ArrayList) object;
                            // An empty result shows nothing, and only the first deal is used even
                            // if several come back.
                            if (dealsBeanList.size() != 0) {
                                String couponCode = dealsBeanList.get(0).getDealCode();
                                String discountType = dealsBeanList.get(0).getDiscountType();
                                int discountAmount = dealsBeanList.get(0).getDiscountAmount();
                                CustomDialogClass customDialogClass = new CustomDialogClass(mContext);
                                customDialogClass.showDialog(mContext, couponCode, discountAmount, discountType);
                            }
                        }

                        @Override
                        public void onSuccessReceiveObjects(Object[] objects) {

                        }

                        @Override
                        public void onErrorReceive(String error) {

                        }
                    });
                    // Hidden after the parser call on every response, whether or not the parser
                    // reported success.
                    utility.hidepDialog(pDialog);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only dismisses the progress dialog; the user sees no
                    // message.
                    utility.hidepDialog(pDialog);
                }
            };
            // POST request carrying the couponCode parameter; the null argument is passed through
            // to CustomRequest as given.
            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params, null, responselistener, errorListener);
            AppController.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    private void showDialog() {
    }

    /**
     * Looks up the banner's salon, with its id as the last path segment of the URL. A parsed
     * result opens SaloonDetailActivity with the SaloonBean as the saloon extra. Failures only
     * close the progress dialog.
     */
    private void fetchSaloonFromId(BannerBean bean) {
        final CommonUtility utility = new CommonUtility(mContext);
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);

        String url = "https://salon-api.example:8081/findSaloon/" + bean.getSalonId();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        Intent intent = new Intent(mContext, SaloonDetailActivity.class);
                        // setFlags replaces any flags already on the intent rather than adding to
                        // them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("saloon", (SaloonBean) object);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {

                    }

                    @Override
                    public void onErrorReceive(String error) {

                    }
                });
                utility.hidepDialog(pDialog);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utility.hidepDialog(pDialog);
            }
        };
        CustomRequest jsonRequest = new CustomRequest(url, null, null, responseListener, errorListener);
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the hot_deals_pager layout has a RelativeLayout root; any other root
        // would throw ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Fetches the logged-in customer's details and caches the name and cash balance in
     * preferences. When openProfile is true it also shows the shared progress dialog, opens
     * ProfileActivity on the given fragment type, and reports network errors. The only caller here
     * passes true and 2.
     */
    private void getProfile(final boolean openProfile, final int fragmentType) {
        final CommonUtility utility = new CommonUtility(mContext);
        // Without a stored customer id there is no one to look up, so the user is told to log in
        // and no request is sent.
        if (TextUtils.isEmpty(prefManager.getCustomerId())) {
            Toast.makeText(mContext, "please login first", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://salon-api.example:8081/viewCustomerDetails/" + prefManager.getCustomerId()
                    + "/" + prefManager.getMobileNo();

            // The dialog is shown only when the profile screen will be opened, but both listeners
            // hide it on every outcome.
            if (openProfile)
                utility.showDialog(pDialog);
            Response.Listener<JSONObject> respoLis = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    new CommonParser().userBeanParsing(mContext, response, new ResponseCallback() {
                        @Override
                        public void onSuccessReceive(Object object) {
                            if (object != null) {
                                UserBean userBean = (UserBean) object;
                                // The cached name and cash are refreshed even when openProfile is
                                // false, so the call also works as a silent preference sync.
                                prefManager.setCustomerName(userBean.getUserName());
                                prefManager.setMyCash(userBean.getMyCash());
                                if (openProfile) {
                                    Intent intent = new Intent(mContext, ProfileActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The UserBean and fragment type travel inside a nested Bundle
                                    // under the bundle extra, so the receiver has to read that
                                    // extra before these keys.
                                    bundle.putParcelable("userBean", userBean);
                                    bundle.putInt("fragmentType", fragmentType);
                                    intent.putExtra("bundle", bundle);
                                    // NO_HISTORY keeps the profile screen off the back stack once
                                    // the user leaves it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    mContext.startActivity(intent);
                                }

                            }

                        }

                        @Override
                        public void onSuccessReceiveObjects(Object[] objects) {

                        }

                        @Override
                        public void onErrorReceive(String error) {

                        }
                    });
                    utility.hideDialog(pDialog);
                }
            };
            Response.ErrorListener errLis = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error alerts appear only for the user-facing flow; a background refresh
                    // fails silently.
                    if (openProfile) {
                        MobileUtils.volleyErrorAlert(error, mContext);
                    }
                    utility.hideDialog(pDialog);
                }
            };

            CustomRequest jsonObjReq = new CustomRequest(url, null, null, respoLis, errLis);
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }

    }

}
