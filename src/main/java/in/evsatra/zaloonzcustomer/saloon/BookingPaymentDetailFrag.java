/*
 * Collects the details for a salon booking, checks the chosen time against the salon's hours for
 * that weekday, and posts the booking as JSON. onAttach stores the context and activity.
 * onCreateView reads the salon from the arguments, fills the header and the customer fields, and
 * wires the pickers, the summary watchers and the book button. The button runs every check before
 * sendBookingReq runs. sendBookingReq adds up the cart from the merchant database, works out how
 * much MyCash is used, and opens the success screen when the server accepts the booking.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.databaseHelper.MerchantDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Needs the arguments bundle to hold a "salonBean" parcelable; sendBookingReq also reads
 * "dealBean" and "userMyCash" from that same bundle.
 */
public class BookingPaymentDetailFrag extends Fragment {
    /**
     * Both this field and mActivity are set in onAttach, which runs before onCreateView, so they
     * can be used when the view is built.
     */
    private Context mContext;
    private AppCompatActivity mActivity;
    private SharedPrefManager prefManager;
    private Bundle bundle;
    private View rootView;
    private SaloonBean bean;
    private EditText custNameET, custNumET, dateET, timeET;
    private TextView salonNameTV, salonAddrTV, aptDatesDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_booking_payment_detail, container, false);
        prefManager = new SharedPrefManager(mContext);
        bundle = getArguments();

        mActivity.getSupportActionBar().setTitle("Booking Details");

        // The salon bean supplies the header text, the per-weekday opening hours and the ids sent
        // with the request.
        bean = bundle.getParcelable("salonBean");

        // The calendar is taken once, when the view is created, and gives the starting values for
        // both pickers.
        Calendar calendar = Calendar.getInstance();
        salonNameTV = (TextView) rootView.findViewById(R.id.salon_name);
        salonAddrTV = (TextView) rootView.findViewById(R.id.salon_address);
        aptDatesDetails = (TextView) rootView.findViewById(R.id.apt_dates_details);

        dateET = (EditText) rootView.findViewById(R.id.book_date);
        timeET = (EditText) rootView.findViewById(R.id.book_time);
        custNameET = (EditText) rootView.findViewById(R.id.cust_name);
        custNumET = (EditText) rootView.findViewById(R.id.cust_num);

        Button nextBtn = (Button) rootView.findViewById(R.id.book_btn);

        salonNameTV.setText(bean.getSaloonName());
        // The address line joins the trimmed house number, locality and city, for example "12,
        // Park Street, Pune".
        salonAddrTV.setText(bean.getHno().trim() + ", " + bean.getLocality().trim() + ", " + bean.getCity().trim());

        custNameET.setText("" + prefManager.getCustomerName());
        custNumET.setText("" + prefManager.getMobileNo());

        dateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker writes the chosen date into dateET; the later weekday lookup parses
                // that text with the "yyyy-M-d" pattern.
                MobileUtils.showDatePicker(dateET, mContext, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        });

        timeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A time cannot be picked until a date is set, because the summary and the booking
                // check need both.
                if (TextUtils.isEmpty(String.valueOf(dateET.getText()))) {
                    Toast.makeText(mContext, "Please Select Date First", Toast.LENGTH_SHORT).show();
                } else {
                    MobileUtils.showTimePicker(timeET, mContext, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                }
            }
        });

        dateET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers call aptDateTime, so the summary line follows any change to either
                // field.
                aptDateTime();
            }
        });

        timeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                aptDateTime();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The weekday, schedule and time checks run only when both date and time are
                // filled; otherwise a toast asks for them.
                if (!TextUtils.isEmpty(timeET.getText().toString()) && !TextUtils.isEmpty(dateET.getText().toString())) {
                    // Index 0 is Monday, so getScheduleTiming() entries are read in
                    // Monday-to-Sunday order; the "E" pattern turns the date into a short day name
                    // matched against this list.
                    List<String> daysList = new ArrayList<>(Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"));
                    String weekDay = MobileUtils.changeDateFormat("yyyy-M-d", "E", dateET.getText().toString());
                    // Each schedule entry is a map whose "open" and "close" values pass through
                    // MobileUtils helpers before being parsed as HH:mm.
                    HashMap timeMap = bean.getScheduleTiming().get(daysList.indexOf(weekDay));

                    String open = String.valueOf(timeMap.get("open"));
                    String close = String.valueOf(timeMap.get("close"));
                    String booking_time = timeET.getText().toString();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    try {

                        Date close_time = simpleDateFormat.parse(MobileUtils.convertTimeDotToColon(close));
                        Date book_time = simpleDateFormat.parse(MobileUtils.convert12TimeTo24(booking_time));
                        Date open_time = simpleDateFormat.parse(MobileUtils.convertTimeDotToColon(open));

                        // All three times are placed on today's date, so only hour and minute
                        // decide the comparison. For example, with open 10:00 and close 20:00, a
                        // booking at 18:30 is accepted and one at 21:00 gets the closed message.
                        Calendar CLOSETIME = Calendar.getInstance();
                        CLOSETIME.set(
                                CLOSETIME.get(Calendar.YEAR),
                                CLOSETIME.get(Calendar.MONTH),
                                CLOSETIME.get(Calendar.DAY_OF_MONTH),
                                close_time.getHours(),
                                close_time.getMinutes()
                        );

                        Calendar OPENTIME = Calendar.getInstance();
                        OPENTIME.set(
                                OPENTIME.get(Calendar.YEAR),
                                OPENTIME.get(Calendar.MONTH),
                                OPENTIME.get(Calendar.DAY_OF_MONTH),
                                open_time.getHours(),
                                open_time.getMinutes()
                        );

                        Calendar BOOKINGTIME = Calendar.getInstance();
                        BOOKINGTIME.set(
                                BOOKINGTIME.get(Calendar.YEAR),
                                BOOKINGTIME.get(Calendar.MONTH),
                                BOOKINGTIME.get(Calendar.DAY_OF_MONTH),
                                book_time.getHours(),
                                book_time.getMinutes()
                        );

                        // The name and number are checked only after the times parse. If parsing
                        // fails, the catch only prints the stack trace and the user sees nothing.
                        if (!TextUtils.isEmpty(custNameET.getText().toString()) && !TextUtils.isEmpty(custNumET.getText().toString())) {

                            // The length check counts characters, so the number must be exactly
                            // ten long before the time window is tested.
                            if (custNumET.getText().toString().length()!=10){
                                Snackbar.make(rootView, "Phone number must be of 10 digits", Snackbar.LENGTH_LONG).show();

                            }else
                            if (OPENTIME.getTimeInMillis() < BOOKINGTIME.getTimeInMillis() && BOOKINGTIME.getTimeInMillis() < CLOSETIME.getTimeInMillis()) {

                                sendBookingReq();

                            } else {
                                if (OPENTIME.after(BOOKINGTIME)) {

                                    Snackbar.make(rootView, "Saloon is not open yet", Snackbar.LENGTH_LONG).show();

                                } else if (BOOKINGTIME.after(CLOSETIME)) {

                                    Snackbar.make(rootView, "Saloon have been closed", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Snackbar.make(rootView, "Please enter your name and phone number", Snackbar.LENGTH_LONG).show();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                } else {
                    Toast.makeText(mContext, "Please Select Date And Time", Toast.LENGTH_SHORT).show();
                }


            }
        });

        return rootView;
    }

    private void sendBookingReq() {
        // dealsBean may be absent, in which case no coupon, deal or cashback fields are sent.
        DealsBean dealsBean = bundle.getParcelable("dealBean");
        // The three sums come from the shared cart database held by BookingActivity. totalAmt is
        // the offline price, chargedAmt is what is charged and totalOnlineAmt is the online price.
        double totalAmt = BookingActivity.merchantDatabase.sumOfflinePrices();
        double chargedAmt = BookingActivity.merchantDatabase.sumChargedAmt();
        double totalOnlineAmt = BookingActivity.merchantDatabase.sumOnlineAmt();
        double taxes = 0;
        // up to 20% of the payable amount may be covered by the user's MyCash balance
        double myCash = 20 * (chargedAmt + taxes) / 100;
        // Bundle.getDouble gives 0.0 when the key is missing, and then no MyCash is used.
        double userMyCash = bundle.getDouble("userMyCash");
        // The MyCash amount is capped by the user's balance. For example, chargedAmt 500 gives a
        // cap of 100; with a balance of 60, myCash is 60 and totalAmountToPay becomes 440.
        if (myCash > userMyCash) myCash = userMyCash;

        SharedPrefManager prefManager = new SharedPrefManager(mContext);

        // The cart lookup returns two lists: index 0 holds services and index 1 holds packages.
        ArrayList<ArrayList<HashMap<String, Object>>> db = new MerchantDatabase(mContext).fetchBucketItemMap();
        ArrayList<HashMap<String, Object>> beanArrayList = db.get(0);
        ArrayList<HashMap<String, Object>> packageArrayList = db.get(1);

        // Empty service or package lists are left out of the payload instead of being sent as
        // empty arrays.
        HashMap map = new HashMap();
        if (beanArrayList != null && beanArrayList.size() > 0)
            map.put("services", beanArrayList);

        if (packageArrayList != null && packageArrayList.size() > 0)
            map.put("packages", packageArrayList);

        map.put("saloonId", bean.getSaloonId());
        map.put("saloonName", bean.getSaloonName());

        map.put("bookingDateAndTime", MobileUtils.changeDateFormat("yyyy-mm-dd", "mm-dd-yyyy", String.valueOf(dateET.getText())) + " " + MobileUtils.convert12TimeTo24(String.valueOf(timeET.getText())));
        map.put("saloonAddress", bean.getHno() + ", " + bean.getLocality() + ", " + bean.getCity() + ", " + bean.getState());
        map.put("customerId", prefManager.getCustomerId());
        map.put("loginId", prefManager.getMobileNo());
        map.put("mobileNumber", custNumET.getText().toString());
        map.put("customerName", custNameET.getText().toString());
        map.put("totalOfflinePrice", "" + totalAmt);
        // The discount is the offline total minus the charged amount, for example 600 - 500 = 100.
        map.put("discountedAmount", "" + (totalAmt - chargedAmt));
        map.put("taxAmount", "0");
        map.put("myCashUsed", "" + myCash);
        map.put("totalAmountToPay", "" + (chargedAmt + taxes - myCash));
        map.put("totalOnlinePrice", "" + (totalOnlineAmt));


        map.put("instructions", String.valueOf(((TextView) rootView.findViewById(R.id.instruct_et)).getText()));

        if (dealsBean != null) {
            // A deal of type 2 is sent as an applied coupon; any other type is sent as a deal
            // code.
            if (dealsBean.getDealType() == 2) {
                map.put("couponApplied", dealsBean.getDealCode());

            } else {
                map.put("dealCode", dealsBean.getDealCode());
            }
            // Cashback is worked out on the amount left after MyCash is taken off, the same value
            // sent as totalAmountToPay.
            map.put("cashbackAmount", MobileUtils.calCB(chargedAmt + taxes - myCash, dealsBean));
        }

        JSONObject jsonObject = new JSONObject(map);

        // The payload map becomes the JSON body of a POST; the result and any error come back in
        // the two listeners below.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://booking-api.example:8081/customer/bookAppointment", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // MobileUtils.getResult decides success from the response; on failure, the toast
                // shows the response's "MESSAGE" field.
                if (MobileUtils.getResult(response, mContext)) {

                    // The success screen gets the salon name and the date and time text as the
                    // user entered them.
                    Intent in1 = new Intent(mContext, BookingSuccessful.class);
                    in1.putExtra("Name", bean.getSaloonName().toString());
                    in1.putExtra("Date", dateET.getText().toString());
                    in1.putExtra("Time", timeET.getText().toString());
                    startActivity(in1);
                    Toast.makeText(mContext, "Booked Successfully", Toast.LENGTH_SHORT).show();
                    // The cart is rebuilt only after a successful booking, so a failed request
                    // leaves the cart as it was.
                    BookingActivity.merchantDatabase.recreateCart();
                } else {
                    Toast.makeText(mContext, MobileUtils.getJSONString(response, "MESSAGE"), Toast.LENGTH_SHORT).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors go to a shared alert helper; the cart is not changed.
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });

        // A new request queue is created for each booking attempt.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);

    }


    /**
     * Shows the "Booked Appointment for ... at ..." line only when both fields have text, and
     * clears it as soon as either is empty.
     */
    private void aptDateTime() {
        if (!TextUtils.isEmpty(String.valueOf(dateET.getText())) && !TextUtils.isEmpty(timeET.getText())) {
            aptDatesDetails.setText("Booked Appointment for " + dateET.getText() + " at " + timeET.getText());
        } else {

            aptDatesDetails.setText("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity is cast to AppCompatActivity so onCreateView can set the support
        // action bar title.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
