/*
 * Shows one salon image from an ImageBean argument in a zoomable PhotoView and lets the customer
 * like it, comment on it or share it. Like and comment each build a JSON body with the image id,
 * the salon id and a one-element list holding the customer's id and name from SharedPrefManager.
 * They POST it with Volley, and only the success callbacks change the UI. Sharing writes the
 * currently shown bitmap to a cache file and offers it through a FileProvider content URI.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailVPFrag extends Fragment {
    private AppCompatActivity mActivity;
   private PhotoView photo_view;
    private PhotoViewAttacher photoViewAttacher;
    private Context mContext;
    private boolean isImageFitToScreen;
    private ImageView like ,comment,share;
    private CardView commentcard;
    private Button postComment;
    private EditText text_comment;
    /**
     * Created in onCreateView from mContext, which onAttach has already set. It supplies the
     * customer id and name for every like and comment.
     */
    private SharedPrefManager sharedPrefManager;


    public ImageDetailVPFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_image_detail_v, container, false);
        photo_view= (PhotoView) rootView.findViewById(R.id.photo_view);
        like=(ImageView)rootView.findViewById(R.id.like);
        comment=(ImageView)rootView.findViewById(R.id.comment);
        commentcard=(CardView)rootView.findViewById(R.id.commentcard);
        share=(ImageView)rootView.findViewById(R.id.share);
        sharedPrefManager = new SharedPrefManager(mContext);
        postComment=(Button)rootView.findViewById(R.id.postComment);
        text_comment=(EditText)rootView.findViewById(R.id.text_comment);

        // The fragment must be created with a parcelable ImageBean under the key bean. Its image
        // id and salon id go into every request below, and its url gives the picture path.
        final ImageBean bean = getArguments().getParcelable("bean");
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        // The body holds activityId (the image id), saloonId and listOfLike with one object of
        // userId and name. A success response colors the like button green and shows a toast.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONArray jsonArray=new JSONArray();
                JSONObject jsonObject=new JSONObject();
                JSONObject params= new JSONObject();
                try {
                    jsonObject.put("userId",sharedPrefManager.getCustomerId());
                    jsonObject.put("name",sharedPrefManager.getCustomerName());
                    jsonArray.put(jsonObject);
                    params.put("activityId",bean.getImageId());
                    params.put("saloonId",bean.getSaloonId());
                    params.put("listOfLike",jsonArray);
                    JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://salonapp.example:8081/imageLike", params,                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    like.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                                    Toast.makeText(mContext, "Thanks for your response", Toast.LENGTH_SHORT).show();
                                }
                            },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                        }
                    });
                    // A new Volley queue is built from the fragment's context on every tap.
                    RequestQueue requestQueue = Volley.newRequestQueue(mContext);
                    requestQueue.add(jsonObjectRequest);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               commentcard.setVisibility(View.VISIBLE);

            }

        });
        rootView.findViewById(R.id.cancelComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentcard.setVisibility(View.GONE);
            }
        });
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // Blank text only shows a toast; nothing is sent and the card stays open.
              if(TextUtils.isEmpty(text_comment.getText().toString()))
                  Toast.makeText(mContext, "Please enter a comment first", Toast.LENGTH_SHORT).show();
              else {
                  // Local time formatted as month-day-year followed by 24-hour hours, minutes and
                  // seconds; it is sent as the entry's dateAndTime.
                  SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                  Date date = new Date();
                  String dateAndTime = dateFormat.format(date);
                  JSONArray jsonArray = new JSONArray();
                  JSONObject jsonObject = new JSONObject();
                  JSONObject params = new JSONObject();

                  try {
                      jsonObject.put("userId", sharedPrefManager.getCustomerId());
                      jsonObject.put("name", sharedPrefManager.getCustomerName());
                      jsonObject.put("commentDesc", text_comment.getText().toString());
                      jsonObject.put("dateAndTime", dateAndTime);
                      jsonArray.put(jsonObject);
                      params.put("activityId", bean.getImageId());
                      params.put("saloonId", bean.getSaloonId());
                      // Same shape as the like body, with listOfComment holding a single entry
                      // that also carries the comment text and the timestamp.
                      params.put("listOfComment", jsonArray);
                      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://salonapp.example:8081/imageComment", params, new Response.Listener<JSONObject>() {
                          @Override
                          public void onResponse(JSONObject response) {
                              Toast.makeText(mContext, "Thanks for your response", Toast.LENGTH_SHORT).show();
                              // The card is hidden only on success, and the typed text is not
                              // cleared.
                              commentcard.setVisibility(View.GONE);
                          }
                      }, new Response.ErrorListener() {
                          @Override
                          public void onErrorResponse(VolleyError error) {

                          }
                      });
                      RequestQueue requestQueue = Volley.newRequestQueue(mContext);
                      requestQueue.add(jsonObjectRequest);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                // Receiving apps read the stream themselves: they get a copy of the shown picture, not its web address
                File file = new File(mContext.getCacheDir(), "images/share.jpg");
                // Creates the images folder under the cache dir if it is absent; the same
                // share.jpg is overwritten on every share.
                file.getParentFile().mkdirs();
                // The displayed drawable's bitmap is written as JPEG at quality 90, and
                // try-with-resources closes the stream even when writing fails.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ((BitmapDrawable) photo_view.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // FileProvider issues this URI only if a provider with this authority is
                // configured with a path that covers the cache images folder; otherwise it throws
                // IllegalArgumentException.
                Uri bmpUri= FileProvider.getUriForFile(mContext, "in.evsatra.zaloonzcustomer.fileprovider", file);
                i.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // Gives the app the user picks temporary read access to the content URI.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(i, "Share Image"));
            }
        });
        TextView uploaded_by=(TextView)rootView.findViewById(R.id.uploaded_by);
        TextView time=(TextView)rootView.findViewById(R.id.time);


        // The bean url is appended to the base path with no separator added. no_image_available
        // shows while the image loads and stays if loading fails.
        Picasso.with(mContext)
                .load("http://salonapp.example/Images" +bean.getUrl())
                .placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available)
                .into(photo_view);

        return rootView;
    }

    /**
     * Sets mContext and mActivity before onCreateView, which relies on both.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity=(AppCompatActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
