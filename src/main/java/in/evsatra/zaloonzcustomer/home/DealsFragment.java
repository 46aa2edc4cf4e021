/*
 * Builds the deals tab of the home screen. Once the view is inflated, it queues four POST requests
 * tagged with the current location on the shared Volley queue: banners, deals, packages and
 * offers. Each response callback either hides its card when its list is empty or inflates one tile
 * per item into that card's container. The banner callback also starts a Timer that advances the
 * pager every 8 seconds through a main-thread Handler, and onDestroyView cancels it. A tile's
 * avail button calls one of three fetchSaloonFromId overloads, which load the salon by id behind a
 * progress dialog and then open the booking screen or the login screen, carrying the salon and the
 * chosen item in a bundle.
 */
package in.evsatra.zaloonzcustomer.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.Offers.OfferMainActivity;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.HotDealsPagerAdapter;
import in.evsatra.zaloonzcustomer.bean.BannerBean;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.login.LoginActivity;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.BookingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fragment whose sections are filled asynchronously, so every field used in a callback must be set
 * in onAttach or onCreateView before the response arrives.
 */
public class DealsFragment extends Fragment {

    /**
     * One card per section; a card is set to GONE when its response yields no items, so the rest
     * of the layout closes up around it.
     */
    private CardView cardOfDeals, cardOfPackages, cardOfOffers, cardOfCoupons;
    /**
     * Assigned in onAttach and used for preferences, dialogs, toasts and every Intent, so it must
     * not be read before the fragment is attached.
     */
    private Context mContext;
    private ViewPager dealsViewPager;
    private SharedPrefManager prefManager;
    /**
     * Kept from onCreateView because tiles are inflated later, inside response callbacks that run
     * after that method has returned.
     */
    private LayoutInflater inflater;
    /**
     * Index the next timer tick will select. The tick runnable post-increments it, and
     * onPageSelected resets it to position + 1, so auto-advance carries on from wherever the user
     * swiped.
     */
    private int currentPage = 0;
    /**
     * Banner count from the latest banner response; currentPage wraps to 0 when it reaches this
     * value.
     */
    private int NUM_PAGES;
    /**
     * Container for offer tiles, looked up only once offers have arrived.
     */
    private LinearLayout linearOffer;
    private View rootView;
    private ArrayList<DealsBean> couponList;
    /**
     * Created only when at least one banner is returned, so it stays null otherwise; onDestroyView
     * checks for that.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: rootView and prefManager are read synchronously by setViewPager and by
     * the four fetch methods, so both must be assigned before those calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_deals, container, false);
        this.inflater = inflater;
        // Built from mContext, which onAttach has already set, because a fragment is attached
        // before its view is created.
        prefManager = new SharedPrefManager(mContext);
        cardOfDeals = (CardView)rootView.findViewById(R.id.cardOfDeals);
        cardOfPackages = (CardView)rootView.findViewById(R.id.cardOfPackages);
        cardOfOffers = (CardView)rootView.findViewById(R.id.cardOfOffers);
        cardOfCoupons = (CardView)rootView.findViewById(R.id.cardOfCoupons);
        // Sets up the pager first so dealsViewPager exists by the time the banner callback sets
        // its adapter.
        setViewPager();
        // The four requests are independent. Each callback writes only into its own card, so
        // responses may arrive in any order.
        getBanners();
        getDeals();
        getPackages();
        getOffers();

        /*listener*/
        rootView.findViewById(R.id.view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OfferMainActivity.class);
                intent.putExtra("screen", "Deals");
                mContext.startActivity(intent);
            }
        });

        rootView.findViewById(R.id.view_all_packages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OfferMainActivity.class);
                intent.putExtra("screen", "Package");
                mContext.startActivity(intent);
            }
        });

        rootView.findViewById(R.id.view_all_offers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OfferMainActivity.class);
                intent.putExtra("screen", "Offers");
                mContext.startActivity(intent);
            }
        });

        return rootView;
    }


    private void getCoupons() {
        String URL = "https://salon-api.example:8081/getCoupon";
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().couponDealsListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                        couponList = (ArrayList<DealsBean>) objects[1];
                        if (couponList != null && couponList.size() != 0) {
                            LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.linearCoupons);
                        } else {
                            cardOfCoupons.setVisibility(View.GONE);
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
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sends the current location, parses the reply with offerListParsing, and appends one
     * offers_tile per OfferBean to linearOffer.
     */
    private void getOffers() {
        String URL = "https://salon-api.example:8081/getOfferProvided";
        Map<String, String> params = new HashMap<String, String>();
        // getCurrLocLatLng must hold "lat,lng" with a comma: for "12.9,77.6", index 0 gives "12.9"
        // and index 1 gives "77.6". A value without a comma makes index 1 throw.
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().offerListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        ArrayList<OfferBean> offerBeanList = (ArrayList<OfferBean>) object;
                        // Both null and empty results hide the offers card.
                        if (offerBeanList == null || offerBeanList.size() <= 0) {
                            cardOfOffers.setVisibility(View.GONE);
                        } else {
                            // Tiles are appended to whatever linearOffer already holds; the
                            // container is not cleared first.
                            linearOffer = (LinearLayout) rootView.findViewById(R.id.linearOffer);
                            for (final OfferBean offerBean : offerBeanList) {
                                // Passing the parent with attachToRoot false gives the tile
                                // LinearLayout params, but the tile joins the container only at
                                // the addView call below.
                                View view = inflater.inflate(R.layout.offers_tile, linearOffer, false);
                                ((TextView) view.findViewById(R.id.salname)).setText(offerBean.getSaloonName() + "");
                                // Both prices are doubles, so the label reads like "Rs. 500.0",
                                // with the decimal part included.
                                double offlinePrice = offerBean.getOfflinePrice();
                                TextView offPriceTv = ((TextView) view.findViewById(R.id.off_price));
                                double chargedAmount = offerBean.getChargedAmount();
                                offPriceTv.setText("Rs. " + offlinePrice);
                                // Exact double comparison picks the case. For offline 500 and
                                // charged 400, "Rs. 500.0" is struck through above "Rs. 400.0".
                                // For 400 and 400, off_price is hidden and only the charged price
                                // shows.
                                if (offlinePrice != chargedAmount) {
                                    offPriceTv.setPaintFlags(offPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                } else if (offlinePrice == chargedAmount) {
                                    offPriceTv.setVisibility(View.GONE);
                                }

                                ((TextView) view.findViewById(R.id.on_price)).setText("Rs. " + offerBean.getChargedAmount());
                                ((TextView) view.findViewById(R.id.offers_description)).setText(offerBean.getDescription() + "");
                                ((TextView) view.findViewById(R.id.gender)).setText("For " + offerBean.getGender());

                                TextView availBtn = (TextView) view.findViewById(R.id.avail_btn);
                                // offerBean is final so the listener can capture it, and the click
                                // resolves to the OfferBean overload of fetchSaloonFromId.
                                availBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchSaloonFromId(offerBean.getSaloonId(), offerBean);
                                    }
                                });
                                // Added only after every field and listener is set, so the tile
                                // first appears fully populated.
                                linearOffer.addView(view);

                            }
                        }
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {

                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sends the current location, parses with packageListParsing, and appends one package_tile per
     * PackageBean to ll_pack; an empty list hides the packages card.
     */
    private void getPackages() {
        String URL = "https://salon-api.example:8081/customer/home/packages";
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().packageListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        // Declared final only so the loop below can run over it; the tiles capture
                        // pb, not the whole list.
                        final ArrayList<PackageBean> packageBeanList = (ArrayList<PackageBean>) object;

                        if (packageBeanList.size() == 0) {
                            cardOfPackages.setVisibility(View.GONE);
                        } else {
                            LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.ll_pack);

                            for (final PackageBean pb : packageBeanList) {

                                // Inflated as a RelativeLayout because the cast depends on the
                                // root element of package_tile.
                                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.package_tile, parent, false);
                                ((TextView) rl.findViewById(R.id.package_name)).setText(pb.getPackageName());

                                TextView pv = ((TextView) rl.findViewById(R.id.prev_amt));
                                pv.setText("Rs." + pb.getPrevAmt());
                                // The previous amount is always struck through here. Offers do
                                // this only when their two prices differ.
                                pv.setPaintFlags(pv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                ((TextView) rl.findViewById(R.id.new_amt)).setText("Rs." + pb.getChargedAmt());
                                ((TextView) rl.findViewById(R.id.salon_name)).setText(pb.getSalonName());
                                ((TextView) rl.findViewById(R.id.services)).setText(pb.getServicesStr());

                                TextView availBtn = (TextView) rl.findViewById(R.id.avail_btn);
                                // Captures pb so the click resolves to the PackageBean overload of
                                // fetchSaloonFromId.
                                availBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchSaloonFromId(pb.getSalonId(), pb);
                                    }
                                });

                                parent.addView(rl);

                            }
                        }

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Lets neighbouring banner pages show at the edges. Turning off clip-to-padding lets pages
     * draw into the 10-pixel side padding, and the 10-pixel page margin separates them. All three
     * values are raw pixels, not dp.
     */
    private void setViewPager() {
        dealsViewPager = (ViewPager) rootView.findViewById(R.id.deals_vp);
        dealsViewPager.setClipToPadding(false);
        dealsViewPager.setPadding(10, 0, 10, 0);
        dealsViewPager.setPageMargin(10);

    }

    /**
     * Like the other fetches, but it adds screens="Deals" so that only banners for this tab come
     * back.
     */
    private void getBanners() {
        String URL = "https://salon-api.example:8081/customer/home/findScreenBanners";
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        params.put("screens", "Deals");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().bannerListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        ArrayList<BannerBean> bannerBeanArrayList = (ArrayList<BannerBean>) object;
                        // Sets the visibility both ways, so the banner card reappears if a later
                        // response is non-empty.
                        if (bannerBeanArrayList.size() == 0) {
                            rootView.findViewById(R.id.hot_deals_cv).setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.hot_deals_cv).setVisibility(View.VISIBLE);
                        }

                        // The adapter is set even for an empty list, which leaves the pager with
                        // zero pages inside a hidden card.
                        dealsViewPager.setAdapter(new HotDealsPagerAdapter(mContext, bannerBeanArrayList));
                        NUM_PAGES = bannerBeanArrayList.size();
                        // The timer is started only when there is at least one page; with zero
                        // pages the wrap check would always reset to 0.
                        if (NUM_PAGES > 0) {
                            // auto-advance the banner pager every 8 seconds, wrapping to the first page
                            final Handler handler = new Handler();
                            final Runnable update = new Runnable() {
                                // Shows page currentPage and then advances it. With 3 banners,
                                // ticks select pages 0, 1 and 2. The next tick sees currentPage ==
                                // 3, resets it to 0, and selects page 0 again.
                                public void run() {
                                    if (currentPage == NUM_PAGES) {
                                        currentPage = 0;
                                    }
                                    dealsViewPager.setCurrentItem(currentPage++, true);
                                }
                            };

                            // TimerTask runs on the Timer's own background thread. It only posts
                            // the update to the Handler, which is created inside this response
                            // callback. Under Volley's default delivery that callback runs on the
                            // main thread, so the pager changes there.
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(update);
                                }
                            };

                            timer = new Timer();
                            // A zero delay fires the first tick at once, selecting page 0, and
                            // then every 8000 ms after that.
                            timer.schedule(timerTask, 0, 8000);


                            // Keeps currentPage in step with manual swipes. If the user swipes to
                            // page 1 of 3, currentPage becomes 2 and the next tick shows page 2.
                            // From page 2 it becomes 3, and the next tick wraps to 0. A tick's own
                            // selection of page p also sets p + 1, which matches the
                            // post-increment.
                            dealsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    currentPage = position + 1;
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                        }

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sends the current location, parses with dealsListParsing, and appends one time_deal_tile per
     * DealsBean to ll; an empty list hides the deals card.
     */
    private void getDeals() {
        String URL = "https://salon-api.example:8081/customer/home/findDeals";
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", prefManager.getCurrLocLatLng().split(",")[0]);
        params.put("longitude", prefManager.getCurrLocLatLng().split(",")[1]);
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, URL, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().dealsListParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {
                        final ArrayList<DealsBean> deals = (ArrayList<DealsBean>) object;
                        if (deals.size() == 0) {
                            cardOfDeals.setVisibility(View.GONE);
                        } else {
                            LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.ll);
                            for (final DealsBean db : deals) {
                                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.time_deal_tile, parent, false);
                                // The discount type is matched without regard to case. "Percent"
                                // gives a blinking label like "20% Off", and "Amount" gives
                                // "Rs.20/-". Any other type leaves the label at its layout
                                // default.
                                if ("Percent".equalsIgnoreCase(db.getDiscountType())) {
                                    TextView off = ((TextView) rl.findViewById(R.id.off));
                                    // Fades from transparent to opaque over 500 ms and then
                                    // reverses. INFINITE repeats make it blink forever, about one
                                    // second per full cycle.
                                    Animation anim = new AlphaAnimation(0.00f, 1.00f);
                                    anim.setDuration(500);
                                    anim.setStartOffset(20);
                                    anim.setRepeatMode(Animation.REVERSE);
                                    anim.setRepeatCount(Animation.INFINITE);
                                    off.startAnimation(anim);

                                    ((TextView) rl.findViewById(R.id.off)).setText(db.getDiscountAmount() + "% Off");
                                } else if ("Amount".equalsIgnoreCase(db.getDiscountType())) {
                                    ((TextView) rl.findViewById(R.id.off)).setText("Rs." + db.getDiscountAmount() + "/-");
                                }
                                ((TextView) rl.findViewById(R.id.salon_name)).setText(db.getSalonName());

                                ((TextView) rl.findViewById(R.id.services)).setText(db.getServiceStr());
                                ((TextView) rl.findViewById(R.id.code)).setText(db.getDealCode());

                                // This local TextView named timer shadows the Timer field only
                                // inside this loop body, so the banner Timer is untouched.
                                TextView timer = ((TextView) rl.findViewById(R.id.timer));
                                // Passes the tile's countdown view and the deal's validTo value to
                                // MobileUtils.setTimer.
                                MobileUtils.setTimer(timer, db.getValidTo());

                                TextView avail = (TextView) rl.findViewById(R.id.avail);

                                // Captures db so the click resolves to the DealsBean overload of
                                // fetchSaloonFromId.
                                avail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchSaloonFromId(db.getSalonId(), db);
                                    }
                                });
                                parent.addView(rl);
                            }
                        }
                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Runs before onCreateView, which is why prefManager and every later request can rely on
     * mContext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Cancelling stops the TimerTask, so it no longer posts updates for a pager whose view has
     * been torn down. The null check covers cases where no banners were returned.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows a cancelable "Please Wait.." dialog, fetches the salon whose id is appended to the
     * request path, and parses it with saloonParsing. It then opens BookingActivity if the user is
     * logged in, or LoginActivity otherwise.
     */
    private void fetchSaloonFromId(String salonId, final DealsBean dealsBean) {

        CommonUtility utility = new CommonUtility(mContext);
        ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        String URL = "https://salon-api.example:8081/findSaloon/" + salonId;

        CustomRequest jsonObjReq = new CustomRequest(URL, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {

                        // This deal overload sends the salon on without calling
                        // MobileUtils.isValid, and it never sets a count on the bean. The package
                        // and offer overloads do both.
                        final SaloonBean saloonBean = (SaloonBean) object;

                        // Both targets get isBook=true, fragmentType "Deals", salonBean, dealBean
                        // and salonId. The login intent also carries screen="Booking".
                        if (prefManager.isLoggedIn() == true) {
                            Intent intent = new Intent(mContext, BookingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isBook", true);
                            bundle.putString("fragmentType", "Deals");
                            bundle.putParcelable("salonBean", saloonBean);
                            bundle.putParcelable("dealBean", dealsBean);
                            bundle.putString("salonId", saloonBean.getSaloonId());
                            // Everything travels inside one nested Bundle under the "bundle" extra
                            // rather than as top-level Intent extras.
                            intent.putExtra("bundle", bundle);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("salonBean", saloonBean);
                            bundle.putParcelable("dealBean", dealsBean);
                            bundle.putString("screen", "Booking");
                            bundle.putString("fragmentType", "Deals");
                            bundle.putBoolean("isBook", true);
                            bundle.putString("salonId", saloonBean.getSaloonId());
                            intent.putExtra("bundle", bundle);
                            mContext.startActivity(intent);
                        }

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
                // Hidden only after the parse callback has returned, so the dialog stays up while
                // the next screen's Intent is built and started.
                utility.hidepDialog(pDialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed with no alert. The list fetches call
                // volleyErrorAlert instead.
                utility.hidepDialog(pDialog);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same flow as the deal overload, but it sends fragmentType "Package" under the packageBean
     * key and sets the package count to 1 before leaving.
     */
    private void fetchSaloonFromId(String salonId, final PackageBean packageBean) {

        CommonUtility utility = new CommonUtility(mContext);
        ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        String URL = "https://salon-api.example:8081/findSaloon/" + salonId;

        CustomRequest jsonObjReq = new CustomRequest(URL, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {

                        final SaloonBean saloonBean = (SaloonBean) object;
                        if (prefManager.isLoggedIn() == true) {

                            // The isValid check applies only on the logged-in path. A salon that
                            // fails it shows a toast and opens no screen.
                            if (MobileUtils.isValid(saloonBean)) {
                                Intent intent = new Intent(mContext, BookingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isBook", true);
                                bundle.putString("fragmentType", "Package");
                                packageBean.setCount(1);
                                bundle.putParcelable("packageBean", packageBean);
                                bundle.putParcelable("salonBean", saloonBean);
                                bundle.putString("salonId", saloonBean.getSaloonId());
                                intent.putExtra("bundle", bundle);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, "You Can-not Avail This!", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Warns with a toast and then opens the login screen with the same
                            // package data and screen="Booking".
                            Toast.makeText(mContext, "Please login to proceed", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("salonBean", saloonBean);
                            bundle.putParcelable("packageBean", packageBean);
                            bundle.putString("screen", "Booking");
                            // Runs after putParcelable, but the bundle holds the object reference
                            // until it is parcelled at startActivity, so the count of 1 still
                            // reaches the next screen.
                            packageBean.setCount(1);
                            bundle.putString("fragmentType", "Package");
                            bundle.putBoolean("isBook", true);
                            bundle.putString("salonId", saloonBean.getSaloonId());
                            intent.putExtra("bundle", bundle);
                            mContext.startActivity(intent);
                        }

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
                // Hidden after parsing completes, whichever branch was taken.
                utility.hidepDialog(pDialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only close the dialog; no message is shown.
                utility.hidepDialog(pDialog);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same flow as the package overload, but it sends fragmentType "Offers" under the offerBean
     * key and also sets the count to 1.
     */
    private void fetchSaloonFromId(String salonId, final OfferBean offerBean) {

        CommonUtility utility = new CommonUtility(mContext);
        ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        String URL = "https://salon-api.example:8081/findSaloon/" + salonId;

        CustomRequest jsonObjReq = new CustomRequest(URL, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new CommonParser().saloonParsing(mContext, response, new ResponseCallback() {
                    @Override
                    public void onSuccessReceive(Object object) {

                        final SaloonBean saloonBean = (SaloonBean) object;
                        if (prefManager.isLoggedIn() == true) {

                            // As with packages, isValid gates only the logged-in path. A failing
                            // salon gets a toast and nothing opens.
                            if (MobileUtils.isValid(saloonBean)) {
                                Intent intent = new Intent(mContext, BookingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isBook", true);
                                bundle.putString("fragmentType", "Offers");
                                offerBean.setCount(1);
                                bundle.putParcelable("offerBean", offerBean);
                                bundle.putParcelable("salonBean", saloonBean);
                                bundle.putString("salonId", saloonBean.getSaloonId());
                                intent.putExtra("bundle", bundle);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, "You Can-not Avail This!", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Logged-out path: no toast here, unlike the package path. The login
                            // intent carries the offer with screen="Booking".
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("salonBean", saloonBean);
                            bundle.putParcelable("offerBean", offerBean);
                            // Set after putParcelable; since the bundle is parcelled at
                            // startActivity, the count still travels with offerBean.
                            offerBean.setCount(1);
                            bundle.putString("screen", "Booking");
                            bundle.putString("fragmentType", "Offers");
                            bundle.putBoolean("isBook", true);
                            bundle.putString("salonId", saloonBean.getSaloonId());
                            intent.putExtra("bundle", bundle);
                            mContext.startActivity(intent);
                        }

                    }

                    @Override
                    public void onSuccessReceiveObjects(Object[] objects) {
                    }

                    @Override
                    public void onErrorReceive(String errorMsg) {

                    }
                });
                // Closed after the parse callback returns, on the success path as well as after a
                // parse error.
                utility.hidepDialog(pDialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors here are silent apart from closing the dialog.
                utility.hidepDialog(pDialog);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
