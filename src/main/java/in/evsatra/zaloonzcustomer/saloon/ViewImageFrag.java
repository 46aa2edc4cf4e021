/*
 * Shows a swipeable pager of image detail pages built from the "list" argument, opening at the
 * "position" argument, and separately fetches the customer's liked images into likeList. onAttach
 * stores the context and activity that onCreateView later needs, so the view cannot be built
 * before attachment. The liked-images request is asynchronous: onCreateView queues it and goes
 * straight on to build the pager, so likeList fills only after the response arrives, independent
 * of the pages shown.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.adapters.ImageDetailVPAdapter;
import in.evsatra.zaloonzcustomer.bean.ImageBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.AppController;
import in.evsatra.zaloonzcustomer.controller.CustomRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewImageFrag extends Fragment {
    private Context mContext;
    private AppCompatActivity mActivity;
    private SharedPrefManager prefManager;
    /**
     * Filled by the liked-images response; each entry carries only the url field.
     */
    private ArrayList<ImageBean> likeList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Read here because the host activity is available once the fragment is attached.
        mActivity = (AppCompatActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses mContext from onAttach, which the framework calls before onCreateView.
        prefManager = new SharedPrefManager(mContext);
        View rootView = inflater.inflate(R.layout.fragment_view_image, container, false);

        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.image_vp);

        // The customer id from shared preferences is the path segment, so the list is fetched per
        // customer.
        CustomRequest customRequest = new CustomRequest(Request.Method.GET, "https://backend.example:8081/getLikedImages/" + prefManager.getCustomerId() + "/", null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws JSONException when "Data" is missing, which the
                            // catch below absorbs, leaving likeList unchanged.
                            JSONArray listOfLike = response.getJSONArray("Data");
                            if (listOfLike != null) {
                                for (int i = 0; i < listOfLike.length(); i++) {
                                    ImageBean imageBean = new ImageBean();
                                    // Each element is cast to JSONObject; a non-object element
                                    // would throw ClassCastException rather than JSONException.
                                    String url = MobileUtils.getJSONString((JSONObject) listOfLike.get(i), "url");
                                    imageBean.setUrl(url);
                                    likeList.add(imageBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Uses the app-wide queue from AppController instead of creating one.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        requestQueue.add(customRequest);

        Bundle bundle = getArguments();
        // Defaults to the first page when no position was passed.
        int position = bundle.getInt("position", 0);
        // Expects the caller to have put a non-null "list"; its size sets the number of pages.
        ArrayList<ImageBean> imageBeanArrayList = bundle.getParcelableArrayList("list");
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager manager = getChildFragmentManager();
        ImageDetailVPAdapter imageDetailVPAdapter = new ImageDetailVPAdapter(manager);

        // One ImageDetailVPFrag per bean, in list order, so pager index i shows element i of the
        // list.
        for (int i = 0; i < imageBeanArrayList.size(); i++) {
            ImageBean bean = imageBeanArrayList.get(i);
            ImageDetailVPFrag fragment = new ImageDetailVPFrag();
            Bundle args = new Bundle();
            args.putParcelable("bean",bean);
            fragment.setArguments(args);
            imageDetailVPAdapter.addFragment(fragment);
        }
        viewPager.setAdapter(imageDetailVPAdapter);
        // The index follows list order, e.g. position 3 opens the fourth image.
        viewPager.setCurrentItem(position, true);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
