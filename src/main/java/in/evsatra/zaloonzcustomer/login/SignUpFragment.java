/*
 * Collects a customer's name, password, phone number and optional referral code, checks them, and
 * asks the server to send an OTP before moving to the OTP screen. The sign-up button runs onClick.
 * A non-empty referral code is first checked by validReferral, which calls fetchOtp only if the
 * server accepts it. An empty code skips that check. fetchOtp checks the form locally, posts the
 * OTP request, and on success opens OtpFragment with every entered value plus this fragment's own
 * arguments. onAttach must run before onCreateView, because init and every dialog use the context
 * and activity it stores.
 */
package in.evsatra.zaloonzcustomer.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    /**
     * Views found in init. name and password are also cleared by the dialogs below when the user
     * dismisses a validation error.
     */
    private EditText name, phoneNumber, password, refferal;
    private CardView sendOtp;
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    private ProgressDialog pDialog;
    private ImageView eye, eye1;
    private FragmentTransaction mFragmentTransaction;
    /**
     * indianNumberregex is set in init. mRefferal holds the trimmed referral code, or "N/A" when
     * none was typed, and is forwarded to the OTP screen as referralCode.
     */
    private String indianNumberregex, mRefferal;
    private SharedPrefManager prefManager;
    /**
     * Arguments given to this fragment. They are copied into the OTP screen's bundle, so they must
     * be present when an OTP is sent.
     */
    private Bundle prevBundle;
    private boolean loginToPlaceOrder;
    private AppCompatActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // init has to run before the listener is attached, because it looks up the sendOtp card.
        init(rootView);
        sendOtp.setOnClickListener(this);
        return rootView;
    }

    private void init(View rootView) {
        prevBundle = getArguments();
        // Accepts exactly ten digits whose first digit is 4 to 9. For example, "9876543210"
        // matches, but "1234567890" and "987654321" do not.
        indianNumberregex = "^[456789]\\d{9}$";
        // mContext was stored in onAttach, which the fragment lifecycle runs before onCreateView.
        prefManager = new SharedPrefManager(mContext);
        mFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        name = (EditText) rootView.findViewById(R.id.input_name);
        phoneNumber = (EditText) rootView.findViewById(R.id.input_phonenumber);
        password = (EditText) rootView.findViewById(R.id.input_password);
        refferal = (EditText) rootView.findViewById(R.id.input_refferal);
        sendOtp = (CardView) rootView.findViewById(R.id.signup_otp);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        eye = (ImageView) rootView.findViewById(R.id.eye);
        eye1 = (ImageView) rootView.findViewById(R.id.eye1);
        // The two eye icons act as one toggle. Tapping eye makes the password readable and swaps
        // in eye1. Tapping eye1 masks it again and brings eye back, so only one icon is visible at
        // a time.
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                eye.setVisibility(View.GONE);
                eye1.setVisibility(View.VISIBLE);

            }
        });


        eye1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                eye1.setVisibility(View.GONE);
                eye.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.signup_otp) {
            mRefferal = refferal.getText().toString();
            // Trimming means a code made only of spaces counts as empty and skips the server
            // check.
            mRefferal = mRefferal.trim();
            // With no referral code, "N/A" is sent on to the OTP screen and the form goes straight
            // to local validation.
            if (mRefferal.matches("")) {
                mRefferal = "N/A";
                fetchOtp();
            } else {
                validReferral(mRefferal);
            }
        }

    }

    private void validReferral(String mRefferal) {
        // Uri.encode escapes the code so characters such as '/' or spaces cannot change the
        // request path.
        CustomRequest customRequest = new CustomRequest("https://api.example:8081/isValidReferral/" + Uri.encode(mRefferal), null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A rejected code shows a dialog that can only be closed with Ok. The form stays
                // as typed, and no OTP request is made.
                if (MobileUtils.getResult(response, mContext)) {
                    //Goto Otp page
                    fetchOtp();
                } else {
                    //Show dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Regarding Referal Code");
                    builder.setMessage("Please Enter Correct Referal Code ");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server failures are reported through MobileUtils, and fetchOtp is
                // not called.
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });


        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        requestQueue.add(customRequest);
    }


    private void fetchOtp() {
        // The checks run in a fixed order and stop at the first failure, so the user sees one
        // dialog at a time. The order is name, password presence, any empty field, password
        // length, then phone format.
        final String mName = name.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            // On OK, this dialog clears the name field. The password and phone are left untouched.
            infoValidNameDialog(mContext, getResources().getString(R.string.heading_invalidname), getResources().getString(R.string.heading_invalidnamedesc));

        } else {
            final String mPassword = password.getText().toString();
            if (TextUtils.isEmpty(mPassword)) {
                infoValidPasswordDialog(mContext, getResources().getString(R.string.heading_passwordlenth), getResources().getString(R.string.heading_invalidpassworddesc));

            } else {
                final String mPhoneNumber = phoneNumber.getText().toString();

                // Name and password are already known to be non-empty here, so in practice this
                // branch catches only an empty phone number.
                if (mName.matches("") || mPassword.matches("") || mPhoneNumber.matches("")) {
                    new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.heading_fieldempty), getResources().getString(R.string.message_fieldempty));
                } else if (mPassword.length() <= 5 || mPassword.matches("")) {
                    new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.heading_passwordlenth), getResources().getString(R.string.message_passwordlenth));
                } else {
                    // The phone is not trimmed, so a leading or trailing space makes the regex
                    // fail. The regex already requires ten digits, so the length test adds no
                    // further case.
                    if (!mPhoneNumber.matches(indianNumberregex) || mPhoneNumber.length() <= 9) {
                        new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.heading_invalidnumber), getResources().getString(R.string.message_invalidnumber));
                    } else {
                        String url = "https://api.example:8081/sendOTP";
                        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
                        // The progress dialog is shown before the request is queued. Both the
                        // response and error listeners hide it.
                        new CommonUtility(mContext).showpDialog(pDialog);

                        Map<String, String> params = new HashMap<>();
                        // The server receives the raw phone number as loginId, along with the
                        // fixed userType and otpType codes.
                        params.put("loginId", "" + mPhoneNumber);
                        params.put("userType", "3");
                        params.put("otpType", "1");

                        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                                null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (MobileUtils.getResult(response, mContext)) {
                                    // The DATA field of the response is passed on unchanged to
                                    // OtpFragment as OTP_FETCHED.
                                    int otpFetched = MobileUtils.getJSONInt(response, "DATA");
                                    Fragment fragment = new OtpFragment();
                                    // The new bundle starts as a copy of this fragment's arguments
                                    // and then adds the sign-up values. The arguments must
                                    // therefore have been set, since prevBundle is dereferenced
                                    // here and below.
                                    Bundle bundle = new Bundle(prevBundle);
                                    bundle.putInt("OTP_FETCHED", otpFetched);
                                    bundle.putString("OTP_TYPE", "S");
                                    bundle.putString("name", mName);
                                    bundle.putString("number", mPhoneNumber);
                                    bundle.putString("password", mPassword);
                                    bundle.putString("referralCode", mRefferal);
                                    // If screen was missing from the arguments, it is written as
                                    // an empty string so OtpFragment always finds a value.
                                    bundle.putString("screen", prevBundle.getString("screen", ""));
                                    bundle.putParcelable("salonBean", prevBundle.getParcelable("salonBean"));
                                    FragmentManager manager = mActivity.getSupportFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    fragment.setArguments(bundle);
                                    // The transaction uses mActivity's manager, not the one built
                                    // in init. Adding it to the back stack lets the back button
                                    // return to this form with its fields intact.
                                    transaction.replace(R.id.container_login, fragment, "F_TAG");
                                    transaction.addToBackStack("F_TAG").commit();
                                } else {
                                    // Otp Sending Failed
                                    if (MobileUtils.getJSONInt(response, "RESULT_CODE") == 5) {
                                        alreadyRegister();
                                    }
                                }
                                new CommonUtility(mContext).hidepDialog(pDialog);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("ContentValues", "Error: " + error.getMessage());
                                // NoConnectionError and TimeoutError get their own titles but
                                // share the no-internet description. Every other error shows the
                                // server-error text.
                                if (error instanceof NoConnectionError) {
                                    new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_desc));
                                } else if (error instanceof TimeoutError) {
                                    new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.timeout), getResources().getString(R.string.no_internet_desc));

                                } else {
                                    new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.server_error), getResources().getString(R.string.server_error_desc));


                                }

                                new CommonUtility(mContext).hidepDialog(pDialog);

                            }
                        });
                        requestQueue.add(jsObjRequest);

                    }

                }

            }
        }
    }

    /**
     * Shown when the server reports that the number already has an account.
     */
    private void alreadyRegister() {

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(mContext);
        alertDialog.setTitle("Already Registered");
        alertDialog.setMessage("Entered Number is Already Registered With Us, Please Login To Proceed");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing Ok finishes the whole host activity, not just this fragment. CANCEL
                // only closes the dialog and leaves the form on screen.
                getActivity().finish();
            }
        });
        alertDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        alertDialog.show();
    }

    /**
     * Unlike CommonUtility's dialog of the same name, this one also clears the referral field when
     * OK is pressed.
     */
    public void infoShowDialog(Context context, String titleMessage, String descMessage) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setTitle(titleMessage);
        alertDialog.setMessage(descMessage);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refferal.setText("");
            }
        });
        alertDialog.show();
    }

    /**
     * Used when the name is empty. Pressing OK clears the name field.
     */
    public void infoValidNameDialog(Context context, String titleMessage, String descMessage) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setTitle(titleMessage);
        alertDialog.setMessage(descMessage);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                name.setText("");
            }
        });
        alertDialog.show();
    }

    /**
     * Used when the password is empty. Pressing OK clears the password field.
     */
    public void infoValidPasswordDialog(Context context, String titleMessage, String descMessage) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setTitle(titleMessage);
        alertDialog.setMessage(descMessage);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                password.setText("");
            }
        });
        alertDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast needs the host activity to be an AppCompatActivity, or attaching throws
        // ClassCastException. The stored activity is later used to replace this fragment with
        // OtpFragment.
        mActivity = (AppCompatActivity) getActivity();
    }


}
