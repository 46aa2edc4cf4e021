/*
 * Static helpers for the customer app, with no fields and so no shared state. They cover JSON
 * readers that fall back to defaults instead of throwing, evaluation of the server's result code,
 * status and gender labels, dialogs and pickers, time and date string conversion, opening-hours
 * and validity checks against the device clock, a deal countdown and a cashback calculation. Most
 * JSON readers first pass through checkKeyAndNull, and getResult builds on getJSONString and
 * getJSONInt. The pickers and the opening-hours text use the 24-to-12 hour converters, setTimer
 * uses getTimeDiff, isBookingAllowed uses getDate, and getCurrentLocation asks
 * getLocationUserPermission before it reads the location.
 */
package in.evsatra.zaloonzcustomer.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.DealsBean;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.checkinternet.NoInternetActivity;
import in.evsatra.zaloonzcustomer.gps.GPSTracker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileUtils {

    /**
     * Capitalises each word and leaves a trailing space. Repeated spaces give empty words, which
     * stay empty.
     */
    public static void setCapital(final TextView capital, final String salonName, Context con){
        if(!TextUtils.isEmpty(salonName)){
            String[] words=salonName.split(" ");
            StringBuilder builder=new StringBuilder();
            String word="";
            for(int i=0;i<words.length;i++){
                word=words[i];
                // A word that is already capitalised or starts with a non-letter is unchanged,
                // e.g. "hair  spa" becomes "Hair  Spa " with the double space kept through the
                // empty middle word.
                if(!word.isEmpty()) word=word.substring(0,1).toUpperCase()+word.substring(1);
                builder.append(word+" ");
            }
            // An empty or null name leaves the view's earlier text in place.
            capital.setText(""+builder.toString());
        }
    }

    public static Boolean checkPermission(Context con){
        boolean result = ContextCompat.checkSelfPermission(con,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean result1 = ContextCompat.checkSelfPermission(con,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        // True only when both storage permissions are granted; a partial grant counts as missing.
        return result && result1;

    }

    public static void setBookingStatus(Integer status,TextView statusTv,Context mContext){
        // Codes 0 to 5 each set a label and a colour. Any other code only resets the colour to
        // black and leaves whatever text the view already had.
        switch (status){
            case 0:
                statusTv.setText("Booked");
                statusTv.setTextColor(mContext.getResources().getColor(R.color.yellow));
                break;
            case 1:
                statusTv.setText("Denied");
                statusTv.setTextColor(mContext.getResources().getColor(R.color.red));
                break;
            case 2:
                statusTv.setText("Cancelled");
                statusTv.setTextColor(mContext.getResources().getColor(R.color.red));
                break;
            case 3:
                statusTv.setText("Confirmed");
                statusTv.setTextColor(mContext.getResources().getColor(R.color.yellow));
                break;
            case 4:
                statusTv.setText("Completed");
                statusTv.setTextColor(mContext.getResources().getColor(R.color.green));
                break;
            case 5:
                statusTv.setText("Missed");
                statusTv.setTextColor(mContext.getResources().getColor(R.color.red));
                break;
            default:
                statusTv.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    public static void setGender(String gender,TextView genderTv,Context mContext){
        // Unknown values hide the view instead of writing a label; the three known values only set
        // text and colour.
        switch (gender){
            case "Both":
                genderTv.setText("Unisex");
                genderTv.setTextColor(mContext.getResources().getColor(R.color.green));
                break;
            case "Male":
                genderTv.setText("Men");
                genderTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                break;
            case "Female":
                genderTv.setText("Women");
                genderTv.setTextColor(mContext.getResources().getColor(R.color.dark_pink));
                break;
            default:
                genderTv.setVisibility(View.GONE);
        }
    }

    public static void showAlert(Context context, String message) {
        // A one-button dialog whose OK button just dismisses it; no result goes back to the
        // caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public static boolean getJSONStatus(JSONObject jo) {
        // Defaults to true, so a response without a usable status counts as success; only a
        // present status other than "success" (case-insensitive) gives false.
        boolean status = true;
        if (checkKeyAndNull(jo, "status"))
            try {
                status = jo.getString("status").equalsIgnoreCase("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return status;
    }

    public static String getJSONString(JSONObject jo, String para) {
        String value = "";
        if (checkKeyAndNull(jo, para))
            try {
                // Android's JSONObject.getString also turns a number or boolean into its text, so
                // only missing keys and JSON null fall back to the empty string.
                value = jo.getString(para);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return value;
    }

    public static int getJSONInt(JSONObject jo, String para) {
        // -1 is the fallback for a missing key, JSON null or a value that cannot be read as an
        // int, so callers cannot tell a real -1 from a failure.
        int value = -1;
        try {

            if (checkKeyAndNull(jo, para))
                value = jo.getInt(para);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long getJSONLong(JSONObject jo, String para) {
        // Same -1 fallback rule as getJSONInt.
        long value = -1;
        try {

            if (checkKeyAndNull(jo, para))
                value = jo.getLong(para);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONObject getJSONObject(JSONArray jArr, int pos) {
        JSONObject value = null;
        try {
            // A null array, an index out of range or an element that is not an object all land in
            // the catch and give null.
            value = (JSONObject) jArr.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONObject getJSONObject(JSONObject jo, String para) {
        JSONObject value = null;
        try {

            // Only has() is checked here, so a JSON null value reaches getJSONObject, throws, and
            // still ends as null through the catch.
            if (jo.has(para))
                value = jo.getJSONObject(para);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONArray getJSONArray(JSONArray jArr, int pos) {
        JSONArray value = null;
        try {
            // Same null fallback as the object version: a missing index or an element that is not
            // an array gives null.
            value = (JSONArray) jArr.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONArray getJSONArray(JSONObject jo, String para) {
        JSONArray value = null;
        try {

            if (checkKeyAndNull(jo, para))
                value = jo.getJSONArray(para);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static double getJSONDouble(JSONObject jo, String para) {
        // Defaults to 0, so a missing value and a real 0.0 look the same.
        double value = 0f;
        try {

            if (checkKeyAndNull(jo, para))
                value = jo.getDouble(para);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static short getJSONShort(JSONObject jo, String para) {
        short value = 0;
        try {

            if (checkKeyAndNull(jo, para))
                value = toShort(jo.get(para));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getJSONBoolean(JSONObject jo, String para) {
        boolean value = false;
        try {

            // A value that getBoolean cannot read as a boolean throws into the catch, leaving
            // false.
            if (checkKeyAndNull(jo, para))
                if (jo.getBoolean(para))
                    value = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static ArrayList<HashMap<String, String>> jsonArrayToListMap(
            JSONArray rowArr) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        // A null or empty array gives an empty list, never null.
        if (rowArr != null && rowArr.length() > 0) {
            for (int i = 0; i < rowArr.length(); i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                try {
                    Iterator<String> keys = ((JSONObject) rowArr.get(i)).keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each value is stored as its text: nested objects and arrays become their
                        // JSON text, and JSON null becomes "null". The maps keep the array's order
                        // in the list.
                        hm.put(key, String.valueOf(((JSONObject) rowArr.get(i))
                                .get(key)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(hm);

            }

        }

        return list;
    }

    public static ArrayList<String> jsonArrayToList(JSONArray rowArr) {
        ArrayList<String> list = new ArrayList<String>();

        if (rowArr != null) {
            int len = rowArr.length();
            for (int i = 0; i < len; i++) {
                try {
                    // Elements are stored as their toString text, so numbers and nested JSON
                    // become strings and JSON null becomes "null".
                    list.add(rowArr.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        return list;
    }

    private static Short toShort(Object o) {
        short value = 0;
        try {
            // Parses the value's text, so any non-integer text or a number outside -32768..32767
            // is caught and gives 0.
            value = Short.parseShort(String.valueOf(o));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static boolean checkKeyAndNull(JSONObject response, String key) {
        // True only for a non-null object whose key exists with a value other than JSON null;
        // every reader that uses it returns its default otherwise.
        if (response != null && response.has(key) && !response.isNull(key))
            return true;
        else
            return false;
    }

    public static boolean getResult(JSONObject response, Context mContext) {
        boolean value = false;
        Log.d("MGL", response.toString());
        // The token is saved on every call, even when RESULT_CODE marks a failure; a response
        // without TOKEN saves the empty string.
        SharedPrefManager sharedPrefManager = new SharedPrefManager(mContext);

        sharedPrefManager.setToken(MobileUtils.getJSONString(response,
                "TOKEN"));
        int result_code = MobileUtils.getJSONInt(response, "RESULT_CODE");
        // Code 4 only shows the server's MESSAGE as a toast and still returns false; only code 0
        // counts as success, and a missing code reads as -1.
        if (result_code == 4)
            Toast.makeText(mContext, MobileUtils.getJSONString(response, "MESSAGE"), Toast.LENGTH_SHORT).show();
        if (result_code == 0)
            value = true;
        return value;
    }

    /**
     * Timeouts and other errors open a dialog. No connection opens the no-internet screen.
     */
    public static void volleyErrorAlert(VolleyError volleyError, final Context mContext) {
        if (volleyError instanceof NoConnectionError) {
            Intent inoconn = new Intent(mContext, NoInternetActivity.class);
            // The clear flags drop the current task, so back navigation does not return to the
            // screen that failed.
            inoconn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(inoconn);
        } else if (volleyError instanceof TimeoutError) {
            // Both dialog cases build a new CommonUtility per call with the string resources as
            // title and description.
            new CommonUtility(mContext).infoShowDialog(mContext, mContext.getResources().getString(R.string.timeout), mContext.getResources().getString(R.string.no_internet_desc));

        } else {
            new CommonUtility(mContext).infoShowDialog(mContext, mContext.getResources().getString(R.string.server_error), mContext.getResources().getString(R.string.server_error_desc));

        }
    }

    public static void setToolbar(final AppCompatActivity appCompatActivity, Toolbar mToolbar, String title)
    {

        if(mToolbar!=null)
        {
            ActionBar ab;
            // setSupportActionBar must run before getSupportActionBar, which would otherwise
            // return null and skip the title and up-button setup.
            appCompatActivity.setSupportActionBar(mToolbar);
            mToolbar.setTitleTextColor(appCompatActivity.getResources().getColor(android.R.color.white));
            ab = appCompatActivity.getSupportActionBar();
            if (ab != null) {
                ab.setHomeButtonEnabled(true);

                ab.setTitle(title);

                ab.setDisplayHomeAsUpEnabled(true);

                ab.setDisplayShowHomeEnabled(true);

            }

            // Set after setSupportActionBar, because installing the toolbar as action bar can
            // replace an earlier navigation listener; the up arrow then behaves like the back key.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appCompatActivity.onBackPressed();
                }
            });
        }
    }

    public static ProgressDialog setCustomProgressDialog(Context mContext) {
        // The dialog is returned unshown and cannot be cancelled by the user, so the caller must
        // show it and always dismiss it.
        ProgressDialog pDialog = new ProgressDialog(mContext,R.style.MyTheme);
        pDialog.setIndeterminate(true);
        pDialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_animation));
        pDialog.setCancelable(false);
        return pDialog;
    }

    public static Dialog setCustomDialog(Context mContext) {

        // Like the progress dialog, it is returned unshown and not cancellable; the message is
        // fixed text written into the inflated layout's text view.
        Dialog mDialog = new Dialog(mContext,R.style.AppTheme);
        View view=LayoutInflater.from(mContext).inflate(R.layout.progress_bar,null);

        mDialog.setContentView(view);
        TextView progress_msg=(TextView)view.findViewById(R.id.text);
        progress_msg.setText("There is always some room for more Beauty ");
        mDialog.setCancelable(false);
        return mDialog;

    }

    public static void hideSoftKeyboard(Activity activity, View view){
        InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
    public static String dateToddmmyyy(String strDate) {
        SimpleDateFormat sdf;
        Date date = null;
        // An empty string is returned unchanged. Otherwise the same formatter is re-patterned with
        // applyPattern so that a yyyy-MM-dd value is written back as dd-MM-yyyy.
        if(!strDate.isEmpty()) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = sdf.parse(strDate);
              } catch (ParseException e) {
                e.printStackTrace();
            }
            sdf.applyPattern("dd-MM-yyyy");
            strDate = sdf.format(date);
        }

        return strDate;
    }
    public static void showTimePicker(final TextView timeTV,Context mContext,int hour,int minute){
        // The false flag opens the picker in 12-hour mode. The picked time is passed on with an
        // unpadded minute, e.g. 14 and 5 give "14:5", which bookingConvert24TimeTo12 formats as
        // "02:05 PM".
        TimePickerDialog tpd=new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    timeTV.setText(bookingConvert24TimeTo12(hourOfDay + ":" + minute));
            }
        },hour,minute,false);
        tpd.show();
    }

    public static String convert24TimeTo12(String time24){
        // Dots are read as colons and a one-digit minute is taken as tens, so "9.3" becomes "9:30"
        // and "09:30 AM". An hour alone, such as "18", becomes "18:00" and "06:00 PM". A parse
        // failure gives "".
        time24=time24.replace(".",":");
        String[] length=time24.split(":");
        if(length.length>1){
            if(length[1].length()==1){
                time24+="0";
            }
        }else{
            time24+=":00";
        }
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String time12 = "";
        try {
            time12 = date12Format.format(date24Format.parse(time24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time12;
    }
    public static String bookingConvert24TimeTo12(String time24){
        time24=time24.replace(".",":");
        String[] length=time24.split(":");
        if(length.length>1){
            // Unlike convert24TimeTo12, a one-digit minute is left as a minute, so "14:5" parses
            // as 14:05 rather than 14:50, matching the unpadded minute from showTimePicker.
            if(length[1].length()==1){
            }
        }else{
            time24+=":00";
        }
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String time12 = "";
        try {
            time12 = date12Format.format(date24Format.parse(time24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time12;
    }
    public static String convert12TimeTo24(String time12){
        // The AM/PM marker is matched in the default locale, e.g. "02:05 PM" gives "14:05:00".
        // Text that does not parse gives "".
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm:00");
        String time24 = "";
        try {
            time24 = date24Format.format(date12Format.parse(time12));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time24;
    }
    public static String convertTimeDotToColon(String time24){
        // Gives the same padded text that convert24TimeTo12 parses, without converting it: "9.3"
        // becomes "9:30", "18" becomes "18:00", and "9:30" stays as it is.
        time24=time24.replace(".",":");
        String[] length=time24.split(":");
        if(length.length>1){
            if(length[1].length()==1){
                time24+="0";
            }
        }else{
            time24+=":00";
        }
        return time24;
    }
    public static void showDatePicker(final TextView textView, Context mContext, int year, int month, int day){
        DatePickerDialog dpd=new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month starts at 0, hence the +1. Parts are not zero-padded, so
                // month index 2 and day 5 end in "-3-5".
                textView.setText(year+"-"+(month+1)+"-"+dayOfMonth);
            }
        },year,month,day);
        dpd.show();
    }
    public static String getHomeSrvVal(int homeSrv){
        // Maps the home-service code 1, 2 or 3 to display text; any other code gives the empty
        // string.
        switch (homeSrv){
            case 1:
                return "Home Service Only";
            case 2:
                return "No Home Service Available";
            case 3:
                return "Home Service Available";
            default:
                return "";
        }
    }

    public static String isOpenNow(String time){
        // Compares whole hours only: the opening time is checked against the current hour, with no
        // closing time, so "9.30" at 9:59 still reads as closed. Text that is not a number throws
        // NumberFormatException, which is not caught here.
        double openTime=Double.parseDouble(time);
        double now= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String open="Closed ";
        if(openTime<=now){
            open="Open Now ";
        }
        return open;
    }
    public static String timeStr(HashMap time){
        String openTime=String.valueOf(time.get("open"));
        String closeTime=String.valueOf(time.get("close"));
        String val="";
        // String.valueOf turns a missing "open" into "null", so a missing open time and -1 both
        // read as closed for the day.
        if(openTime==null || openTime.equalsIgnoreCase("null") || openTime.equalsIgnoreCase("-1")){
            val="Closed Today ("+time.get("day")+")";
        }else{
            double open=Double.parseDouble(openTime);
            double close=Double.parseDouble(closeTime);
            double now= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            // Open means open <= current hour < close, in whole hours, e.g. open "9.30", close
            // "18" at 9:45 gives "Closed Now\nOpens At 09:30 AM - 06:00 PM (day)", because 9.30 >
            // 9.
            if(open<=now && close>now){
                val="Open Now "+convert24TimeTo12(""+time.get("open"))+" - "+convert24TimeTo12(""+time.get("close"))+" ("+time.get("day")+")" ;
            }else{
                val="Closed Now\nOpens At "+convert24TimeTo12(""+time.get("open"))+" - "+convert24TimeTo12(""+time.get("close"))+" ("+time.get("day")+")";
            }
        }
        return val;
    }
    public static HashMap timeDayOpenToClose(HashMap time){
        String openTime=String.valueOf(time.get("open"));
        String closeTime=String.valueOf(time.get("close"));
        HashMap hash=new HashMap();
        // Builds a new map rather than editing the input. A closed day gets "Closed" as its open
        // text and an empty close text.
        if(openTime==null || openTime.equalsIgnoreCase("null") || openTime.equalsIgnoreCase("-1")){
            hash.put("day",time.get("day"));
            hash.put("open","Closed");
            hash.put("close","");
        }else{
            hash.put("day",time.get("day"));
            hash.put("open",convert24TimeTo12(""+openTime));
            hash.put("close",convert24TimeTo12(closeTime));
        }
        return hash;
    }

    /**
     * Returns at most one address, or null without the location grant, when location is
     * unavailable, or when geocoding fails.
     */
    public static List<Address> getCurrentLocation(Activity mActivity){
        List<Address> addresses=null;
        if(getLocationUserPermission(mActivity)){
            GPSTracker gps = new GPSTracker(mActivity);
            // Geocoding runs only when the tracker reports a usable location; the list can also
            // come back empty when no address matches.
            if (gps.canGetLocation()) {
                Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
                try {
                    addresses = geocoder.getFromLocation(gps.getLatitude(),gps.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return addresses;
    }

    /**
     * Returns false without a grant of fine location, asking for it unless a rationale is due. The
     * request code is 1, so results arrive in the activity's onRequestPermissionsResult.
     */
    public static boolean getLocationUserPermission(Activity  mActivity) {
        boolean status = true;
        // Request fine location only when it is missing and no rationale needs to be shown
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION))
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            // Stays false even when a request was just made, because the grant arrives later
            // through the activity callback, so callers have to try again after it.
            status = false;
        }
        return status;
    }

    public static String changeDateFormat(String from, String to, String strDate) {
        SimpleDateFormat sdf;
        Date date = null;
        if(!strDate.isEmpty()) {
            // Locale.ENGLISH makes month and day names parse and print the same on any device
            // locale. An empty input is returned unchanged.
            sdf = new SimpleDateFormat(from, Locale.ENGLISH);
            try {
                date = sdf.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sdf.applyPattern(to);
            strDate = sdf.format(date);
        }

        return strDate;
    }
    public static boolean isBookingAllowed(SaloonBean salDeatils){
        Date d1,d2,current_date;
        boolean valid = false;
        // Both bounds must be present. Date.compareTo returns -1, 0 or 1, so the check means
        // validFrom <= now < validTo, with the start instant counted as inside.
        if (!TextUtils.isEmpty(salDeatils.getValidTo()) && !TextUtils.isEmpty(salDeatils.getValidFrom())) {
            d1 = getDate(salDeatils.getValidTo());
            d2 = getDate(salDeatils.getValidFrom());
            current_date = new Date();
            if (current_date.compareTo(d1) == -1 && current_date.compareTo(d2) != -1) {
                valid = true;
            }
        }
        return valid;
    }
    public static boolean isValid(SaloonBean salDeatils){
        boolean valid=false;
        if(!TextUtils.isEmpty(salDeatils.getValidTo()) && !TextUtils.isEmpty(salDeatils.getValidFrom())){
            String valid_to = salDeatils.getValidTo();
            String valid_from = salDeatils.getValidFrom();
            // The pattern has no zone field, so a trailing zone suffix is skipped and both bounds
            // are read in the default zone, unlike getDate, which handles a trailing Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d1;
            Date d2;
            try {
               d1 = sdf.parse(valid_to);
               d2 = sdf.parse(valid_from);
               Date currentDate = new Date();
                // Formatting and parsing now again drops the milliseconds so the clock compares at
                // second precision. The check is strict on both ends: now must be after validFrom
                // and before validTo.
                String currentdate = sdf.format(currentDate);
                Date d3 = sdf.parse(currentdate);
                if (d2.before(d3) && d1.after(d3)) {
                    valid=true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return valid;
    }
    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the default zone, or in UTC when it ends in Z (rewritten
     * to "+0000"); returns null on failure. Text past the pattern is ignored.
     */
    public static Date getDate(String d1){
        d1 = d1.replaceAll("Z$", "+0000");
        Date date1 = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Only the "+0000" suffix switches to UTC; any other offset falls in the ignored tail
            // and is read in the default zone.
            if (d1.endsWith("+0000")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date1 = format.parse(d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }
    /**
     * Returns end minus now in milliseconds, or 0 when the input is empty or fails to parse. The
     * zone name before the year (Date.toString: English, default zone) is stripped first so it
     * does not have to be resolved (IST is ambiguous), leaving the parse on the default zone.
     */
    public static long getTimeDiff(String convertedTime){
        long difference=0;
        if(!TextUtils.isEmpty(convertedTime)){
            // Drops the word that starts with a letter just before the trailing number, keeping
            // the number, so "... 10:00:00 IST <year>" becomes "... 10:00:00 <year>".
            convertedTime=convertedTime.replaceAll(" [A-Za-z]\\S* (\\d+)$"," $1");
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyy", Locale.US);
            Date validTo;
            try {
                validTo = format.parse(convertedTime);
                long currentDate = new Date().getTime();
               // Negative once the end time has passed; the caller receives that value unchanged.
               difference = validTo.getTime() - currentDate;
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return difference;
    }

    public static void setTimer(final TextView tv, String end){
        // A duration of zero or less, from a passed, empty or unparsable end, makes CountDownTimer
        // call onFinish at once, so the view shows "deal over!".
        new CountDownTimer(MobileUtils.getTimeDiff(end),1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // All units come from whole minutes, e.g. 90,061,000 ms gives 1501 min, 25 h and 1
                // day, so "1 day(s) left". 5,400,000 ms gives 90 min and 1 h, so "1:30". Minutes
                // are not padded, so 65 min shows "1:5".
                long min=millisUntilFinished / (1000 * 60);
                long hour = min / 60;
                long day = hour / 24;
                String time;
                if(day > 0) {
                    time=day + " day(s) left";
                }else {
                    time=(hour%24)+":"+min%60;
                }
                tv.setText(time);
            }

            @Override
            public void onFinish() {
                tv.setText("deal over!");
            }
        }.start();
    }

    /**
     * No deal gives 0 cashback.
     */
    public static int calCB(double payableAmt, DealsBean dealApplied) {
        int cashback;
        if(dealApplied==null){
            cashback=0;
        }else {
            String type=dealApplied.getCashbackType();
            int cbAmount=dealApplied.getCashBackDiscountAmount();
            int maxCB=dealApplied.getMaxCashBack();
            double as=cbAmount;
            // "Percent" (any case) takes that percentage of the payable amount; any other type
            // uses the amount as a flat value, e.g. 10 percent of 450 gives 45.
            if(("Percent").equalsIgnoreCase(type)){
                as=(payableAmt*cbAmount)/100;
            }
            // The maximum caps the result, so 45 with a maximum of 30 gives 30. A maximum of 0
            // gives 0.
            if(maxCB<=as){
                as=(double)maxCB;
            }
            // The cast truncates, so 10 percent of 255 (25.5) gives 25.
            cashback=(int)as;
        }
        return cashback;
    }
}
