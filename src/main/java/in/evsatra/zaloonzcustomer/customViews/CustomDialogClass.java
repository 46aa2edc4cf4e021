package in.evsatra.zaloonzcustomer.customViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;

/**
 * Dialog that shows a coupon code and its discount.
 */
public class CustomDialogClass extends Dialog {

    public CustomDialogClass(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
    }

    public void showDialog(Context mContext, String code, int discountAmount, String discountType) {
        ((TextView) findViewById(R.id.coupon_code)).setText(code);
        if ("Percent".equalsIgnoreCase(discountType)) {
            ((TextView) findViewById(R.id.discount)).setText(discountAmount + "% Off");
        } else {
            ((TextView) findViewById(R.id.discount)).setText("Rs." + discountAmount + "/- Off");
        }
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
