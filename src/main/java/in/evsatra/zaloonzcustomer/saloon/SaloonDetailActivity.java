/*
 * Fills the static details, hours and buttons from the salon bean in onCreate, then starts two GET
 * requests on one shared Volley queue. Their responses go through CommonParser callbacks, which
 * reveal the photo list and the offers button only when there are entries; a failed request
 * changes nothing on screen. The photo viewer lives in the R.id.container view. onAttachFragment
 * shows it when a ViewImageFrag attaches, onCreate shows it again if a fragment tagged "F_TAG"
 * survived recreation, and onBackPressed removes the viewer fragments and hides it.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.ImageListAdpter;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.login.LoginActivity;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.reviews.ReviewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One salon, passed whole as the "saloon" extra: its details and hours, its photos, its deals and
 * coupons, its reviews, and booking. Photos open in R.id.container (see ImageListAdpter).
 */
public class SaloonDetailActivity extends AppCompatActivity {
    /**
     * Read once in onCreate and used by every later step, including the click handlers and request
     * URLs.
     */
    private SaloonBean saloonBean;
    private SharedPrefManager prefManager;
    /**
     * One queue shared by the images and the coupons requests.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the photo viewer fragments and is visible only while they are present.
     */
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saloon_detail);
        prefManager = new SharedPrefManager(this);
        requestQueue = Volley.newRequestQueue(this);
        saloonBean = getIntent().getParcelableExtra("saloon");
        container = findViewById(R.id.container);
        // Fragments restored during super.onCreate attach before container is found, so
        // onAttachFragment skips them. This check shows the container again to match a surviving
        // viewer.
        if (getSupportFragmentManager().findFragmentByTag("F_TAG") != null) {
            container.setVisibility(View.VISIBLE);
        }
        MobileUtils.setToolbar(this, (Toolbar) findViewById(R.id.toolbar), "");

        // setDetails and setButtons only read saloonBean. The two requests go last and fill their
        // sections whenever they answer.
        setDetails();
        setButtons();
        getImages();
        getCouponsAndDeals();
    }

    private void setDetails() {
        MobileUtils.setCapital((TextView) findViewById(R.id.sal_name), saloonBean.getSaloonName(), this);
        ((TextView) findViewById(R.id.sal_address)).setText(saloonBean.getHno().trim() + ", "
                + saloonBean.getLocality().trim() + ", " + saloonBean.getCity().trim() + ", " + saloonBean.getState().trim());
        TextView avgRating = (TextView) findViewById(R.id.avg_rating);
        // A rating of 0 or less hides the field instead of showing 0.
        if (saloonBean.getAvgRating() > 0) {
            avgRating.setText("" + saloonBean.getAvgRating());
        } else {
            avgRating.setVisibility(View.GONE);
        }
        MobileUtils.setGender(saloonBean.getSaloonType(), (TextView) findViewById(R.id.type_val), this);
        ((TextView) findViewById(R.id.home_service)).setText(MobileUtils.getHomeSrvVal(saloonBean.getHomeService()));

        // The schedule runs Monday to Sunday, while DAY_OF_WEEK runs Sunday = 1 to Saturday = 7.
        ArrayList<HashMap<String, String>> schedule = saloonBean.getScheduleTiming();
        // Adding 5 and taking the remainder by 7 maps Monday 2 to 0 and Sunday 1 to 6. For
        // example, Wednesday 4 gives 9 % 7 = 2, the third schedule entry.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        StringBuilder week = new StringBuilder();
        try {
            // The size guard keeps a schedule shorter than seven entries from throwing; today's
            // hours then stay as laid out.
            if (schedule != null && today < schedule.size()) {
                ((TextView) findViewById(R.id.today_hrs)).setText(MobileUtils.timeStr(schedule.get(today)));
            }
            if (schedule != null) {
                for (HashMap<String, String> day : schedule) {
                    HashMap hours = MobileUtils.timeDayOpenToClose(day);
                    week.append(hours.get("day")).append(": ").append(hours.get("open"));
                    // A day whose close value is empty is written as "day: open" with no range
                    // dash.
                    if (!"".equals(hours.get("close"))) {
                        week.append(" - ").append(hours.get("close"));
                    }
                    week.append("\n");
                }
            }
        } catch (NumberFormatException e) {
            // A NumberFormatException stops the loop, but the lines built so far are still shown
            // below.
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.week_hrs)).setText(week.toString().trim());
    }

    private void setButtons() {
        // Reading reviews needs no log in; only add_review checks it.
        findViewById(R.id.reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaloonDetailActivity.this, ReviewActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("salonId", saloonBean.getSaloonId());
                startActivity(intent);
            }
        });
        findViewById(R.id.add_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefManager.isLoggedIn()) {
                    Intent intent = new Intent(SaloonDetailActivity.this, ReviewActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("salonId", saloonBean.getSaloonId());
                    startActivity(intent);
                } else {
                    // Without log in, LoginActivity gets the salon and the "Review" screen key in
                    // its "bundle" extra, which it hands to LoginFragment as arguments.
                    Intent loginIntent = new Intent(SaloonDetailActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("salonBean", saloonBean);
                    bundle.putString("screen", "Review");
                    loginIntent.putExtra("bundle", bundle);
                    startActivity(loginIntent);
                }
            }
        });

        // Booking is offered only inside the salon's validity; otherwise the rate card opens
        // without add buttons (isBook false).
        final boolean isBook = MobileUtils.isBookingAllowed(saloonBean);
        Button book = (Button) findViewById(R.id.book);
        book.setText(isBook ? "Book Now" : "View Services");
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("salonBean", saloonBean);
                bundle.putString("salonId", saloonBean.getSaloonId());
                bundle.putBoolean("isBook", isBook);
                Intent intent;
                // Browsing services never needs log in. A logged-out user with isBook true goes to
                // LoginActivity instead, with screen "Booking" and the same salon data.
                if (!isBook || prefManager.isLoggedIn()) {
                    intent = new Intent(SaloonDetailActivity.this, BookingActivity.class);
                } else {
                    intent = new Intent(SaloonDetailActivity.this, LoginActivity.class);
                    bundle.putString("screen", "Booking");
                }
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    private void getImages() {
        // The salon id is appended to the path. The same id is used for the coupons request below.
        String url = "https://salon-api.example:8081/getSaloonImages/" + saloonBean.getSaloonId();
        CustomRequest customRequest = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CommonParser().imageListParsing(SaloonDetailActivity.this, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                ArrayList<ImageBean> imageList = (ArrayList<ImageBean>) object;
                                // The photos heading and list appear only when at least one image
                                // came back.
                                if (imageList.size() > 0) {
                                    RecyclerView imageRV = (RecyclerView) findViewById(R.id.image_rv);
                                    imageRV.setLayoutManager(new LinearLayoutManager(SaloonDetailActivity.this));
                                    // With nested scrolling off, the list moves with the page
                                    // rather than scrolling on its own.
                                    imageRV.setNestedScrollingEnabled(false);
                                    imageRV.setAdapter(new ImageListAdpter(imageList, SaloonDetailActivity.this));
                                    findViewById(R.id.photos_tv).setVisibility(View.VISIBLE);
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

            }
        });
        requestQueue.add(customRequest);
    }

    private void getCouponsAndDeals() {
        String url = "https://booking-api.example:8081/activeCouponsAndDeals/" + saloonBean.getSaloonId();
        CustomRequest customRequest = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CommonParser().couponDealsListParsing(SaloonDetailActivity.this, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {

                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] objects) {
                                // Deals are taken from index 0 of the parser's objects array and
                                // coupons from index 1.
                                final ArrayList<DealsBean> deals = (ArrayList<DealsBean>) objects[0];
                                final ArrayList<DealsBean> coupons = (ArrayList<DealsBean>) objects[1];
                                if (deals.size() + coupons.size() > 0) {
                                    Button offers = (Button) findViewById(R.id.offers);
                                    // Counts both kinds, so 2 deals and 1 coupon read "Offers &
                                    // Deals (3)".
                                    offers.setText("Offers & Deals (" + (deals.size() + coupons.size()) + ")");
                                    offers.setVisibility(View.VISIBLE);
                                    offers.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(SaloonDetailActivity.this, OffersDeals.class);
                                            Bundle bundle = new Bundle();
                                            // Both lists travel as parcelables inside the "bundle"
                                            // extra.
                                            bundle.putParcelableArrayList("dealList", deals);
                                            bundle.putParcelableArrayList("couponList", coupons);
                                            intent.putExtra("bundle", bundle);
                                            startActivity(intent);
                                        }
                                    });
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

            }
        });
        requestQueue.add(customRequest);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ViewImageFrag && container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ImageListAdpter shows the photo viewer without a back stack entry, so back closes it here,
     * together with its pages, which ViewImageFrag keeps in its own child fragment manager (Glide's
     * request manager fragment stays, or the salon's photos would be cleared).
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With no fragment tagged "F_TAG", back falls through to the default handling.
        if (fm.findFragmentByTag("F_TAG") != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof ViewImageFrag || fragment instanceof ImageDetailVPFrag)
                    ft.remove(fragment);
            }
            // Removing everything in one transaction closes the viewer and its pages together.
            ft.commit();
            // Hidden at once, while the commit itself is applied later.
            container.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
