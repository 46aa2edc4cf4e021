package in.evsatra.zaloonzcustomer.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import in.evsatra.zaloonzcustomer.R;

/**
 * Hosts the log-in screens in R.id.container_login. The intent's "bundle" extra (its "screen" key
 * says where to go after log in) becomes LoginFragment's arguments.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This runs only on a fresh start. After recreation the manager restores the existing
        // fragment, and adding again would stack a second LoginFragment.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            Fragment fragment = new LoginFragment();
            // LoginFragment always gets non-null arguments, even when the extra is absent.
            fragment.setArguments(bundle != null ? bundle : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_login, fragment).commit();
        }
    }
}
