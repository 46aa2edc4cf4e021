/*
 * Shows the cart stored in BookingActivity.merchantDatabase as editable tiles, applies at most one
 * deal and shows the bill. The deal comes either from the arguments or from CouponActivity. Each
 * quantity or deal change goes through resetServiceList. It reads the whole cart, recreates it,
 * and re-inserts every row with a per-unit charged amount from discountPriceCheck. A running
 * discount total is passed from row to row, so the deal's maximum is shared across items.
 * setBillDetails then sums the stored amounts and subtracts a capped MyCash share, using the
 * balance fetched by getMyCash. The next button hands the applied deal and the balance on to
 * BookingPaymentDetailFrag.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.databaseHelper.MerchantDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingCartDetailsFrag extends Fragment {

    private View rootView;
    private Context mContext;
    private SharedPrefManager prefManager;

    private AppCompatActivity mActivity;

    private LinearLayout parent;
    private LayoutInflater inflater;
    private TextView totalAmtTV, taxesTV, discountAmtTV, mycashTV, amtToPayTV, amtToPayTV2, couponMsg;

    /**
     * The deal in force, set only through setDealApplied. Null means charged amounts are left as
     * they are and no deal text is shown.
     */
    private DealsBean dealAppliedBean;
    /**
     * Stays zero until getMyCash's response arrives, so the first bill drawn shows no MyCash
     * deduction.
     */
    private double userMyCash;
    private HashMap<String, Double> chargedBeforeDeal = new HashMap<>(); // each item's charged amount before a deal, by id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking_cart_details, container, false);

        this.inflater = inflater;

        final Bundle bundle = getArguments();

        // mActivity is set in onAttach, which runs before onCreateView.
        mActivity.getSupportActionBar().setTitle("Cart");

        prefManager = new SharedPrefManager(mContext);

        parent = (LinearLayout) rootView.findViewById(R.id.ll);
        totalAmtTV = (TextView) rootView.findViewById(R.id.total_amt);
        taxesTV = (TextView) rootView.findViewById(R.id.taxes_amt);
        discountAmtTV = (TextView) rootView.findViewById(R.id.discount_amt);
        mycashTV = (TextView) rootView.findViewById(R.id.mycash);
        amtToPayTV = (TextView) rootView.findViewById(R.id.pay_amt);
        amtToPayTV2 = (TextView) rootView.findViewById(R.id.amt_pay_tv);
        couponMsg = (TextView) rootView.findViewById(R.id.coupon_msg);

        rootView.findViewById(R.id.view_coupons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCoupon();
            }
        });

        // The listener captures the arguments bundle and adds the deal and MyCash balance to it.
        // The payment fragment therefore receives everything the cart received, plus those two.
        // Adding to the back stack lets back return to this cart.
        rootView.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Fragment mFragment = new BookingPaymentDetailFrag();

                bundle.putParcelable("dealBean", dealAppliedBean);
                bundle.putDouble("userMyCash", userMyCash);
                mFragment.setArguments(bundle);
                ft.replace(R.id.container, mFragment, "F_TAG").addToBackStack("F_TAG").commit();
            }
        });

        // The tiles and bill are drawn from the stored cart first. A deal passed in the arguments
        // is then applied, and the charged amounts are recomputed.
        setCart();

        DealsBean dealBean = bundle.getParcelable("dealBean");
        if (dealBean != null) {
            setDealApplied(dealBean);
            resetServiceList();
        }

        getMyCash();

        return rootView;
    }

    private void setCart() {

        parent.removeAllViews();

        MerchantDatabase merchantDatabase = new MerchantDatabase(mContext);

        // Index 0 of the fetched list holds the services and index 1 the packages; either entry
        // may be null and is then skipped.
        ArrayList dbList = merchantDatabase.fetchBucketItemBean();

        if (dbList.get(0) != null) {
            ArrayList<ServiceBean> beanList = (ArrayList<ServiceBean>) dbList.get(0);

            for (ServiceBean bean : beanList) {
                setTile(bean);
            }
        }

        if (dbList.get(1) != null) {
            ArrayList<PackageBean> pbeanList = (ArrayList<PackageBean>) dbList.get(1);
            for (PackageBean bean : pbeanList)
                setPackageTile(bean);
        }

        setBillDetails();
    }

    private void setTile(final ServiceBean bean) {
        final CardView tile = (CardView) inflater.inflate(R.layout.cart_detail_tile, parent, false);

        ((TextView) tile.findViewById(R.id.item_name)).setText(bean.getItem());
        ((TextView) tile.findViewById(R.id.gender)).setText(bean.getGender());
        ((TextView) tile.findViewById(R.id.qty)).setText(bean.getCount() + "");

        TextView rateTV = (TextView) tile.findViewById(R.id.rate);

        // Minus is hidden at quantity one; minusClick still treats a quantity of one as removing
        // the tile.
        if (bean.getCount() == 1)
            tile.findViewById(R.id.minusIV).setVisibility(View.GONE);
        else
            tile.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);

        // Tiles show the undiscounted unit price and line total; the deal's effect appears only in
        // the bill's discount line.
        rateTV.setText("Rs." + bean.getOfflinePrice());

        ((TextView) tile.findViewById(R.id.price)).setText("Rs." + (bean.getCount() * bean.getOfflinePrice()));
        tile.findViewById(R.id.addIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClick(tile, bean, null, null);
            }
        });
        tile.findViewById(R.id.minusIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusClick(tile, bean, null, null);
            }
        });

        parent.addView(tile);
    }

    private void setPackageTile(final PackageBean bean) {
        final CardView tile = (CardView) inflater.inflate(R.layout.cart_detail_tile, parent, false);

        ((TextView) tile.findViewById(R.id.item_name)).setText(bean.getPackageName());
        ((TextView) tile.findViewById(R.id.gender)).setText(bean.getGender());
        ((TextView) tile.findViewById(R.id.qty)).setText(bean.getCount() + "");

        TextView rateTV = (TextView) tile.findViewById(R.id.rate);

        // For packages getPrevAmt plays the role of the list price, the same value
        // discountPriceCheck discounts.
        rateTV.setText("Rs." + bean.getPrevAmt());

        ((TextView) tile.findViewById(R.id.price)).setText("Rs." + (bean.getCount() * bean.getPrevAmt()));
        tile.findViewById(R.id.addIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClick(tile, null, bean, null);
            }
        });
        tile.findViewById(R.id.minusIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusClick(tile, null, bean, null);
            }
        });

        parent.addView(tile);
    }

    /**
     * With a deal, services are processed before packages, carrying discountGiven along, so
     * earlier rows take the discount first when the cap binds. Example with 10% and cap 100: a
     * service of 2 × 300 has off 60, is charged 270 per unit, and the total becomes 60. A package
     * of 1 × 500 then has off 50 but only 40 left, so it is charged 460 and the total reaches 100.
     * The bill is redrawn even without a deal.
     */
    private void resetServiceList() {

        if (dealAppliedBean != null) {

            double maxDiscount = dealAppliedBean.getMaxDiscountAmount();
            double discount = dealAppliedBean.getDiscountAmount();

            String discountType = dealAppliedBean.getDiscountType();

            double discountGiven = 0;

            ArrayList<ServiceBean> dealServList = dealAppliedBean.getServiceBeanArrayList();
            ArrayList<String> itemIds = new ArrayList<>();
            for (int i = 0; i < dealServList.size(); i++) {
                itemIds.add(dealServList.get(i).getItemId());
            }

            // The rows are read into memory before recreateCart empties the table. Each one is
            // then written back with its new charged amount.
            MerchantDatabase merchantDatabase = new MerchantDatabase(mContext);
            ArrayList dbList = merchantDatabase.fetchBucketItemBean();
            BookingActivity.merchantDatabase.recreateCart();


            double offPrice;
            double chargedAmt;

            ArrayList<ServiceBean> beanList = (ArrayList<ServiceBean>) dbList.get(0);
            ArrayList<PackageBean> packageBeanList = (ArrayList<PackageBean>) dbList.get(1);

            for (ServiceBean bean : beanList) {

                offPrice = bean.getOfflinePrice();
                // Set Default Charged Amount
                chargedAmt = offPrice;

                HashMap<String, Double> map = discountPriceCheck(dealServList, itemIds, bean.getItemId(), offPrice, bean.getCount(), chargedAmt, discountGiven);
                discountGiven = map.get("discountGiven");
                chargedAmt = map.get("chargedAmt");

                // Only the first value seen for an id is kept, so recomputing under the same deal
                // or a later one never overwrites the pre-deal amount that onActivityResult
                // restores.
                if (!chargedBeforeDeal.containsKey(bean.getItemId()))
                    chargedBeforeDeal.put(bean.getItemId(), bean.getChargedAmount());
                bean.setChargedAmount(chargedAmt);
                BookingActivity.merchantDatabase.insertRecordIntoBucket(bean, null,null);
            }

            for (PackageBean bean : packageBeanList) {

                offPrice = bean.getPrevAmt();
                chargedAmt = offPrice;// Set Default Charged Amount

                HashMap<String, Double> map = discountPriceCheck(dealServList, itemIds, bean.getPackageId(), offPrice, bean.getCount(), chargedAmt, discountGiven);
                discountGiven = map.get("discountGiven");
                chargedAmt = map.get("chargedAmt");

                if (!chargedBeforeDeal.containsKey(bean.getPackageId()))
                    chargedBeforeDeal.put(bean.getPackageId(), bean.getChargedAmt());
                bean.setChargedAmt(chargedAmt);
                BookingActivity.merchantDatabase.insertRecordIntoBucket(null, bean,null);
            }
        }

        setBillDetails();
    }

    /**
     * Returns the new per-unit charged amount and the updated running total under the keys
     * "chargedAmt" and "discountGiven". A "Percent" deal takes that share of the line total, count
     * × offPrice. Any other type is a flat amount per line, at most one unit's price. Example:
     * flat 50, price 200, count 3 gives off 50, a charge of 200 − 50/3 ≈ 183.33, and a total that
     * rises by 50. A row that gets no discount keeps the chargedAmt passed in and adds zero.
     */
    private HashMap<String, Double> discountPriceCheck(ArrayList<ServiceBean> dealServList, ArrayList<String> itemIds, String itemId, double offPrice, int count, double chargedAmt, double discountGiven) {
        double maxDiscount = dealAppliedBean.getMaxDiscountAmount();
        // A zero maximum means the discount is effectively uncapped
        if (maxDiscount == 0)
            maxDiscount = 10000000;
        double discount = dealAppliedBean.getDiscountAmount();
        String discountType = dealAppliedBean.getDiscountType();

        // A deal that lists services discounts only rows whose id appears in itemIds; a deal with
        // an empty list discounts every row.
        if (dealServList.size() > 0) {
            if (itemIds.indexOf(itemId) != -1) {
                // Once the running total has reached the cap, the remaining rows keep their
                // default charged amount.
                if (!((discountGiven) >= maxDiscount)) {
                    double off = 0;
                    if ("Percent".equalsIgnoreCase(discountType)) {
                        off = ((count * offPrice) * (discount / 100));
                    } else {
                        if (offPrice >= discount)
                            off = discount;
                        else
                            off = offPrice;
                    }

                    // md is what remains of the cap. When it does not exceed off, only md is
                    // taken, which stops the total exactly at the cap.
                    double md = maxDiscount - discountGiven;
                    if (md > off) {
                        chargedAmt = offPrice - (off / count);
                    } else {
                        chargedAmt = offPrice - (md / count);
                    }
                }
            }
        } else {
            if (!(discountGiven >= maxDiscount)) {

                double off = 0;
                if (discountType.equalsIgnoreCase("Percent")) {
                    off = ((count * offPrice) * (discount / 100));
                } else {
                    if (offPrice >= discount)
                        off = discount;
                    else
                        off = offPrice;
                }

                double md = maxDiscount - discountGiven;
                if (md > off) {
                    chargedAmt = offPrice - (off / count);
                } else {
                    chargedAmt = offPrice - (md / count);
                }
            }
        }

        // The amount added is the line's full price minus its charged total, so undiscounted rows
        // add nothing.
        discountGiven = (discountGiven + ((offPrice * count) - (count * chargedAmt)));

        HashMap<String, Double> map = new HashMap<>();
        map.put("discountGiven", discountGiven);
        map.put("chargedAmt", chargedAmt);

        return map;
    }

    private void viewCoupon() {
        Intent intent = new Intent(mContext, CouponActivity.class);
        // Request code 1 is the one onActivityResult checks to apply a returned deal.
        startActivityForResult(intent, 1);
    }

    /**
     * The new count is read from the tile's quantity text, not from the bean, which keeps the
     * display and the stored row in step. The row is written with the new count and the line price
     * is redrawn. resetServiceList then recomputes the discounts and the bill.
     */
    private void addClick(CardView tileView, final ServiceBean bean, PackageBean packageBean, OfferBean offerBean) {
        TextView qtyTv = ((TextView) tileView.findViewById(R.id.qty));

        // Going from 1 to 2 makes the minus control usable again.
        if (String.valueOf(qtyTv.getText()).equals("1"))
            tileView.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);

        // An empty quantity shows "1" without changing the bean's count; that count is still
        // written below.
        if (TextUtils.isEmpty(qtyTv.getText())) {
            tileView.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);
            qtyTv.setText("1");
        } else {
            if (bean != null) {
                bean.setCount(Integer.parseInt(qtyTv.getText().toString()) + 1);
                qtyTv.setText(bean.getCount() + "");
            }

            if (packageBean != null) {
                packageBean.setCount(Integer.parseInt(qtyTv.getText().toString()) + 1);
                qtyTv.setText(packageBean.getCount() + "");
            }
        }

        BookingActivity.merchantDatabase.insertRecordIntoBucket(bean, packageBean,offerBean);

        if (bean != null) {
            ((TextView) tileView.findViewById(R.id.price))
                    .setText("Rs." + (bean.getCount() * bean.getOfflinePrice()));
        } else {
            ((TextView) tileView.findViewById(R.id.price))
                    .setText("Rs." + (packageBean.getCount() * packageBean.getPrevAmt()));
        }

        resetServiceList();
    }

    /**
     * Lowers the quantity the same way addClick raises it. At "2" the minus control is hidden
     * because the result is 1. At "1" the tile is hidden and the count set to zero, and that zero
     * count is written through insertRecordIntoBucket like any other change.
     */
    private void minusClick(CardView tileView, final ServiceBean bean, PackageBean packageBean, OfferBean offerBean) {

        TextView qtyTv = ((TextView) tileView.findViewById(R.id.qty));

        if (String.valueOf(qtyTv.getText()).equals("2"))
            tileView.findViewById(R.id.minusIV).setVisibility(View.GONE);

        if (String.valueOf(qtyTv.getText()).equals("1")) {
            tileView.setVisibility(View.GONE);
            if (bean != null) bean.setCount(0);
            if (packageBean != null) packageBean.setCount(0);
        } else {
            if (bean != null) {
                bean.setCount(Integer.parseInt(qtyTv.getText().toString()) - 1);
                qtyTv.setText(bean.getCount() + "");
            }

            if (packageBean != null) {
                packageBean.setCount(Integer.parseInt(qtyTv.getText().toString()) - 1);
                qtyTv.setText(packageBean.getCount() + "");
            }
        }


        BookingActivity.merchantDatabase.insertRecordIntoBucket(bean, packageBean,offerBean);

        if (bean != null) {
            ((TextView) tileView.findViewById(R.id.price))
                    .setText("Rs." + (bean.getCount() * bean.getOfflinePrice()));
        } else if (packageBean != null) {
            ((TextView) tileView.findViewById(R.id.price))
                    .setText("Rs." + (packageBean.getCount() * packageBean.getPrevAmt()));
        }

        resetServiceList();
    }

    /**
     * The total is the sum of list prices and the discount is total minus the sum of charged
     * amounts; taxes stay zero. Example: charged 1000 and balance 150 gives a 20% share of 200,
     * capped to 150, so the amount to pay is 850.
     */
    private void setBillDetails() {

        double totalAmt = BookingActivity.merchantDatabase.sumOfflinePrices();

        double chargedAmt = BookingActivity.merchantDatabase.sumChargedAmt();

        double taxes = 0, myCash = 0;

        // Up to 20% of the amount can be paid from the user's MyCash balance
        myCash = (20 * (chargedAmt + taxes)) / 100;
        if (myCash > userMyCash)
            myCash = userMyCash;

        totalAmtTV.setText("Rs." + totalAmt);
        taxesTV.setText("Salon may charge GST");
        discountAmtTV.setText("- Rs." + (totalAmt - chargedAmt));
        mycashTV.setText("Rs." + myCash);
        amtToPayTV.setText("Rs." + (chargedAmt + taxes - myCash));
        amtToPayTV2.setText("Rs." + (chargedAmt + taxes - myCash));
        // Cashback is computed on the amount actually payable after MyCash, for the current deal,
        // which may be null.
        int cbVal = MobileUtils.calCB((chargedAmt + taxes - myCash), dealAppliedBean);

        // When a deal is set, its message is rewritten before the cashback line is appended, so
        // repeated bill refreshes do not stack cashback lines.
        setDealApplied(dealAppliedBean);
        if (cbVal > 0)
            couponMsg.append("\nCashback Rs." + cbVal);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful CouponActivity result applies the deal in its "bean" extra. Any other
        // result, including cancel, removes the current deal and puts every row back to its
        // pre-deal charged amount.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            DealsBean dealsBean = data.getParcelableExtra("bean");
            setDealApplied(dealsBean);
            resetServiceList();
        } else {
            if (dealAppliedBean != null) { // the deal's discounted amounts go back to what they were before it
                // The cart is read before recreateCart empties it. resetServiceList recorded a
                // value in chargedBeforeDeal for each row it processed while the deal was set.
                ArrayList dbList = BookingActivity.merchantDatabase.fetchBucketItemBean();
                BookingActivity.merchantDatabase.recreateCart();
                for (ServiceBean bean : (ArrayList<ServiceBean>) dbList.get(0)) {
                    bean.setChargedAmount(chargedBeforeDeal.get(bean.getItemId()));
                    BookingActivity.merchantDatabase.insertRecordIntoBucket(bean, null, null);
                }
                for (PackageBean bean : (ArrayList<PackageBean>) dbList.get(1)) {
                    bean.setChargedAmt(chargedBeforeDeal.get(bean.getPackageId()));
                    BookingActivity.merchantDatabase.insertRecordIntoBucket(null, bean, null);
                }
            }
            dealAppliedBean = null;
            couponMsg.setText("");
            setBillDetails();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setDealApplied(DealsBean dealApplied) {
        if (dealApplied != null) {
            dealAppliedBean = dealApplied;
            String dealName = dealAppliedBean.getDealName();
            // Deals without a name are shown by their code.
            if (TextUtils.isEmpty(dealName))
                dealName = dealAppliedBean.getDealCode();
            couponMsg.setText(dealName + " successfully applied!");
        }
    }

    /**
     * Requests the customer's balance with Volley and reads "myCash" from the first element of the
     * response's "DATA" array. It then redraws the bill so the MyCash cap uses the new balance. On
     * error an alert is shown and the balance stays as it was. Each call builds its own request
     * queue.
     */
    private void getMyCash() {
        String myCashURL = "https://salon-api.example:8081/customer/getMyCash/" + prefManager.getCustomerId();

        CustomRequest jsonObjectRequest = new CustomRequest(myCashURL, null, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray dataArr = MobileUtils.getJSONArray(response, "DATA");
                        JSONObject json = MobileUtils.getJSONObject(dataArr, 0);

                        userMyCash = MobileUtils.getJSONDouble(json, "myCash");
                        setBillDetails();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The cast requires the host activity to be an AppCompatActivity, which onCreateView
        // relies on for the action bar and fragment manager.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
