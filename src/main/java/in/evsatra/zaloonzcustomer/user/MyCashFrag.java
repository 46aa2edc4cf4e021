/*
 * Shows the customer's wallet balance and referral code, taken from a UserBean passed in the
 * fragment arguments, and wires four actions to the view. Those actions copy the code to the
 * clipboard, open the terms page, share a referral message with the app logo, and fetch the
 * balance again from the server. mContext is set in onAttach and is used by the listeners, the
 * permission check and the refresh request, so all of them rely on the fragment being attached.
 * Sharing needs storage write permission; without it the button only asks for that permission.
 */
package in.evsatra.zaloonzcustomer.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.UserBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCashFrag extends Fragment {

    //Member variable
    private Context mContext;
    private View rootView;
    private TextView termsConditions, copy_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_cash, container, false);
        // The arguments must hold a UserBean under "userBean". Its referral code fills the code
        // view, its cash fills both the amount and total balance views with an "Rs." prefix, and
        // this final reference is captured by the click listeners below.
        final UserBean userBean = getArguments().getParcelable("userBean");

        //Referral Code
        ((TextView) rootView.findViewById(R.id.referral_code)).setText(userBean.getReferCode());
        ((TextView) rootView.findViewById(R.id.amount)).setText("Rs." + userBean.getMyCash());
        ((TextView) rootView.findViewById(R.id.totalBalance)).setText("Rs." + userBean.getMyCash());
        copy_tv = (TextView) rootView.findViewById(R.id.copy_tv);
        termsConditions = (TextView) rootView.findViewById(R.id.termsConditions);

        copy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clipboard service is looked up through the host activity at click time, so
                // this works only while the fragment is attached.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The referral code is read from userBean again on each click, so the copied text
                // matches the code view.
                ClipData clipData = ClipData.newPlainText("copiedtext", userBean.getReferCode().toString());
                clipboard.setPrimaryClip(clipData);
                // The confirmation Snackbar is anchored to this fragment's root view.
                Snackbar snackbar = Snackbar.make(rootView, "Text has been copied to clipboard", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });

        //Terms And Condition Listener
        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebPage is started with "tc" under the "Change" extra, and no result is expected
                // back.
                Intent in1 = new Intent(mContext, WebPage.class);
                in1.putExtra("Change", "tc");
                startActivity(in1);
            }
        });

        //Refer Btn Click
        rootView.findViewById(R.id.refer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built before the permission check. It joins the referral code
                // with the one_link string resource, placed after a newline.
                String shareBody = "Hi, Download Salonix mobile app and SignUp using Referral Code " + userBean.getReferCode() + " and get Rs 50/- in your Wallet.Download App \n" + mContext.getResources().getString(R.string.one_link);
                // The MediaStore insertion below writes to shared storage, so the share runs only
                // when write permission is granted. Otherwise permission is requested, and the
                // user must tap the button again because nothing resumes the share afterwards.
                if (checkpermission()) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.zaloonzlogo);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // A wildcard type lets the chooser offer apps that accept both the image
                    // stream and the text extra.
                    share.setType("*/*");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // insertImage stores the logo in the device image collection under the title
                    // "Title" and returns its content URI as a string, which Uri.parse turns into
                    // the stream extra.
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), b, "Title", null);
                    Uri imageUri = Uri.parse(path);
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(share, "Select"));
                } else {
                    requestPermission();
                }
            }
        });
        //Refresh
        rootView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyCash();
            }
        });

        return rootView;
    }

    public boolean checkpermission() {
        // Only write permission is checked here, although requestPermission asks for read and
        // write together.
        int result = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    //request permission for send photo
    public void requestPermission() {
        // Request code 1 is the case matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code goes straight to the superclass call.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {


                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //Refresh Code
    private void getMyCash() {
        // The stored customer id is appended as the last path segment. Each tap on refresh sends
        // one request.
        String url = "https://salon-api.example:8081/customer/getMyCash/" + new SharedPrefManager(mContext).getCustomerId();
        CustomRequest req = new CustomRequest(url, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray DATA = MobileUtils.getJSONArray(response, "DATA");
                JSONObject dataObj = MobileUtils.getJSONObject(DATA, 0);
                // The response is read as a DATA array whose first object carries myCash. For
                // example, myCash 50 becomes the double 50.0 and shows as "Rs.50.0". Only the
                // amount view is updated; the total balance view keeps the value from the
                // arguments.
                double userMyCash = MobileUtils.getJSONDouble(dataObj, "myCash");
                ((TextView) rootView.findViewById(R.id.amount)).setText("Rs." + userMyCash);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MobileUtils.volleyErrorAlert(error, mContext);
            }
        });
        // Requests go through the application-wide Volley queue from AppController. Volley
        // delivers callbacks on the main thread, so they can touch views directly.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(req);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mContext is set by the time the view and its
        // listeners are built.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
