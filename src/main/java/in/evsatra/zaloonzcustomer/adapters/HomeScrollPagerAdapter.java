/*
 * Feeds a ViewPager of home-screen banners, one image page per BannerBean. instantiateItem
 * inflates a page, loads the banner image with Glide, adds the page to the pager and returns the
 * page view as its key, which isViewFromObject compares by identity. Tapping a banner that carries
 * a salon id fetches that salon, parses it with CommonParser and opens SaloonDetailActivity with
 * it. Banners without a salon id do nothing when tapped.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.BannerBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeScrollPagerAdapter extends PagerAdapter {
    private ArrayList<BannerBean> bannerImages;
    private Context mContext;

    public HomeScrollPagerAdapter(Context context, ArrayList<BannerBean> bannerImages) {
        mContext = context;
        this.bannerImages = bannerImages;
    }

    @Override
    public int getCount() {
        // There is one page for each banner in the list.
        return bannerImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity check
        // matches each page to its key.
        return view == object;
    }

    // "position" is the position that we want to instantiate
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.pager_item,container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_pager_item);
        final BannerBean bannerBean = bannerImages.get(position);
        // The banner path is appended to the image base address. The no-image drawable is shown
        // while the image loads and if the load fails, and no disk cache is used.
        Glide.with(mContext)
                .load("http://salonapp.example/Images" + bannerBean.getBannerUrl())
                .placeholder(R.drawable.no_image_available) //Some drawable to act as placeholder
                .error(R.drawable.no_image_available) //Another drawable used as an error placeholder
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
        // PagerAdapter expects instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(view);

        // Only the image reacts to taps, and its listener keeps this page's banner.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBannerDetails(bannerBean);
            }
        });
        return view;
    }

    private void openBannerDetails(BannerBean bannerBean) {
        // A null or empty salon id means the banner links to no salon, so no request is made.
        if(!TextUtils.isEmpty(bannerBean.getSalonId())){
            fetchSaloonFromId(bannerBean);
        }
    }

    /**
     * Shows a cancelable progress dialog and requests the salon by the banner's salon id. It then
     * starts the detail screen with the parsed salon under the "saloon" extra.
     */
    private void fetchSaloonFromId(BannerBean bannerBean) {
        final CommonUtility utility = new CommonUtility(mContext);
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        String url = "https://salonapp.example:8081/findSaloon/" + bannerBean.getSalonId();
        CustomRequest customRequest = new CustomRequest(url, null, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        CommonParser saloonParser = new CommonParser();
                        saloonParser.saloonParsing(mContext, response,
                                new ResponseCallback() {

                                    @Override
                                    public void onSuccessReceive(Object o) {
                                        Intent intent = new Intent(mContext, SaloonDetailActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("saloon", (SaloonBean) o);
                                        mContext.startActivity(intent);
                                    }

                                    @Override
                                    public void onSuccessReceiveObjects(Object[] objects) {

                                    }

                                    @Override
                                    public void onErrorReceive(String error) {


                                    }
                                });

                        // Runs after saloonParsing returns, so the dialog is dismissed whatever
                        // the parser reported.
                        utility.hidepDialog(pDialog);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the dialog.
                utility.hidepDialog(pDialog);

            }
        });
        AppController.getInstance().addToRequestQueue(customRequest);
    }

    // "container" is your view pager and "position" is the position that we want to destroy
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
