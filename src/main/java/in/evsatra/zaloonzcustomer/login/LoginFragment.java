/*
 * Runs the customer login screen. It checks that a phone number and password were typed, then
 * posts them to the login endpoint through Volley along with the stored FCM token and the device's
 * ANDROID_ID. On success it saves the credentials and customer id in SharedPrefManager and routes
 * on the "screen" argument. The fragment's arguments are passed unchanged to the sign-up and
 * forgot-password fragments, which replace container_login and go onto the back stack. A
 * RESULT_CODE of 2 brings up a dialog offering sign-up, and any other failure shows the server
 * MESSAGE as a toast.
 */
package in.evsatra.zaloonzcustomer.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.SaloonBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.reviews.ReviewActivity;
import in.evsatra.zaloonzcustomer.saloon.BookingActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EditText mPhoneNumber;
    private EditText mPassword;
    private  ImageView eye,eye1;
    /**
     * Arguments from getArguments(), read in init. They are forwarded to the next fragments, and
     * openMainAct reads its "screen" and "salonBean" entries.
     */
    private Bundle bundle;
    private AppCompatActivity mActivity;
    private SharedPrefManager prefManager;
    private AppController app;
    private ProgressDialog pDialog;
    private RelativeLayout forgotLayout,signUpLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * arrives through arguments instead.
     */
    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Runs from onCreateView, after onAttach has set mContext, so the prefs manager and progress
     * dialog get a live context.
     */
    private void init(View rootView) {
        bundle = getArguments();
        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);

        mPhoneNumber = (EditText) rootView.findViewById(R.id.input_Number);
        mPassword = (EditText) rootView.findViewById(R.id.input_password);
        eye = (ImageView)rootView.findViewById(R.id.eye);
        eye1 = (ImageView)rootView.findViewById(R.id.eye1);
        rootView.findViewById(R.id.login_button).setOnClickListener(this);
        rootView.findViewById(R.id.signup).setOnClickListener(this);
        rootView.findViewById(R.id.forgotpassword).setOnClickListener(this);

        // eye and eye1 form a toggle: each handler swaps the password field's input type and shows
        // the other icon, so one icon is visible at a time.
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The variation flag is combined with TYPE_CLASS_TEXT because a variation alone
                // does not form a complete input type.
                mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                eye.setVisibility(View.GONE);
                eye1.setVisibility(View.VISIBLE);
            }
        });

        eye1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eye1.setVisibility(View.GONE);
                eye.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            // Hides the keyboard before validation, so a validation toast is not covered by the
            // keyboard.
            MobileUtils.hideSoftKeyboard(getActivity(), view);
            loginUserRequest();
        } else if (view.getId() == R.id.signup) {
            openSignUpFrag();
        }else if(view.getId() == R.id.forgotpassword){
            forgotPassword();
        }

    }

    private void forgotPassword() {
        Fragment mFragment = new ForgotPasswordFragment();
        // Passes the same arguments forward so the next screen keeps the caller's routing data.
        mFragment.setArguments(bundle);
        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager
                .beginTransaction();
        mFragmentTransaction.replace(R.id.container_login, mFragment);
        // The back-stack entry lets Back return to this login screen.
        mFragmentTransaction.addToBackStack("F_TAG")
                .commit();
    }

    /**
     * Request to login user with MobileNo & Password
     */

    private void loginUserRequest() {
        // Only empty strings are rejected: whitespace-only input passes this check and is sent as
        // typed.
        if (mPhoneNumber.getText().toString().isEmpty())
            Toast.makeText(mContext, "Please Enter Phone Number", Toast.LENGTH_SHORT).show();
        else if (mPassword.getText().toString().isEmpty())
            Toast.makeText(mContext, "Please Enter Password", Toast.LENGTH_SHORT).show();
        else {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginId", mPhoneNumber.getText().toString());
            params.put("password", mPassword.getText().toString());
            params.put("userType", "3");
            // The push token comes from the prefs manager and is sent so the server can tie this
            // login to the device's messaging registration.
            params.put("fcmId", prefManager.getFcmToken());
            String android_id = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            params.put("deviceId", android_id);

            // The dialog shown here is hidden in both the success and the error listener, so every
            // completed request clears it.
            new CommonUtility(mContext).showDialog(pDialog);
            CustomRequest request = new CustomRequest(Request.Method.POST, "https://salonapp.example:8081/logIn", params, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (MobileUtils.getResult(response, mContext)) {
                                JSONObject data = MobileUtils.getJSONObject(response, "DATA");
                                // Reads the fields again when the response arrives, so the values
                                // saved are whatever the fields hold at that moment.
                                prefManager.setMobileNo(mPhoneNumber.getText().toString());
                                prefManager.setUserPassword(mPassword.getText().toString());
                                prefManager.setLoggedIn(true);
                                // The login response carries the id under "userId" inside DATA,
                                // and it is stored as the customer id.
                                prefManager.setCustomerId(MobileUtils.getJSONString(data, "userId"));
                                openMainAct();
                            } else {
                                // Code 2 is handled as "not registered" and leads to the sign-up
                                // prompt; any other failure shows the server MESSAGE.
                                if(MobileUtils.getJSONInt(response,"RESULT_CODE")==2){
                                    registerFirstDialog();

                                } else {
                                    String error = MobileUtils.getJSONString(response, "MESSAGE");
                                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            new CommonUtility(mContext).hideDialog(pDialog);
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MobileUtils.volleyErrorAlert(error, mContext);
                    new CommonUtility(mContext).hideDialog(pDialog);
                }

            });

            // A new request queue is created for each login attempt rather than a shared one.
            RequestQueue queue = Volley.newRequestQueue(mContext);
            queue.add(request);
        }
    }

    /**
     * Routes after login by comparing the "screen" argument case-insensitively, with a missing key
     * read as "". For example, "booking" opens BookingActivity with the whole bundle, and "Review"
     * opens ReviewActivity with type 1 and the salon id. "Salon" or "Photo" starts nothing, and
     * anything else starts MainActivity.
     */
    private void openMainAct() {
            if (bundle.getString("screen","").equalsIgnoreCase("Booking")){
                Intent intent=new Intent(mContext, BookingActivity.class);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
            }else if(bundle.getString("screen","").equalsIgnoreCase("Salon")||bundle.getString("screen","").equalsIgnoreCase("Photo")){

            }else if(bundle.getString("screen","").equalsIgnoreCase("Review")){
                Intent intent=new Intent(mContext, ReviewActivity.class);
                // The Review route needs a "salonBean" parcelable in the arguments to supply the
                // salon id.
                SaloonBean bean=bundle.getParcelable("salonBean");
                intent.putExtra("type",1);
                intent.putExtra("salonId",bean.getSaloonId());
                startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task so MainActivity becomes its only
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // Reached on every route, so the login host activity always closes after a successful
        // login.
        mActivity.finish();
    }

    private void registerFirstDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(mContext);

        alertDialog.setTitle("No Record");

        alertDialog.setMessage("Seems you are not registered with the entered number, Please signup first");
        alertDialog.setPositiveButton("SIGN UP",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing sign-up from the dialog goes to the same sign-up transition as
                        // the signup link.
                        openSignUpFrag();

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


    private void openSignUpFrag() {
        Fragment mFragment = new SignUpFragment();
        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager
                .beginTransaction();
        // The arguments are forwarded so sign-up and the later OTP step can still route back to
        // the caller's screen.
        mFragment.setArguments(bundle);
        mFragmentTransaction.replace(R.id.container_login, mFragment);
        mFragmentTransaction.addToBackStack("F_TAG")
                .commit();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be an AppCompatActivity; the fragment transactions use its
        // support fragment manager.
        mActivity = (AppCompatActivity) getActivity();

    }
}
