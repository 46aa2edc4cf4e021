/*
 * Validates a typed phone number, posts it to the sendOTP endpoint, and on success replaces itself
 * in R.id.container_login with OtpFragment. The new fragment gets the arguments this one was
 * given, plus the returned OTP, the type flag "F" and the number. onAttach must run before
 * onCreateView, because the context it stores builds the progress dialog, and the activity it
 * casts serves the keyboard call and the fragment transaction. The progress dialog is shown before
 * the request is queued and is hidden in both the success and the error listener.
 */
package in.evsatra.zaloonzcustomer.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for the registered number and sends a forgot-password OTP; OtpFragment then leads to
 * ChangePasswordFragment.
 */
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private AppCompatActivity mActivity;
    private EditText phoneNumber;
    private ProgressDialog pDialog;
    /**
     * Arguments from the caller, such as where to go after log in. They are copied into
     * OtpFragment's bundle so those keys survive the OTP step; this may be null.
     */
    private Bundle prevBundle;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        prevBundle = getArguments();
        // Needs mContext, so it relies on onAttach having run first.
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        phoneNumber = (EditText) rootView.findViewById(R.id.input_phonenumber);
        rootView.findViewById(R.id.send_otp).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        MobileUtils.hideSoftKeyboard(mActivity, view);
        final String mPhoneNumber = phoneNumber.getText().toString().trim();
        // Only ten digits whose first digit is 4 to 9 pass. "9876543210" is sent, while
        // "1234567890" or "98765" shows the invalid-number dialog and nothing is requested.
        if (!mPhoneNumber.matches("^[456789]\\d{9}$")) {
            new CommonUtility(mContext).infoShowDialog(mContext, getResources().getString(R.string.heading_invalidnumber), getResources().getString(R.string.message_invalidnumber));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("loginId", mPhoneNumber);
        // Fixed codes sent with every request from this screen; they are not read from the input.
        params.put("userType", "3");
        params.put("otpType", "2");

        final CommonUtility utility = new CommonUtility(mContext);
        utility.showpDialog(pDialog);
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.example:8081/sendOTP", params, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.hidepDialog(pDialog);
                        if (MobileUtils.getResult(response, mContext)) {
                            // Copying prevBundle keeps this fragment's own arguments untouched
                            // when the OTP keys are added; a null prevBundle starts an empty one.
                            Bundle bundle = prevBundle != null ? new Bundle(prevBundle) : new Bundle();
                            // OTP_FETCHED is the integer read from the response's DATA field.
                            bundle.putInt("OTP_FETCHED", MobileUtils.getJSONInt(response, "DATA"));
                            bundle.putString("OTP_TYPE", "F");
                            bundle.putString("number", mPhoneNumber);
                            Fragment fragment = new OtpFragment();
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container_login, fragment, "F_TAG");
                            // The back-stack entry lets back return from OtpFragment to this
                            // screen.
                            transaction.addToBackStack("F_TAG").commit();
                        } else if (MobileUtils.getJSONInt(response, "RESULT_CODE") == 2) {
                            utility.infoShowDialog(mContext, "Not Registered", "Entered Number is Not Registered With Us, Please Sign Up First");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utility.hidepDialog(pDialog);
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an AppCompatActivity for this cast. mContext and mActivity stay null
        // until this runs.
        mActivity = (AppCompatActivity) getActivity();
    }
}
