/*
 * Saloon search screen: each text change posts the typed text with the stored latitude and
 * longitude for suggestions, which are shown in a list below the field. Choosing a suggestion or
 * pressing the keyboard's search action opens SaloonListActivity with the chosen name and the
 * saloon endpoint url. Tapping the location label opens LocationActivity for a result, and the
 * returned location name replaces the label text. suggRequest holds the latest suggestion request
 * so each new keystroke can cancel the previous one.
 */
package in.evsatra.zaloonzcustomer.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;
import in.evsatra.zaloonzcustomer.saloon.SaloonListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaloonSearchActivity extends AppCompatActivity {
 private SharedPrefManager prefManager;
 private EditText searchET;
 private ListView suggestionLV;
 /**
  * Replaced wholesale by each suggestion response and read by item clicks by position, so it stays
  * in step with the adapter built from it.
  */
 private ArrayList<String> suggList;
 /**
  * Only the latest in-flight request is kept.
  */
 private CustomRequest suggRequest;
 private TextView locTV;
 /**
  * Request code matched in onActivityResult to recognise LocationActivity's result.
  */
 private int locReqCode = 1234;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_saloon_search);
  Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
  setSupportActionBar(toolbar);
  prefManager = new SharedPrefManager(this);
  searchET = (EditText) findViewById(R.id.search_sal_et);
  locTV = (TextView) findViewById(R.id.loc_tv);
  // Shows the stored location name until a new one is picked.
  locTV.setText(prefManager.getCurrLocName());
  findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    onBackPressed();
   }
  });

  locTV.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    openLocAct();
   }
  });
  suggestionLV = (ListView) findViewById(R.id.search_result_lv);
  searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // Only the search action is consumed; returning false for other actions lets the system handle
    // them.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
     // Trims the typed text, so "  spa " is searched as "spa".
     openSalListAct(String.valueOf(searchET.getText()).trim());
     handled = true;
    }
    return handled;
   }
  });

  suggestionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position indexes suggList, which backs the adapter set in setSuggestionList.
    openSalListAct(suggList.get(position));
   }
  });

  searchET.addTextChangedListener(new TextWatcher() {
   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Fires on every change, including deletions, so each keystroke sends a request.
    sendReq(String.valueOf(s));
   }

   @Override
   public void afterTextChanged(Editable s) {

   }
  });

 }

 private void openSalListAct(String saloonName) {
  Intent intent = new Intent(this, SaloonListActivity.class);
  intent.putExtra("saloonName", saloonName);
  // The list screen receives the endpoint to query along with the name.
  intent.putExtra("url", "https://backend.example:8081/customer/getSaloon");
  startActivity(intent);
 }

 private void sendReq(String saloonName) {
  // Cancelling the older request keeps a slow earlier response from overwriting suggestions for
  // newer text.
  if (suggRequest != null) {
   suggRequest.cancel();
  }

  Map<String, String> params = new HashMap<>();
  // The stored value is expected as "latitude,longitude", e.g. "12.9,77.6" gives "12.9" and
  // "77.6"; a value without a comma has no index 1.
  String[] latLng = prefManager.getCurrLocLatLng().split(",");
  params.put("latitude", latLng[0]);
  params.put("longitude", latLng[1]);
  params.put("saloonName", saloonName);


  suggRequest = new CustomRequest(Request.Method.POST,
          "https://backend.example:8081/customer/suggestionList",
          params, null,
          new Response.Listener<JSONObject>() {

           @Override
           public void onResponse(JSONObject response) {
            // getResult decides whether the response counts as success; otherwise the current
            // suggestions stay as they are.
            if (MobileUtils.getResult(response, SaloonSearchActivity.this)) {
             JSONArray data = MobileUtils.getJSONArray(response,
                     "DATA");
             suggList = MobileUtils.jsonArrayToList(data);
             // A fresh adapter is built for each response and the list is made visible.
             setSuggestionList();
            }
           }
          },
          new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
            MobileUtils.volleyErrorAlert(error, SaloonSearchActivity.this);
           }
          }
  );
  RequestQueue queue = AppController.getInstance().getRequestQueue();
  queue.add(suggRequest);
 }

 private void setSuggestionList() {
  ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
          R.layout.support_simple_spinner_dropdown_item, suggList);
  suggestionLV.setAdapter(adapter);
  suggestionLV.setVisibility(View.VISIBLE);

 }

 private void openLocAct() {
  Intent intent = new Intent(SaloonSearchActivity.this, LocationActivity.class);
  startActivityForResult(intent, locReqCode);
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  // Both checks are needed: a cancelled pick returns a non-OK result and leaves the label
  // unchanged.
  if (resultCode == RESULT_OK && requestCode == locReqCode) {
   locTV.setText(data.getStringExtra("location"));
  }
  super.onActivityResult(requestCode, resultCode, data);
 }
}
