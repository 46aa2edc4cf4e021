/*
 * Robolectric tests that drive the customer app's profile and wallet screens as a logged-in
 * customer, with a local backend running for each test. Each test stores a session in shared
 * preferences before any activity is built, then builds MainActivity and clicks through its
 * drawer. Every activity that a click starts is captured from the started intent and built for
 * real, so later steps act on the new screen. Checks read the joined texts of a window, the latest
 * toast, WebView URLs and the clipboard, and steps within a test depend on the edits made before
 * them.
 */
package in.evsatra.zaloonzcustomer.user;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.login.ChangePasswordFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** J15 from the drawer of a logged-in Asha (C1); J16 and J17 are in BookingsFavouritesJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Started before and stopped after every test; the app reaches it through its own network
     * calls, and editProfileChecksItsFields also calls it directly over HTTP.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Runs before any activity is built, so MainActivity and its drawer start in the logged-in
        // state.
        logIn("9876543210", "C1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Only the number and customer id vary; the password and display name given to Host.logIn are
     * fixed.
     */
    static void logIn(String number, String id) {
        SharedPrefManager p = Host.inDelhi();
        Host.logIn(p, id, number, "pw1234", "Name");
    }

    /** Starts the activity the given one starts (not the location permission request of MainActivity). */
    static AppCompatActivity next(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] in = new Intent[1];
        // Each poll pops one started intent, so an intent without an explicit component is dropped
        // and the next one is tried; the assertion fails if no suitable intent appears within the
        // settle limit.
        assertTrue(Host.settle(5000, () -> (in[0] = shadowOf(from).getNextStartedActivity()) != null && in[0].getComponent() != null));
        // The class is loaded by name and built with the captured intent, so the new activity
        // receives the same extras; setup() takes it through create, start and resume.
        return (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(in[0].getComponent().getClassName()).asSubclass(Activity.class), in[0]).setup().get();
    }

    static NavigationView drawer(MainActivity main) throws Exception {
        // Lets pending work finish before the drawer is read, so the header and menu reflect the
        // current login state.
        Host.settle(300, null);
        return main.findViewById(R.id.nav_view);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String screen(Activity a) {
        // The tests match newline-separated runs of this text with contains, so the expected
        // strings depend on the order of the views as well as on their texts.
        return Host.texts(a.getWindow().getDecorView());
    }

    private static AppCompatActivity openProfile() throws Exception {
        MainActivity main = main();
        drawer(main).getHeaderView(0).findViewById(R.id.user_name).performClick();
        return next(main);
    }

    @Test
    public void profileFromHeaderEditsShowsPagesAndLogsOut() throws Exception {
        AppCompatActivity profile = openProfile();
        // Expects the initial, the full name, the number, the email and the edit button text, one
        // after another in view order.
        assertTrue(screen(profile).contains("A\nAsha Verma\n9876543210\nasha@example.com\nEdit Profile"));

        profile.findViewById(R.id.tc_tv).performClick();
        WebView page = next(profile).findViewById(R.id.web_page);
        assertEquals("http://app-host.example/public/app/views/pages/terms&cond.html", shadowOf(page).getLastLoadedUrl());
        profile.findViewById(R.id.pp_tv).performClick();
        page = next(profile).findViewById(R.id.web_page);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pages/privacypolicy.html"));

        profile.findViewById(R.id.change_pwd).performClick();
        // Gives the fragment transaction time to commit, so that the lookup by tag can find the
        // fragment.
        Host.settle(100, null);
        assertTrue(profile.getSupportFragmentManager().findFragmentByTag("F_TAG") instanceof ChangePasswordFragment);
        // Pops the password fragment before the profile is edited.
        profile.onBackPressed();

        profile.findViewById(R.id.edit).performClick();
        Host.settle(100, null);
        ((EditText) profile.findViewById(R.id.input_name)).setText("Asha V");
        ((EditText) profile.findViewById(R.id.input_email)).setText("asha.v@mail.com");
        profile.findViewById(R.id.save).performClick();
        // Saving opens a new profile activity, so every later check reads updated and not the old
        // profile instance.
        AppCompatActivity updated = next(profile);
        assertEquals("Your profile has been updated", getTextOfLatestToast());
        assertTrue(screen(updated).contains("Asha V\n9876543210\nasha.v@mail.com"));

        updated.findViewById(R.id.logout).performClick();
        NavigationView out = drawer((MainActivity) next(updated));
        // After logout the header holds only the login text, and the favourites item is hidden.
        assertEquals("Login / SignUp\n", Host.texts(out.getHeaderView(0)));
        assertFalse(out.getMenu().findItem(R.id.nav_fav).isVisible());
    }

    @Test
    public void walletFromReferRefreshesCopiesAndShares() throws Exception {
        MainActivity main = main();
        drawer(main).getMenu().performIdentifierAction(R.id.nav_refer, 0);
        AppCompatActivity wallet = next(main);
        // On opening, the wallet amount appears twice, as a whole number.
        assertTrue(screen(wallet).contains("Rs.150\nRefresh\nRs.150\nASHA50\nCopy\nRefer"));
        wallet.findViewById(R.id.refresh).performClick();
        // The refresh check passes only once the amount is shown in decimal form, which
        // distinguishes the refreshed figure from the one shown on opening.
        assertTrue(Host.settle(5000, () -> screen(wallet).contains("Rs.150.0")));

        wallet.findViewById(R.id.copy_tv).performClick();
        ClipboardManager clip = (ClipboardManager) wallet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ASHA50", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // the device grants storage, and its media store keeps the logo that is shared
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(wallet.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), new ByteArrayOutputStream());
        wallet.findViewById(R.id.refer_btn).performClick();
        // The share button starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(wallet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code ASHA50"));
    }

    @Test
    public void editProfileChecksItsFields() throws Exception {
        // a new customer has no gender yet
        HttpURLConnection c = (HttpURLConnection) new URL("https://salonapp.example:8081/customerSignUp").openConnection();
        // Sends a form-encoded sign-up for a number that is not yet registered, so this customer
        // has an empty gender and email.
        c.setDoOutput(true);
        c.getOutputStream().write("name=New+User&password=pw1234&mobileNumber=9123456780".getBytes());
        // The \A delimiter makes Scanner read the whole response, and the regex keeps only the
        // customerId value, for example C2, which then becomes the session id.
        logIn("9123456780", new Scanner(c.getInputStream()).useDelimiter("\\A").next().replaceAll(".*\"customerId\":\"(C\\d+)\".*", "$1"));
        AppCompatActivity profile = openProfile();
        profile.findViewById(R.id.edit).performClick();
        Host.settle(100, null);

        profile.findViewById(R.id.save).performClick();
        // With every field left as loaded, the gender check fails first; each following step fixes
        // one field and breaks another to reach the next check.
        assertEquals("Please Enter Gender", getTextOfLatestToast());
        profile.findViewById(R.id.male_rb).performClick();
        ((EditText) profile.findViewById(R.id.input_email)).setText("new@mail");
        profile.findViewById(R.id.save).performClick();
        assertEquals("Please enter valid email", getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.input_name)).setText("");
        profile.findViewById(R.id.save).performClick();
        assertEquals("Please Fill Name", getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.input_name)).setText(" ");
        ((EditText) profile.findViewById(R.id.input_email)).setText("");
        profile.findViewById(R.id.save).performClick();
        assertTrue(Host.settle(5000, () -> "Please enter your name".equals(getTextOfLatestToast())));
        // Confirms that no save succeeded at any point in this test.
        assertFalse(ShadowToast.showedToast("Your profile has been updated"));
    }
}
