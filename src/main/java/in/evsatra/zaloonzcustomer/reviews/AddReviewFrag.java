/*
 * Collects a star rating and a written review for a salon and posts them to the reviews service.
 * onAttach stores the context and host activity before onCreateView uses them to set the toolbar,
 * build the preferences helper and progress dialog, and read the arguments. The done button then
 * runs saveReview, which checks the inputs, sends a form POST through the shared request queue,
 * and finishes the host activity once the server reports success.
 */
package in.evsatra.zaloonzcustomer.reviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.CommonUtility;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass for adding the reviews.
 * */

public class AddReviewFrag extends Fragment {

    private ProgressDialog pDialog;
    private AppCompatActivity mActivity;
    private Context mContext;
    private SharedPrefManager prefManager;
    private View rootView;
    private Bundle bundle;

    public AddReviewFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_review, container, false);

        // mActivity and mContext are already set here because onAttach runs before onCreateView.
        MobileUtils.setToolbar(mActivity, (Toolbar) rootView.findViewById(R.id.toolbar), "Add Review");

        prefManager = new SharedPrefManager(mContext);
        pDialog = MobileUtils.setCustomProgressDialog(mContext);
        // The arguments carry salonId and, when the review belongs to a booking, bookingId;
        // saveReview reads both from this bundle.
        bundle = getArguments();

        rootView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveReview();
            }
        });

        return rootView;
    }

    private void saveReview() {

        EditText reviewET = rootView.findViewById(R.id.review_et);
        RatingBar ratingBar = rootView.findViewById(R.id.rating_bar);

        // A RatingBar reports 0 when no star is chosen, so the rating is checked first; a rating
        // of 3.5 with empty text passes this check and stops at the next branch instead.
        if (ratingBar.getRating() <= 0) {

            Toast.makeText(mContext, "Please Share Your Rating!!", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(reviewET.getText().toString())) {

            Toast.makeText(mContext, "Please Share Your Experience!!", Toast.LENGTH_SHORT).show();

        } else {

            Map<String, String> params = new HashMap<>();
            params.put("saloonId", bundle.getString("salonId"));
            params.put("review", reviewET.getText().toString());
            params.put("postedBy", prefManager.getCustomerId());
            params.put("postedName", prefManager.getCustomerName());
            params.put("tag", "a@b");
            // The float rating is sent as text, so 4 stars becomes "4.0".
            params.put("rating", "" + ratingBar.getRating());

            String bookingId = bundle.getString("bookingId");

            // bookingId is added only when present, so reviews opened without a booking are sent
            // without that key.
            if (!TextUtils.isEmpty(bookingId))
                params.put("bookingId", bookingId);


            final CommonUtility utility = new CommonUtility(mContext);
            utility.showpDialog(pDialog);

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                    "https://reviews-api.example:8081/addReview", params, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // MobileUtils.getResult decides whether the response counts as
                            // success; only then is the thank-you shown and the host activity
                            // closed, which ends the review screen.
                            if (MobileUtils.getResult(response, mContext)) {
                                Toast.makeText(mActivity, "Thank You For Your Review!", Toast.LENGTH_SHORT).show();
                                mActivity.finish();
                            }
                            // The dialog is hidden for every successful HTTP response, whether or
                            // not the result check passed.
                            utility.hidepDialog(pDialog);
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    utility.hidepDialog(pDialog);
                    MobileUtils.volleyErrorAlert(error, mContext);
                }
            });


            // The request goes on the app-wide queue from AppController rather than on a new queue
            // per call.
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (AppCompatActivity) getActivity();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
