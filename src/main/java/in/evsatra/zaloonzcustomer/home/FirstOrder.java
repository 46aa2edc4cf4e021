/*
 * Shows a first-booking discount as a transparent, title-less, dialog-style activity that a touch
 * outside does not close. The deals arrive as a Parcelable list under the "firstOrder" intent
 * extra, and each deal's code and discount text are written into the same two views.
 */
package in.evsatra.zaloonzcustomer.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;

import java.util.ArrayList;

public class FirstOrder extends Activity {

    private ArrayList<DealsBean> dealsBeans;

    private TextView couponCode,off;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because requesting a window feature after
        // content is added throws an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_first_order);
        setFinishOnTouchOutside(false);
        couponCode=(TextView) findViewById(R.id.couponCode);
        off=(TextView) findViewById(R.id.off);

        dealsBeans=getIntent().getParcelableArrayListExtra("firstOrder");
        // Each pass overwrites both views, so with several deals the last one stays on screen. A
        // discount type other than "Percent" or "Amount" leaves the off text unchanged. For
        // example, "Percent" with amount 10 gives "10 % Off On First Booking".
        for (int i=0;i<dealsBeans.size();i++)
        {
            couponCode.setText(dealsBeans.get(i).getDealCode());
            String typeOfDiscount=dealsBeans.get(i).getDiscountType();
            if(typeOfDiscount.equals("Percent"))
            {
                off.setText(dealsBeans.get(i).getDiscountAmount()+" % Off On First Booking");
            }
            else if(typeOfDiscount.equals("Amount"))
            {

                off.setText("Rs "+dealsBeans.get(i).getDiscountAmount()+" Off On First Booking");

            }
        }
    }
}
