/*
 * Fills a grid of salon tiles from a list of SaloonBean, showing each salon's name, locality,
 * average rating and front-page image. getView inflates and binds a tile for each position.
 * Tapping a tile looks the salon up by id on the server, parses the reply with CommonParser and
 * opens SaloonDetailActivity with the parsed salon.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;
import in.evsatra.zaloonzcustomer.saloon.SaloonDetailActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GridViewHomeAdapter extends BaseAdapter {
    private ArrayList<SaloonBean> saloonBeanArrayList;
    private Context mContext;

    public GridViewHomeAdapter(ArrayList<SaloonBean> saloonNos, Context mContext) {
        this.saloonBeanArrayList = saloonNos;
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
        // The grid size follows the list size; getItem and getItemId give no per-item data, so the
        // grid has only positions to work with.
        return saloonBeanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View child, ViewGroup parent) {
        // A new tile is inflated on every call; the child view passed in is not reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salooon_home_tile, parent,false);
        final SaloonBean saloonBean = saloonBeanArrayList.get(position);
        TextView mSaloonName = (TextView) view.findViewById(R.id.sal_name);
        mSaloonName.setText(saloonBean.getSaloonName()+"");

        // A rating of zero or below hides the rating view.
        if(saloonBean.getAvgRating()>0.0){
            double rating = saloonBean.getAvgRating();
            // A rating whose decimal digits are exactly "5" is shown as it is, and any other
            // rating is rounded to a whole number. So 4.5 shows "4.5", while 3.7 rounds to 4 and,
            // being held in a double, shows "4.0"; 4.0 also shows "4.0".
            if(!(saloonBean.getAvgRating()+"").split("\\.")[1].equalsIgnoreCase("5")) {
                rating = Math.round(saloonBean.getAvgRating());
            }
            ((TextView) view.findViewById(R.id.avg_rating)).setText(rating + "");
        }else {
            view.findViewById(R.id.avg_rating).setVisibility(View.GONE);
        }
        TextView mSalAddress = (TextView) view.findViewById(R.id.sal_address);
        mSalAddress.setText(saloonBean.getLocality());
        ImageView imageView = (ImageView) view.findViewById(R.id.sal_img);
        TextView dummyText = (TextView)view.findViewById(R.id.dummyText);
        // The dummy text view shows the salon name as well.
        dummyText.setText(saloonBean.getSaloonName()+"");

        // An empty URL means no image request is made, and the image view keeps what the layout
        // gives it.
        String imageUrl = "";
        if (!TextUtils.isEmpty(saloonBean.getFrontPageUrl())) {
            imageUrl = "http://salonapp.example/Images" + saloonBean.getFrontPageUrl();
        }

        if(!TextUtils.isEmpty(imageUrl)){
            // No disk cache is used for these images. The blurred drawable is shown while the
            // image loads and also if the load fails.
            Glide.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.blurr) //Some drawable to act as placeholder
                    .error(R.drawable.blurr) //Another drawable used as an error placeholder
                    .into(imageView);
        }

        // The click listener keeps this position's salon, so each tile opens its own salon.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchSaloonFromId(saloonBean);
            }
        });

        return view;
    }

    /**
     * Shows a cancelable progress dialog and requests the salon by its id. Once the parser
     * delivers the salon, this starts the detail screen with it under the "saloon" extra.
     */
    private void fetchSaloonFromId(SaloonBean saloonBean) {
        final CommonUtility utility = new CommonUtility(mContext);
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(true);
        pDialog.setMessage("Please Wait..");
        utility.showpDialog(pDialog);
        String url = "https://salonapp.example:8081/findSaloon/" + saloonBean.getSaloonId();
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
        // Goes through the app's shared request queue.
        AppController.getInstance().addToRequestQueue(customRequest);
    }
}
