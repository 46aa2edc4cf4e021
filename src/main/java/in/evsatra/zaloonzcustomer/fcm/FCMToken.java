/*
 * Reacts to a new Firebase Instance ID token by saving it in SharedPrefManager and then
 * registering it with the backend. sendTokenToServer posts the token with the device's ANDROID_ID,
 * plus the customer id when a user is logged in, through the app-wide Volley queue from
 * AppController. The reply's RESULT_CODE is only logged.
 */
package in.evsatra.zaloonzcustomer.fcm;

import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class FCMToken extends FirebaseInstanceIdService {
    /**
     * Created in onTokenRefresh before sendTokenToServer runs, because sendTokenToServer reads the
     * login state from it and must not be called first.
     */
    SharedPrefManager prefManager;
    @Override
    public void onTokenRefresh() {
        Log.d("mglToken","in fcm");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("mglToken", refreshedToken);

        prefManager=new SharedPrefManager(getApplicationContext());

        prefManager.setFcmToken(refreshedToken);
        sendTokenToServer(refreshedToken);
    }
    private void sendTokenToServer( String token) {
        HashMap<String, String> params=new HashMap<>();
        params.put("fcmId",token);
        // ANDROID_ID identifies this device to the server, so the token can be tied to the device
        // even when no user is logged in.
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        params.put("deviceId", android_id);
        // userId is sent only for a logged-in customer; otherwise the server receives just fcmId
        // and deviceId.
        if(prefManager.isLoggedIn()) {
            params.put("userId", prefManager.getCustomerId());
        }
        Log.d("devlogggggggggg",""+token);
        CustomRequest customRequest=new CustomRequest(Request.Method.POST, "https://salonly.example:8081/updateFcmId", params, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result= MobileUtils.getJSONInt(response,"RESULT_CODE");
                Log.d("devlogggggggggg",""+result);
                            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue queue= AppController.getInstance().getRequestQueue();
        queue.add(customRequest);
    }
}
