/*
 * Shows a screen of discount tiles built from two lists of DealsBean passed in the launching
 * intent. It inflates one coupon_tile per deal and then one per coupon, appending them in that
 * order to a single LinearLayout. Both loops fill the same fields: title, discount label, expiry
 * date, minimum booking and a comma-joined service list. Deal tiles are titled by deal code, while
 * coupon tiles use the deal name and also fill a description. All of this happens once in
 * onCreate.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OffersDeals extends AppCompatActivity{
    private ArrayList<DealsBean> dealList;
    private ArrayList<DealsBean> couponList;
    private LinearLayout offfers_deals;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_deals);
        // The launching intent must carry a Bundle under "bundle" holding both "dealList" and
        // "couponList", because the loops below call size() on each list directly.
        Intent intent=getIntent();
        Bundle bundle=intent.getBundleExtra("bundle");
        dealList=bundle.getParcelableArrayList("dealList");
        couponList=bundle.getParcelableArrayList("couponList");
        offfers_deals=(LinearLayout)this.findViewById(R.id.offfers_deals);
        MobileUtils.setToolbar(OffersDeals.this, (Toolbar) this.findViewById(R.id.toolbar),"Deals and Offers");
        for(int i=0;i<dealList.size();i++){
            // attachToRoot is false so the container only supplies layout params; the tile is
            // attached by addView at the end of the iteration, after every field is set.
            View convertView=getLayoutInflater().inflate(R.layout.coupon_tile,offfers_deals,false);
            TextView coupon_name=(TextView)convertView.findViewById(R.id.coupon_name);
            // Concatenating with "" turns a null code into the text "null" rather than passing
            // null to setText.
            coupon_name.setText(dealList.get(i).getDealCode()+"");

            TextView off=(TextView)convertView.findViewById(R.id.off);
            // Only the types "Percent" and "Amount" (any case) get a label, e.g. 15 gives "15%
            // Off" or "Rs.15/- Off"; any other type leaves the view with the layout's own text.
            if("Percent".equalsIgnoreCase(dealList.get(i).getDiscountType()))
                off.setText(dealList.get(i).getDiscountAmount()+"% Off");
            else if("Amount".equalsIgnoreCase(dealList.get(i).getDiscountType()))
                off.setText("Rs."+dealList.get(i).getDiscountAmount()+"/- Off");


            TextView validity=(TextView)convertView.findViewById(R.id.validity);
            String validTo=dealList.get(i).getValidTo();
            // Parses text like "Tue Mar 05 18:30:00 +0530 2019" and reshows it as "Tue Mar 05
            // 2019". The server's day and month names are read in English and written in the
            // device's default locale.
            SimpleDateFormat inputFormat=new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            // If validTo does not match the pattern, the exception is only logged, the validity
            // view keeps its layout text, and the tile is still added.
            try{
                Date date=inputFormat.parse(validTo);
                SimpleDateFormat format=new SimpleDateFormat("E MMM dd yyyy");
                validity.setText("Valid Till "+format.format(date));
            }catch (ParseException e){
                e.printStackTrace();
            }

            TextView min_order=(TextView)convertView.findViewById(R.id.min_order);
            min_order.setText("Minimum Booking Of Rs."+dealList.get(i).getMinOrderAmount()+"");

            TextView offers_services=(TextView)convertView.findViewById(R.id.offers_services);
            ArrayList<ServiceBean> serviceBeanArrayList=dealList.get(i).getServiceBeanArrayList();
            // Each item is prefixed with a comma, so items A and B build ",A,B", and the
            // replaceFirst below drops the first comma to give "A,B". A null or empty list leaves
            // an empty string.
            String service="";
            if(serviceBeanArrayList!=null){
                for(int j=0;j<serviceBeanArrayList.size();j++){
                    service=service.concat(","+serviceBeanArrayList.get(j).getItem());
                }
            }
            service=service.replaceFirst(",","");
            offers_services.setText(service);
            offfers_deals.addView(convertView);
        }

        // Coupon tiles repeat the deal steps but take their title from getDealName and also fill
        // the desc view, which deal tiles leave as laid out.
        for(int i=0;i<couponList.size();i++){
            View convertView=getLayoutInflater().inflate(R.layout.coupon_tile,offfers_deals,false);
            TextView coupon_name=(TextView)convertView.findViewById(R.id.coupon_name);
            coupon_name.setText(couponList.get(i).getDealName()+"");

            TextView off=(TextView)convertView.findViewById(R.id.off);
            if("Percent".equalsIgnoreCase(couponList.get(i).getDiscountType()))
                off.setText(couponList.get(i).getDiscountAmount()+"% Off");
            else if("Amount".equalsIgnoreCase(couponList.get(i).getDiscountType()))
                off.setText("Rs."+couponList.get(i).getDiscountAmount()+"/- Off");

            TextView validity=(TextView)convertView.findViewById(R.id.validity);
            String validTo=couponList.get(i).getValidTo();
            SimpleDateFormat inputFormat=new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            try{
                Date date=inputFormat.parse(validTo);
                SimpleDateFormat format=new SimpleDateFormat("E MMM dd yyyy");
                validity.setText("Valid Till "+format.format(date));
            }catch (ParseException e){
                e.printStackTrace();
            }

            TextView min_order=(TextView)convertView.findViewById(R.id.min_order);
            min_order.setText("Minimum Booking Of Rs."+couponList.get(i).getMinOrderAmount()+"");

            TextView desc=(TextView)convertView.findViewById(R.id.desc);
            desc.setText(couponList.get(i).getCouponDescription()+"");

            TextView offers_services=(TextView)convertView.findViewById(R.id.offers_services);
            ArrayList<ServiceBean> serviceBeanArrayList=couponList.get(i).getServiceBeanArrayList();
            String service="";
            if(serviceBeanArrayList!=null){
                for(int j=0;j<serviceBeanArrayList.size();j++){
                    service=service.concat(","+serviceBeanArrayList.get(j).getItem());
                }
            }
            service=service.replaceFirst(",","");
            offers_services.setText(service);
            offfers_deals.addView(convertView);
        }
    }
}
