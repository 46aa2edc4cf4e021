/*
 * Hosts the account screens inside one container. It reads the bundle extra "bundle" from the
 * launching intent, picks the first fragment from its "fragmentType" int and hands the same bundle
 * to that fragment as its arguments. Every fragment placed in R.id.container, here and in
 * ProfileFrag, uses the tag "F_TAG". onBackPressed relies on that tag to find the fragment showing
 * after a pop and to reset the toolbar title.
 */
package in.evsatra.zaloonzcustomer.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.login.ChangePasswordFragment;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        MobileUtils.setToolbar(this, (Toolbar) findViewById(R.id.toolbar), "My Account");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // If the "fragmentType" key is absent it defaults to 0, which getFragType maps to null.
        Fragment fragment = getFragType(bundle.getInt("fragmentType", 0));
        if(fragment == null){
            // At this point the back stack is empty, so onBackPressed falls through to super and
            // closes the activity; the return skips the commit.
            onBackPressed();
            return;
        }
        fragment.setArguments(bundle);
        // The first fragment is not added to the back stack, so pressing back from it finishes the
        // activity rather than leaving an empty container.
        transaction.replace(R.id.container, fragment, "F_TAG").commit();
    }

    /**
     * Maps 1 to ProfileFrag and 2 to MyCashFrag; any other id returns null.
     */
    private Fragment getFragType(int fragId) {
        Fragment fragment = null;
        switch (fragId){
            case 1:
                fragment = new ProfileFrag();
                break;
            case 2:
                fragment = new MyCashFrag();
                break;
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // The pop runs immediately, so the tag lookup on the next line sees the restored
            // fragment rather than the one being removed.
            fm.popBackStackImmediate();
            Fragment fragment = fm.findFragmentByTag("F_TAG");
            // Only these three types reset the title; after popping to any other fragment the
            // title stays as it was.
            if (fragment instanceof ProfileFrag) {
                getSupportActionBar().setTitle("My Account");
            } else if (fragment instanceof EditProfileFrag) {
                getSupportActionBar().setTitle("My Account");
            } else if (fragment instanceof ChangePasswordFragment) {
                getSupportActionBar().setTitle("Change Password");
            }
        } else {
            // With nothing stacked, the default behaviour finishes the activity.
            super.onBackPressed();
        }
    }

}
