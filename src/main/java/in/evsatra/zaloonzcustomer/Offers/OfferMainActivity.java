/*
 * Hosts one of three list screens, deals, packages or offers, picked by the "screen" intent extra.
 * It sets the toolbar title to match and places the chosen fragment in the container view under
 * the tag "F_TAG".
 */
package in.evsatra.zaloonzcustomer.Offers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.MobileUtils;

public class OfferMainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_main);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Intent i = getIntent();
        Fragment fragment = null;


        // The "screen" extra must be present and equal, ignoring case, to "Deals", "Package" or
        // "Offers"; if it is missing getStringExtra returns null and this call throws
        // NullPointerException.
        if (i.getStringExtra("screen").equalsIgnoreCase("Deals")) {
            MobileUtils.setToolbar(OfferMainActivity.this, (Toolbar) findViewById(R.id.toolbar), "My Deals");
            fragment = new DealListFrag();
        } else if (i.getStringExtra("screen").equalsIgnoreCase("Package")) {
            MobileUtils.setToolbar(OfferMainActivity.this, (Toolbar) findViewById(R.id.toolbar), "My Packages");
            fragment = new PackageListFrag();
        } else if (i.getStringExtra("screen").equalsIgnoreCase("Offers")) {
            MobileUtils.setToolbar(OfferMainActivity.this, (Toolbar) findViewById(R.id.toolbar), "My Offers");
            fragment = new OfferListFrag();
        }

        // replace removes any fragment already in the container before adding the chosen one.
        transaction.replace(R.id.container, fragment, "F_TAG").commit();

    }
}
