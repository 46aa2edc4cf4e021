/*
 * Runs the OTP verification step of sign-up and forgot-password. It shows the stored mobile
 * number, a 60-second countdown and a circular progress animation, then compares the typed code
 * with the "OTP_FETCHED" argument. An OTP_TYPE of "S" posts the sign-up fields from the arguments,
 * saves them and opens the next activity. "F" hands the arguments to ChangePasswordFragment.
 * Resend fetches a new code into otpFetched and restarts the timer, and an SMS listener fills the
 * field and submits it automatically.
 */
package in.evsatra.zaloonzcustomer.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.customViews.HoloCircularProgressBar;
import in.evsatra.zaloonzcustomer.saloon.BookingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private TextView manualOtp;
    private TextView updatetimer;
    private HoloCircularProgressBar progressBar;
    /**
     * Counter passed to animate as the target progress. startTimerProgress sets it to 1 and
     * animate adds 1 after starting, so the end callback sees 2 and does not re-run the animation.
     */
    private float progess;
    private Button buttonResendOtp;
    private Button buttonSubmitOtp;
    private AppCompatActivity mActivity;
    private SharedPrefManager prefManager;
    private View rootView;
    private Bundle bundle;
    /**
     * Expected code. It starts from the "OTP_FETCHED" argument, defaulting to 0 when absent, and
     * is replaced by a successful resend.
     */
    private int otpFetched;
    private ProgressDialog pDialog;
    /**
     * "S" selects sign-up and "F" selects the password change; any other value makes a correct
     * code do nothing.
     */
    private String otpType;

    public OtpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_otp, container, false);
        manualOtp=(TextView) rootView.findViewById(R.id.manual_otp);
        buttonResendOtp=(Button)rootView.findViewById(R.id.button_resendotp);
        buttonSubmitOtp=(Button)rootView.findViewById(R.id.submit_otp);

        buttonResendOtp.setOnClickListener(this);
        buttonSubmitOtp.setOnClickListener(this);
        prefManager=new SharedPrefManager(mContext);
         progressBar = (HoloCircularProgressBar) rootView.findViewById(R.id.holoCircularProgressBar1);
        updatetimer=(TextView) rootView.findViewById(R.id.updatetimer);


        TextView contact=rootView.findViewById(R.id.otp_contact);
        // Shows the number saved in prefs, not the "number" argument used by the resend and
        // sign-up requests.
        contact.setText(""+prefManager.getMobileNo());
        bundle=getArguments();
        otpFetched =bundle.getInt("OTP_FETCHED",0);
        otpType =getArguments().getString("OTP_TYPE","");
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        startTimerProgress();
        // The callback puts the received text into the OTP field and clicks submit, so an SMS code
        // goes through the same comparison as a typed one.
        ReceiverSMS.bindListener(new ListenerSMS() {
            @Override
            public void messageReceived(String messageText) {
                manualOtp.setText(messageText);
                buttonSubmitOtp.performClick();
            }
        });
        return rootView;
    }

    private void startTimerProgress(){
        final HoloCircularProgressBar progressBar =
                (HoloCircularProgressBar) rootView.findViewById(R.id.holoCircularProgressBar1);

        // Resets the bar to empty before each run, including runs started by resend.
        progressBar.setProgress(0.0f);
        progess=1;

        animate(progess, progressBar, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // After the first run progess is 2, so this condition fails and the animation
                // plays once per startTimerProgress call.
                if(progess<=1)
                    animate(progess, progressBar, this);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        // Counts down 60 seconds in 1-second ticks. A tick at 59000 ms left shows "59", and on
        // finish the label reads "Sent!" and resend is enabled.
        CountDownTimer Count = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

                updatetimer.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                updatetimer.setText("Sent!");
                buttonResendOtp.setEnabled(true);

            }

        };

        Count.start();

    }



    /**
     * Animates the bar's "progress" property toward the given value over 60000 ms, the same span
     * as the countdown. The internal end listener pins the bar to that value and reveals the
     * resend button, and the caller's listener runs after it.
     */
    private void animate(final float progressPercentage,
                         final HoloCircularProgressBar progressBar, Animator.AnimatorListener listener) {
        Log.i("Progress",""+progressPercentage);

        final float progress = progressPercentage;

        final ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);

        progressBarAnimator.setDuration(60000);

        progressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                progressBar.setProgress(progress);
                progressBar.destroyDrawingCache();
                buttonResendOtp.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }

        });
        progressBarAnimator.addListener(listener);
        progressBarAnimator.reverse();
        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                progressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        // The marker is placed at the target value so the bar shows where the animation is
        // heading.
        progressBar.setMarkerProgress(progress);
        progressBarAnimator.start();

        // The increment happens after start(), so the value passed in this call is unaffected and
        // only the next end-callback check sees the higher number.
        progess=progess+1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_resendotp:
                sendOtpReq();
                // Resend both requests a new code and restarts the countdown and animation from
                // zero.
                startTimerProgress();
                break;
            case R.id.submit_otp:
                String otpEntered=manualOtp.getText().toString();
                // The stored int is turned into its decimal string and compared exactly with the
                // typed text.
                if(String.valueOf(otpFetched).equals(otpEntered)){
                    if(otpType.equalsIgnoreCase("S")){
                        sendSignUpReq();
                    }else  if(otpType.equalsIgnoreCase("F")){
                        openChangePwdFrag();
                    }

                }else{
                    new CommonUtility(mContext).infoShowDialog(mContext,"Wrong OTP!","Please Enter Correct OTP");
                }
                break;
        }

    }

    private void openChangePwdFrag() {
        Fragment mFragment=new ChangePasswordFragment();
        // The flag is written into the shared argument bundle itself before it is handed to the
        // password screen.
        bundle.putBoolean("isForgotPwd",true);
        mFragment.setArguments(bundle);
        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction= mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.container_login,mFragment);
        // This transaction is not added to the back stack, so Back from the password screen does
        // not return to the OTP step.
        mFragmentTransaction.commit();
    }

    /**
     * Posts the sign-up fields that earlier screens stored in the arguments under "name",
     * "password", "number" and "referralCode".
     */
    private void sendSignUpReq() {
        final CommonUtility utility=new CommonUtility(mContext);
        String url="https://salonapp.example:8081/customerSignUp";
        Map<String,String> params=new HashMap<>();
        params.put("name",bundle.getString("name"));
        params.put("password",bundle.getString("password"));
        params.put("mobileNumber",bundle.getString("number"));
        params.put("referralCode",bundle.getString("referralCode"));


        utility.showpDialog(pDialog);
        CustomRequest request=new CustomRequest(Request.Method.POST, url, params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               // On success the entered details are saved to prefs and the user is marked logged
               // in; either way the dialog is then hidden.
               if(MobileUtils.getResult(response,mContext)){
                   prefManager.setMobileNo(bundle.getString("number"));
                   prefManager.setUserPassword(bundle.getString("password"));
                   prefManager.setCustomerName(bundle.getString("name"));
                   prefManager.setLoggedIn(true);
                   JSONObject data=MobileUtils.getJSONObject(response,"DATA");
                   // The sign-up response carries the id under "customerId", while login reads
                   // "userId".
                   prefManager.setCustomerId(MobileUtils.getJSONString(data,"customerId"));
                   openMainAct();

               }
               utility.hidepDialog(pDialog);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
                utility.hidepDialog(pDialog);

            }
        });

        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
    }

    /**
     * "Booking" opens BookingActivity with the arguments and finishes the host. Any other value,
     * including a missing one, starts MainActivity in a cleared task.
     */
    private void openMainAct() {
        if (bundle.getString("screen","").equalsIgnoreCase("Booking")){
            Intent intent=new Intent(mContext, BookingActivity.class);
            intent.putExtra("bundle",bundle);
            startActivity(intent);
            mActivity.finish();
        }else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void setPwdScreen() {
    }

    private void sendOtpReq() {
        // The mobile number from the arguments is appended to the path, and the request carries
        // the headers built by setHeader.
        String url="https://api.example:8081/resendOTP/"+bundle.getString("number");
        final CommonUtility utility=new CommonUtility(mContext);
        utility.showpDialog(pDialog);
         CustomRequest customRequest = new CustomRequest(url, null, utility.setHeader(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(MobileUtils.getResult(response,mContext)){
                            JSONObject jsonObject=MobileUtils.getJSONObject(response,"DATA");
                            // The new code replaces otpFetched, so later submits are checked
                            // against the resent code.
                            otpFetched = MobileUtils.getJSONInt(jsonObject, "otp");
                        }
                        utility.hidepDialog(pDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utility.hidepDialog(pDialog);
                MobileUtils.volleyErrorAlert(error, mContext);
            }

        });
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(customRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires an AppCompatActivity host, whose support fragment manager the password
        // transition uses.
        mActivity = (AppCompatActivity) getActivity();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
