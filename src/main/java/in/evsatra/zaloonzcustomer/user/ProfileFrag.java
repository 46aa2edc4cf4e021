/*
 * Shows the user's details from the "userBean" parcelable in its arguments and routes taps on the
 * profile rows. The edit, wallet, change-password and bookings rows replace this fragment in the
 * host's R.id.container under "F_TAG" and push it on the back stack, so
 * ProfileActivity.onBackPressed can pop back here. All of these rows except bookings pass the same
 * arguments bundle along. Favourites and the two web-page rows start activities. Logout clears the
 * stored session values in SharedPrefManager and restarts at MainActivity in a fresh task.
 * onAttach supplies mActivity and mContext, which onCreateView and onClick use.
 */
package in.evsatra.zaloonzcustomer.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.UserBean;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.login.ChangePasswordFragment;

public class ProfileFrag extends Fragment implements View.OnClickListener {

    /**
     * The host activity, set in onAttach; its support fragment manager performs the swaps in
     * onClick.
     */
    private AppCompatActivity mActivity;
    private Context mContext;
    private View rootView;
    /**
     * Kept from getArguments so onClick can forward the same user data to the next fragment.
     */
    private Bundle bundle;
    /**
     * Created in onCreateView and used only by logout.
     */
    private SharedPrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bundle  = getArguments();
        UserBean userBean = bundle.getParcelable("userBean");
        // Without a userBean, the text views keep whatever the layout defines.
        if (userBean != null) {
            ((TextView) rootView.findViewById(R.id.user_name)).setText(userBean.getUserName());
            ((TextView) rootView.findViewById(R.id.user_number)).setText(userBean.getUserNumber());
            ((TextView) rootView.findViewById(R.id.user_email)).setText(userBean.getUserEmail());
            ((TextView) rootView.findViewById(R.id.user_image)).setText(String.valueOf(userBean.getUserName().charAt(0)));
        }

        // The framework calls onAttach before onCreateView, so mContext is already set here.
        prefManager = new SharedPrefManager(mContext);
        // All eight rows share one listener, and onClick separates them by view id.
        rootView.findViewById(R.id.edit).setOnClickListener(this);
        rootView.findViewById(R.id.fav_salon_tv).setOnClickListener(this);
        rootView.findViewById(R.id.my_wallet).setOnClickListener(this);
        rootView.findViewById(R.id.change_pwd).setOnClickListener(this);
        rootView.findViewById(R.id.logout).setOnClickListener(this);
        rootView.findViewById(R.id.tc_tv).setOnClickListener(this);
        rootView.findViewById(R.id.pp_tv).setOnClickListener(this);
        rootView.findViewById(R.id.booking_tv).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        // A transaction is begun on every click, but only the fragment-swapping branches commit
        // it.
        FragmentTransaction transaction = manager.beginTransaction();
        switch (v.getId()) {
            case R.id.edit:
                Fragment fragment = new EditProfileFrag();
                fragment.setArguments(bundle);
                // addToBackStack lets back return to this profile; the host then reads "F_TAG" to
                // restore the title.
                transaction.replace(R.id.container, fragment, "F_TAG").addToBackStack("F_TAG").commit();
                break;

            case R.id.booking_tv:
                // Unlike the other swapped fragments, MyBookingFrag receives no arguments.
                fragment = new MyBookingFrag();
                transaction.replace(R.id.container, fragment, "F_TAG").addToBackStack("F_TAG").commit();
                break;

            case R.id.fav_salon_tv:
                // The intent variable declared here, in the switch's shared scope, is reused by
                // the pp branch below.
                Intent intent = new Intent(mContext, MyFavActivity.class);
                startActivity(intent);
                break;

            case R.id.my_wallet:
                fragment = new MyCashFrag();
                fragment.setArguments(bundle);
                transaction.replace(R.id.container, fragment, "F_TAG").addToBackStack("F_TAG").commit();
                break;

            case R.id.change_pwd:
                fragment = new ChangePasswordFragment();
                fragment.setArguments(bundle);
                transaction.replace(R.id.container, fragment, "F_TAG").addToBackStack("F_TAG").commit();
                break;

            case R.id.logout:
                logout();
                break;

            case R.id.tc_tv:
                Intent in1 = new Intent(mContext, WebPage.class);
                // The "Change" extra tells WebPage which page to load; it compares "tc" and "pp"
                // ignoring case.
                in1.putExtra("Change", "tc");
                startActivity(in1);
                break;
            case R.id.pp_tv:
                intent = new Intent(mContext, WebPage.class);
                intent.putExtra("Change", "pp");
                startActivity(intent);
                break;
        }
    }

    /**
     * Sets the login flag to false and overwrites the stored mobile number, customer id, name and
     * password with empty strings.
     */
    private void logout(){
        prefManager.setLoggedIn(false);
        prefManager.setMobileNo("");
        prefManager.setCustomerId("");
        prefManager.setCustomerName("");
        prefManager.setUserPassword("");

        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so back cannot return to the
        // account screens after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        mActivity = (AppCompatActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
