/*
 * Packs a coupon code, amount and discount type into one DealsBean inside a single-item list, and
 * starts the FirstOrder activity with that list as an intent extra.
 */
package in.evsatra.zaloonzcustomer.customViews;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.home.FirstOrder;

/**
 * Shows a coupon code and its discount in the dialog-styled FirstOrder screen.
 */
public class CustomDialogClass {

    /**
     * The context argument is not stored; showDialog takes its own context.
     */
    public CustomDialogClass(Context context) {
    }

    public void showDialog(Context mContext, String code, int discountAmount, String discountType) {
        DealsBean bean = new DealsBean();
        bean.setDealCode(code);
        bean.setDiscountAmount(discountAmount);
        bean.setDiscountType(discountType);
        // The list always holds exactly one bean, under the key "firstOrder", which the receiving
        // screen must read with the same key.
        ArrayList<DealsBean> firstOrder = new ArrayList<>();
        firstOrder.add(bean);
        Intent intent = new Intent(mContext, FirstOrder.class);
        intent.putParcelableArrayListExtra("firstOrder", firstOrder);
        mContext.startActivity(intent);
    }
}
