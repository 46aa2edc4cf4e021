/*
 * Hosts the review screens: it copies salonId and any bookingId from the launching intent into a
 * bundle, then picks a fragment by the intent's type extra and places it in the container with
 * those arguments.
 */
package in.evsatra.zaloonzcustomer.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import in.evsatra.zaloonzcustomer.R;

public class ReviewActivity extends AppCompatActivity {

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        intent = getIntent();
        Bundle bundle = new Bundle();

        String bookingId = intent.getStringExtra("bookingId");

        // bookingId is copied only when non-empty, so AddReviewFrag leaves it out of the request
        // when the key is absent.
        if (!TextUtils.isEmpty(bookingId)) {
            bundle.putString("bookingId", bookingId);
        }

        bundle.putString("salonId", intent.getStringExtra("salonId"));

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment mFragment = getFragment();

        // With an unknown type getFragment returns null, so nothing is committed and the container
        // stays empty.
        if (mFragment != null) {
            mFragment.setArguments(bundle);
            mFragmentTransaction.replace(R.id.container, mFragment, "YOUR_TARGET_FRAGMENT_TAG");
            mFragmentTransaction.commit();
        }


    }

    private Fragment getFragment() {

        // type 1 opens AddReviewFrag and 2 opens ViewReviewsFrag; a missing extra defaults to 0
        // and yields null.
        int type = intent.getIntExtra("type", 0);

        if (type == 1)
            return new AddReviewFrag();
        else if (type == 2)
            return new ViewReviewsFrag();
        else
            return null;
    }


}
