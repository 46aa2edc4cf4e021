/*
 * Shows the my-cash screen: the activity only inflates its layout in onCreate, and its
 * onPostCreate override adds nothing beyond the default behaviour.
 */
package in.evsatra.zaloonzcustomer.myCash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.evsatra.zaloonzcustomer.R;

public class MycashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycash);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }


}
