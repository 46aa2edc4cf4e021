/*
 * Edit form for the customer's name, email and gender, prefilled from the UserBean passed in as
 * "userBean". Pressing save runs isValid, which checks name, gender and email in that order and
 * calls saveDetails only when they pass. saveDetails posts the form with the stored customer id,
 * shows a progress dialog until the response or error, and on a parsed user hands the updated bean
 * to ProfileActivity. mContext comes from onAttach and is used for the preferences, dialog, toasts
 * and request queue.
 */
package in.evsatra.zaloonzcustomer.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.UserBean;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.parser.CommonParser;
import in.evsatra.zaloonzcustomer.parser.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class EditProfileFrag extends Fragment {
    private Context mContext;
    /**
     * Arguments bundle; it must contain the "userBean" parcelable.
     */
    private Bundle bundle;
    private TextView nameTV, emailTV;
    private RadioButton femaleRb, maleRB;
    private ProgressDialog pDialog;
    private SharedPrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        prefManager = new SharedPrefManager(mContext);

        bundle = getArguments();
        // The avatar text below uses the first character of the name, so the name must be
        // non-empty; a name starting with "S" shows "S".
        UserBean userBean = bundle.getParcelable("userBean");

        ((TextView)rootView.findViewById(R.id.user_number)).setText(userBean.getUserNumber());
        ((TextView)rootView.findViewById(R.id.user_image)).setText(String.valueOf(userBean.getUserName().charAt(0)));

        nameTV = (TextView) rootView.findViewById(R.id.input_name);
        nameTV.setText(userBean.getUserName());

        emailTV = (TextView) rootView.findViewById(R.id.input_email);
        emailTV.setText(userBean.getUserEmail());

        femaleRb = (RadioButton) rootView.findViewById(R.id.female_rb);
        maleRB = (RadioButton) rootView.findViewById(R.id.male_rb);

        // Matching ignores case, so "female" or "MALE" also preselect; any other value, including
        // null, leaves both buttons unchecked so the user must choose.
        String gender = userBean.getUserGender();
        if ("Female".equalsIgnoreCase(gender)) {
            femaleRb.setChecked(true);
        } else if ("Male".equalsIgnoreCase(gender)) {
            maleRB.setChecked(true);
        }

        // Created once per view and reused by every save.
        pDialog = MobileUtils.setCustomProgressDialog(mContext);

        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValid();
            }
        });
        return rootView;
    }

    private void isValid() {
        // Checks run in order and stop at the first failure, showing a single toast.
        if (TextUtils.isEmpty(nameTV.getText())) {
            Toast.makeText(mContext, "Please Fill Name", Toast.LENGTH_SHORT).show();
        } else if (!(femaleRb.isChecked()) && !(maleRB.isChecked())) {
            Toast.makeText(mContext, "Please Enter Gender", Toast.LENGTH_SHORT).show();
        } else {
            String email = emailTV.getText().toString().trim();
            String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
            // An empty email is optional and skips the pattern. This tests the untrimmed text, so
            // a blanks-only field is not empty here and then fails the pattern as an empty trimmed
            // string.
            if (TextUtils.isEmpty(emailTV.getText().toString())) {
               saveDetails();
            } else if (!email.matches(emailPattern)) {
                Toast.makeText(mContext, "Please enter valid email", Toast.LENGTH_SHORT).show();
            } else {
                saveDetails();
            }
        }
    }

    private void saveDetails() {
        final CommonUtility utility = new CommonUtility(mContext);
        utility.showDialog(pDialog);
        HashMap<String, String> params = new HashMap<>();

        // The name is sent untrimmed.
        params.put("name", String.valueOf(nameTV.getText()));

        // Whichever button is checked sets gender; if both were checked, the later put replaces
        // the earlier one.
        if (femaleRb.isChecked()) {
            params.put("gender", "Female");
        }
        if (maleRB.isChecked()) {
            params.put("gender", "Male");
        }

        // Sends the raw field text, not the trimmed copy validated above, and sends it even when
        // empty.
        params.put("emailId", String.valueOf(emailTV.getText()));
        params.put("customerId",prefManager.getCustomerId());

        CustomRequest request = new CustomRequest(Request.Method.POST,
                "https://backend.example:8081/updateCustomerInfo",
                params, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The parser calls back on this listener; only a non-null parsed object
                        // leads to ProfileActivity.
                        new CommonParser().userBeanParsing(mContext, response, new ResponseCallback() {
                            @Override
                            public void onSuccessReceive(Object object) {
                                if(object!=null){
                                    Toast.makeText(mContext, "Your profile has been updated", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(mContext,ProfileActivity.class);
                                    Bundle bundle = new Bundle();
                                    // fragmentType 1 and the updated bean travel together in a
                                    // bundle under "bundle"; NO_HISTORY keeps the new activity off
                                    // the back stack once the user leaves it.
                                    bundle.putInt("fragmentType",1);
                                    bundle.putParcelable("userBean",(UserBean)object);
                                    intent.putExtra("bundle",bundle);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onSuccessReceiveObjects(Object[] objects) {

                            }

                            @Override
                            public void onErrorReceive(String errorMsg) {

                            }
                        });

                        // Runs after the parser returns, whichever callback fired.
                        utility.hideDialog(pDialog);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MobileUtils.volleyErrorAlert(error, mContext);
                        utility.hideDialog(pDialog);
                    }
                }
        );
        // Volley.newRequestQueue builds a new queue for each save rather than sharing one.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
