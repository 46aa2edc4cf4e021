/*
 * Booking detail screen. It reads a BookingBean from the "bookingBean" intent extra and fills in
 * salon name, address, booking id, formatted date, phone and the amount fields. It then inflates
 * one row per booked service and one per package, each showing count × charged amount. A cancel
 * option appears only for bookings the caller marks as cancellable whose status is Booked or
 * Confirmed. Cancelling asks for confirmation, then POSTs the booking id, date-time and customer
 * id to the server, and hides the option on success.
 */
package in.evsatra.zaloonzcustomer.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.BookingBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.databaseHelper.MerchantDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MyServices extends AppCompatActivity {
    private TextView nameOfSaloon;
    private BookingBean bookingBean;
    private TextView addressOfSaloon;
    private TextView bookingId;
    private TextView dateOfBooking;
    private TextView phoneNo;
    private TextView packages;
    private TextView service;
    private TextView total_amt;
    private TextView discount_amt;
    private TextView mycash;
    private TextView pay_amt;
    private LinearLayout serviesview;
    private LinearLayout packageview;
    /**
     * The field is static, so every onCreate of any instance replaces the shared reference.
     */
    public static MerchantDatabase merchantDatabase;
    private TextView cancelBooking;
    private SharedPrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        merchantDatabase = new MerchantDatabase(this);
        prefManager = new SharedPrefManager(this);

        Intent intent = getIntent();
        bookingBean = intent.getParcelableExtra("bookingBean");
        MobileUtils.setToolbar(this, (Toolbar) findViewById(R.id.toolbar), "My Booking");
        // The caller must supply both the ShowCancel and status extras, since equals is called on
        // them directly below.
        String showCancel = intent.getStringExtra("ShowCancel");
        String status = intent.getStringExtra("status");
        nameOfSaloon = (TextView) findViewById(R.id.nameOfSaloon);
        addressOfSaloon = (TextView) findViewById(R.id.addressOfSaloon);
        bookingId = (TextView) findViewById(R.id.bookingId);
        dateOfBooking = (TextView) findViewById(R.id.dateOfBooking);
        phoneNo = (TextView) findViewById(R.id.phoneNo);
        packages = (TextView) findViewById(R.id.packages);
        service = (TextView) findViewById(R.id.services);
        total_amt = (TextView) findViewById(R.id.total_amt);
        discount_amt = (TextView) findViewById(R.id.discount_amt);
        mycash = (TextView) findViewById(R.id.mycash);
        pay_amt = (TextView) findViewById(R.id.pay_amt);
        cancelBooking = (TextView) findViewById(R.id.cancelBooking);
        // The cancel view becomes visible only when ShowCancel equals "ShowCancel" and status is
        // exactly "Booked" or "Confirmed"; otherwise its visibility is left as the layout defines
        // it.
        if (showCancel.equals("ShowCancel")) {
            if (status.equals("Booked") || status.equals("Confirmed")) {
                cancelBooking.setVisibility(View.VISIBLE);
            }
        }

        //Setting Details
        total_amt.setText(bookingBean.getTotalOfflinePrice() + "");
        discount_amt.setText(bookingBean.getDiscountedAmount() + "");
        pay_amt.setText(bookingBean.getTotalAmountToPay() + "");
        mycash.setText(bookingBean.getMyCashUsed() + "");
        String saloonName = bookingBean.getSaloonName();
        nameOfSaloon.setText(saloonName);
        String saloonAddress = bookingBean.getSaloonAddress();
        addressOfSaloon.setText(saloonAddress);
        bookingId.setText("" + bookingBean.getBookingId());
        // The stored value must match the ISO-like pattern without a zone. The output switches to
        // day-month-year with a 12-hour clock, so a time of 14:05 shows as 02:05 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = sdf.parse(bookingBean.getBookingDateAndTime());
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            dateOfBooking.setText(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The login id from the booking is shown in the phone field.
        phoneNo.setText("" + bookingBean.getLoginId());
        serviesview = (LinearLayout) findViewById(R.id.serviesview);
        packageview = (LinearLayout) findViewById(R.id.packageview);
        String bookingTime = bookingBean.getBookingDateAndTime();

        //Cancel Booking
        cancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyServices.this);
                alertDialog.setTitle("Alert!!");
                alertDialog.setMessage("Are you sure you want to cancel");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int i) {
                        HashMap<String, String> params = new HashMap<>();
                        // Booking id, booking date-time and the stored customer id are the three
                        // POST parameters.
                        params.put("bookingId", bookingBean.getBookingId());
                        params.put("bookingDateAndTime", bookingBean.getBookingDateAndTime());
                        params.put("userId", prefManager.getCustomerId());
                        CustomRequest cancelRequest = new CustomRequest(Request.Method.POST, "https://salon-api.example:8081/cancelBooking", params, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // MobileUtils.getResult decides success from the response. Only on
                                // success is the cancel view hidden and the dialog dismissed; when
                                // it returns false, nothing else here changes.
                                boolean result = MobileUtils.getResult(response, MyServices.this);
                                if (result) {
                                    cancelBooking.setVisibility(View.GONE);
                                    dialog.dismiss();
                                    Toast.makeText(MyServices.this, "Booking has been cancelled", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any Volley error shows a generic toast and dismisses the dialog,
                                // leaving the cancel option visible.
                                Toast.makeText(MyServices.this, "error", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        RequestQueue queue = AppController.getInstance().getRequestQueue();
                        queue.add(cancelRequest);
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Choosing No only closes the dialog; no request is sent.
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        //Fetching Services
        final ArrayList<ServiceBean> services = bookingBean.getServices();
        // The booking's service list must be non-null. An empty list hides both the services
        // heading and its container.
        if (services.size() == 0) {
            service.setVisibility(View.GONE);
            serviesview.setVisibility(View.GONE);

        } else {
            for (int i = 0; i < services.size(); i++) {
                // Inflating with the container as parent gives the row its layout params, while
                // attachToRoot false defers adding it until addView at the end of the loop.
                View view = getLayoutInflater().inflate(R.layout.layoutofservices, serviesview, false);
                TextView nameOfServices = (TextView) view.findViewById(R.id.nameOfServices);
                TextView count = (TextView) view.findViewById(R.id.count);
                TextView onlinePrice = (TextView) view.findViewById(R.id.onlinePrice);
                TextView totalPrice = (TextView) view.findViewById(R.id.totalPrice);
                TextView gender = (TextView) view.findViewById(R.id.gender);
                gender.setText(services.get(i).getGender() + "");
                nameOfServices.setText(services.get(i).getItem() + "");
                final int count1 = services.get(i).getCount();
                final double chargedAmount = services.get(i).getChargedAmount();
                count.setText(services.get(i).getCount() + "");
                onlinePrice.setText(services.get(i).getChargedAmount() + "");
                // The row total is count × charged amount; for example, 2 × 150.0 gives 300.0,
                // shown as "300.0".
                final double v = count1 * chargedAmount;
                totalPrice.setText(v + "");
                serviesview.addView(view);
            }
        }
        //Fetching Packages
        final ArrayList<PackageBean> packageBeans = bookingBean.getPackageBeanArrayList();
        // The package list must be non-null as well. An empty list hides the packages heading and
        // container.
        if (packageBeans.size() == 0) {
            packages.setVisibility(View.GONE);
            packageview.setVisibility(View.GONE);

        } else {
            for (int i = 0; i < packageBeans.size(); i++) {
                View pview = getLayoutInflater().inflate(R.layout.layout_of_package, packageview, false);
                PackageBean packageBean = packageBeans.get(i);
                // This local variable shadows the packages heading field inside the loop, so the
                // field is not touched here.
                TextView packages = (TextView) pview.findViewById(R.id.packages);
                TextView gender = (TextView) pview.findViewById(R.id.gender);
                TextView nameOfPackage = (TextView) pview.findViewById(R.id.nameOfPackage);
                TextView servicesOfPackage = (TextView) pview.findViewById(R.id.servicesOfPackage);
                TextView countOfPackage = (TextView) pview.findViewById(R.id.countOfPackage);
                TextView onlinePriceOfPackage = (TextView) pview.findViewById(R.id.onlinePriceOfPackage);
                TextView totalPriceOfPackage = (TextView) pview.findViewById(R.id.totalPriceOfPackage);
                gender.setText(packageBean.getGender() + "");
                nameOfPackage.setText(packageBean.getPackageName() + "");
                ArrayList<ServiceBean> serviceBeans = packageBean.getServices();
                // A null service list leaves the package's services text empty.
                if (serviceBeans != null) {
                    for (int j = 0; j < serviceBeans.size(); j++) {
                        String serviceOfPackage = serviceBeans.get(j).getItem();
                        // Each service name is followed by a comma, so two services show as
                        // "Haircut,Shave," with a trailing comma.
                        servicesOfPackage.append(serviceOfPackage + ",");
                    }
                }
                final int count = packageBean.getCount();
                final double chargedAmt = packageBean.getChargedAmt();
                // The package total is count × charged amount; for example, 3 × 99.5 gives 298.5.
                double totalamount = count * chargedAmt;
                countOfPackage.setText(count + "");
                onlinePriceOfPackage.setText(chargedAmt + "");
                totalPriceOfPackage.setText(totalamount + "");
                packageview.addView(pview);

            }
        }
    }


}
