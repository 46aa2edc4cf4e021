/*
 * Collects and checks a new password, then POSTs it and, on success, stores it locally. In
 * forgot-password mode, set by the isForgotPwd argument, the old-password field is hidden and
 * omitted, and success clears the back stack and returns to LoginFragment. Otherwise the old
 * password is required and success pops back to the previous screen. The click handler validates
 * before changePassword runs, and a progress dialog stays up from the request until either
 * listener fires.
 */
package in.evsatra.zaloonzcustomer.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sets a new password, either after the forgot-password OTP (argument isForgotPwd, in
 * container_login) or from the profile (asks for the old password too).
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * Both are set in onAttach, before onCreateView uses them.
     */
    private Context mContext;
    private AppCompatActivity mActivity;
    private SharedPrefManager prefManager;
    private ProgressDialog pDialog;
    private EditText oldPassword, newPassword, confirmPassword;
    /**
     * The fragment's arguments, or an empty Bundle when none were given, so later reads fall back
     * to their defaults.
     */
    private Bundle bundle;
    private boolean isForgotPwd;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        bundle = getArguments() != null ? getArguments() : new Bundle();
        isForgotPwd = bundle.getBoolean("isForgotPwd", false);
        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);

        oldPassword = (EditText) rootView.findViewById(R.id.input_old_password);
        newPassword = (EditText) rootView.findViewById(R.id.input_new_password);
        confirmPassword = (EditText) rootView.findViewById(R.id.input_confirm_password);
        rootView.findViewById(R.id.change_password).setOnClickListener(this);
        // In forgot mode the old password is unknown, so the field is hidden and skipped by
        // validation.
        if (isForgotPwd)
            oldPassword.setVisibility(View.GONE);
        else if (mActivity.getSupportActionBar() != null)
            mActivity.getSupportActionBar().setTitle("Change Password");
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first so any alert or next screen is not covered.
        MobileUtils.hideSoftKeyboard(mActivity, view);
        CommonUtility utility = new CommonUtility(mContext);
        String mOld = oldPassword.getText().toString();
        String mNew = newPassword.getText().toString();
        String mConfirm = confirmPassword.getText().toString();
        // Checks run in order and only the first failure is shown. For example, new "abc12" with a
        // different confirm value reports the length rule, not the mismatch.
        if ((!isForgotPwd && mOld.isEmpty()) || mNew.isEmpty() || mConfirm.isEmpty()) {
            utility.infoShowDialog(mContext, getResources().getString(R.string.heading_fieldempty), getResources().getString(R.string.message_fieldempty));
        } else if (mNew.length() < 6) {
            utility.infoShowDialog(mContext, getResources().getString(R.string.heading_passwordlenth), getResources().getString(R.string.message_passwordlenth));
        } else if (!mNew.equals(mConfirm)) {
            utility.infoShowDialog(mContext, "Password Mismatch", "New Password and Confirm Password do not match");
        } else {
            changePassword(mOld, mNew);
        }
    }

    private void changePassword(String mOld, final String mNew) {
        // Uses the number passed in the arguments, falling back to the stored mobile number when
        // none was given.
        String number = bundle.getString("number", prefManager.getMobileNo());
        Map<String, String> params = new HashMap<>();
        params.put("loginId", number);
        params.put("newPassword", mNew);
        // oldPassword is sent only in the profile flow; forgot mode sends just loginId and
        // newPassword.
        if (!isForgotPwd)
            params.put("oldPassword", mOld);

        final CommonUtility utility = new CommonUtility(mContext);
        utility.showpDialog(pDialog);
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://salonapp.example:8081/changePassword", params, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.hidepDialog(pDialog);
                        // MobileUtils.getResult decides whether the server accepted the change;
                        // when it returns false nothing further happens here.
                        if (MobileUtils.getResult(response, mContext)) {
                            // The stored password is updated only after the server accepts, so it
                            // matches the new one.
                            prefManager.setUserPassword(mNew);
                            Toast.makeText(mContext, "Password Changed Successfully", Toast.LENGTH_SHORT).show();
                            if (isForgotPwd) {
                                openLoginFrag();
                            } else {
                                mActivity.onBackPressed();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utility.hidepDialog(pDialog);
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });
        // This request runs on a queue created here, not on the shared AppController queue.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
    }

    /**
     * Clears the forgot-password steps off the back stack and shows the log-in screen again.
     */
    private void openLoginFrag() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back cannot return to the
        // OTP or password steps.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = new LoginFragment();
        // The same arguments, including number and isForgotPwd, are handed on to the new
        // LoginFragment.
        fragment.setArguments(bundle);
        manager.beginTransaction().replace(R.id.container_login, fragment).commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppCompatActivity) getActivity();
    }
}
