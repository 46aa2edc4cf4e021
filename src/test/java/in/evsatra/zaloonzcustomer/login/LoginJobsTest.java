/*
 * Runs the login, sign-up, OTP and password-change flows under Robolectric against a fresh Backend
 * per test, after setting a device ANDROID_ID and storing a Delhi location. Each screen is reached
 * as a user would reach it, from the drawer header or from a deal's avail button. The helpers act
 * on the fragment currently in the activity's container: type fills fields from id-text pairs and
 * click taps a view. nextStarted, dialog and toast poll until the expected started activity,
 * dialog or toast appears. stores checks that preferences hold only a PBKDF2 salt:hash, and sms
 * delivers an OTP message as a received SMS broadcast.
 */
package in.evsatra.zaloonzcustomer.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.controller.MainActivity;
import in.evsatra.zaloonzcustomer.customViews.HoloCircularProgressBar;
import in.evsatra.zaloonzcustomer.saloon.BookingActivity;
import in.evsatra.zaloonzcustomer.saloon.BookingCartDetailsFrag;
import in.evsatra.zaloonzcustomer.user.ProfileActivity;
import in.evsatra.zaloonzcustomer.user.ProfileFrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * An unregistered number: signUpFormChecks expects no OTP to be issued for it, and j7
     * registers it.
     */
    private static final String NEW = "9811122233";
    private Backend backend;
    /**
     * The handle returned by Host.inDelhi, which the tests read for login state, customer id and
     * name.
     */
    private SharedPrefManager prefs;

    @Before
    public void setUp() {
        backend = Backend.start();
        // a device has one (LoginFragment sends it); Robolectric's is null, which Volley refuses
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        prefs = Host.inDelhi();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void j6LogInFromDrawerHeader() throws Exception {
        Activity login = loginFromHeader();
        // With both fields empty the phone number is checked first; the password is checked once a
        // number is present.
        click(login, R.id.login_button);
        assertTrue(toast("Please Enter Phone Number"));
        type(login, R.id.input_Number, "9876543210");
        click(login, R.id.login_button);
        assertTrue(toast("Please Enter Password"));
        type(login, R.id.input_password, "asha123");
        click(login, R.id.login_button);

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login must both finish LoginActivity and mark the user as logged in.
        assertTrue(login.isFinishing() && prefs.isLoggedIn());
        assertEquals("C1", prefs.getCustomerId());
        assertTrue(stores("asha123"));
        // The drawer header of the newly started MainActivity must change from the logged-out
        // label to the user's name and number.
        View header = header(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        assertTrue(Host.settle(5000, () -> Host.texts(header).contains("Asha Verma\n9876543210")));
    }

    @Test
    public void logInWrongPasswordAndUnknownNumber() throws Exception {
        Activity login = loginFromHeader();
        type(login, R.id.input_Number, "9876543210", R.id.input_password, "wrong99");
        click(login, R.id.login_button);
        // A known number with a wrong password gets a toast and no login.
        assertTrue(toast("Invalid password"));
        assertFalse(prefs.isLoggedIn());

        // Only the number changes here; the password field keeps its last text.
        type(login, R.id.input_Number, "9123456789");
        click(login, R.id.login_button);
        assertTrue(dialog("No Record"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100, null);
        // Confirming the No Record dialog is expected to switch the login screen to
        // SignUpFragment.
        assertTrue(shown(login) instanceof SignUpFragment);
    }

    @Test
    public void j7SignUpFromDealAvailWithOtpRingResendAndSms() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a time deal's avail button to exist. Tapping it while logged out starts
        // LoginActivity, and after sign-up the flow carries on to booking.
        assertTrue(Host.settle(5000, () -> home.findViewById(R.id.avail) != null));
        home.findViewById(R.id.avail).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(home)).setup().get();
        Host.settle(100, null);
        click(login, R.id.signup);
        type(login, R.id.input_name, "Kiran Rao", R.id.input_phonenumber, NEW, R.id.input_password, "kiran123", R.id.input_refferal, "ASHA50");
        // frames (the ring's animator) now run only as the clock moves; a due frame holds the looper
        ShadowChoreographer.setPaused(true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        click(login, R.id.signup_otp);
        // Each round advances the clock by one 16 ms frame and sleeps 10 ms of real time, for up
        // to 5 s, until OtpFragment shows and its countdown has text.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !(shown(login) instanceof OtpFragment
                && ((TextView) login.findViewById(R.id.updatetimer)).length() > 0); Thread.sleep(10))
            looper.idleFor(Duration.ofMillis(16));
        // The first OTP is kept to check that resend issues a different one and that the old one
        // is rejected afterwards.
        Integer first = backend.lastOtp(NEW);
        HoloCircularProgressBar ring = login.findViewById(R.id.holoCircularProgressBar1);
        TextView timer = login.findViewById(R.id.updatetimer);
        // The countdown runs over 60 s. At the start it reads 60 or 59 with the ring near 0; after
        // 30 s it reads 30 or 29 with the ring near 30/60 = 0.5.
        assertTrue(timer.getText().toString().matches("60|59") && ring.getProgress() < 0.05f);
        looper.idleFor(Duration.ofSeconds(30));
        assertTrue(timer.getText().toString().matches("30|29") && Math.abs(ring.getProgress() - 0.5f) < 0.05f);
        // Another 31 s carries the countdown past its end. Resuming frames and taking one 16 ms
        // step lets the last frame draw, so the timer reads Sent!, the ring is exactly full and
        // resend is enabled.
        looper.idleFor(Duration.ofSeconds(31));
        ShadowChoreographer.setPaused(false);
        looper.idleFor(Duration.ofMillis(16));
        assertEquals("Sent!", timer.getText().toString());
        assertEquals(1f, ring.getProgress(), 0f);
        View resend = login.findViewById(R.id.button_resendotp);
        assertTrue(resend.isShown() && resend.isEnabled());

        resend.performClick();
        // Resend must produce a new OTP on the backend before the stale code is sent by SMS.
        assertTrue(Host.settle(5000, () -> !first.equals(backend.lastOtp(NEW))));
        Host.settle(300, null);
        sms("Your Zaloonz OTP is " + first);
        // An SMS carrying the superseded code is read, but it is refused with the wrong-OTP
        // dialog.
        assertTrue(dialog("Wrong OTP!\nPlease Enter Correct OTP"));

        // The current code, arriving by SMS with no typing, completes sign-up, logs the user in
        // and starts the booking screen for the deal.
        sms("Your Zaloonz OTP is " + backend.lastOtp(NEW));
        Intent next = nextStarted(login);
        assertTrue(prefs.isLoggedIn());
        assertEquals("Kiran Rao", prefs.getCustomerName());
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, next).setup().get();
        Host.settle(500, null);
        // The booking activity is expected to open on the cart details fragment.
        assertTrue(booking.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookingCartDetailsFrag);
    }

    @Test
    public void signUpFormChecks() throws Exception {
        Activity login = loginFromHeader();
        click(login, R.id.signup);
        // Each row holds name, phone, password and the start of the expected dialog. Every row
        // departs from a valid form in one way: empty name, empty password, empty phone, a
        // five-character password, a number starting with 1, or a registered number.
        String[][] cases = {
                {"", NEW, "kiran123", "Invalid Name\nPlease enter a valid name."},
                {"Kiran", NEW, "", "Password Length\nPlease enter a valid password."},
                {"Kiran", "", "kiran123", "Field Empty\nPlease fill in all the fields."},
                {"Kiran", NEW, "kiran", "Password Length\nPassword must be at least 6 characters long."},
                {"Kiran", "1811122233", "kiran123", "Invalid Number\nPlease enter a valid 10 digit mobile number."},
                {"Kiran", "9876543210", "kiran123", "Already Registered\n"}};
        for (String[] c : cases) {
            type(login, R.id.input_name, c[0], R.id.input_phonenumber, c[1], R.id.input_password, c[2]);
            click(login, R.id.signup_otp);
            assertTrue(c[3], dialog(c[3]));
            // Dismissing keeps at most one dialog showing, so dialog() cannot be satisfied by one
            // left over from an earlier row.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The fields keep the last row's name and password. With the fresh number and an unknown
        // referral code, the referral dialog must show and no OTP may be issued.
        type(login, R.id.input_phonenumber, NEW, R.id.input_refferal, "NOSUCH");
        click(login, R.id.signup_otp);
        assertTrue(dialog("Regarding Referal Code"));
        assertNull(backend.lastOtp(NEW));
    }

    @Test
    public void j8ForgotThenChangePassword() throws Exception {
        Activity login = loginFromHeader();
        click(login, R.id.forgotpassword);
        // Forgot password asks for an OTP for a registered number; the test reads the code from
        // the backend and types it in by hand.
        type(login, R.id.input_phonenumber, "9812345678");
        click(login, R.id.send_otp);
        assertTrue(Host.settle(5000, () -> shown(login) instanceof OtpFragment));
        type(login, R.id.manual_otp, String.valueOf(backend.lastOtp("9812345678")));
        click(login, R.id.submit_otp);
        assertTrue(shown(login) instanceof ChangePasswordFragment);
        // On the forgot-password route the old-password field stays hidden, unlike on the profile
        // route below.
        assertFalse(login.findViewById(R.id.input_old_password).isShown());
        type(login, R.id.input_new_password, "rohit456", R.id.input_confirm_password, "rohit456");
        click(login, R.id.change_password);
        // A successful change returns to LoginFragment with a toast, and the new password then
        // logs in as customer C2.
        assertTrue(Host.settle(5000, () -> shown(login) instanceof LoginFragment));
        assertTrue(toast("Password Changed Successfully"));
        type(login, R.id.input_Number, "9812345678", R.id.input_password, "rohit456");
        click(login, R.id.login_button);
        Intent next = nextStarted(login);
        assertEquals("C2", prefs.getCustomerId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(Host.settle(5000, () -> Host.texts(header(main)).contains("Rohit Sharma")));
        // Tapping the header name while logged in opens ProfileActivity, whose change-password
        // form does show the old-password field.
        header(main).findViewById(R.id.user_name).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, nextStarted(main)).setup().get();
        click(profile, R.id.change_pwd);
        assertTrue(profile.findViewById(R.id.input_old_password).isShown());
        type(profile, R.id.input_old_password, "rohit456", R.id.input_new_password, "rohit789", R.id.input_confirm_password, "rohit789");
        click(profile, R.id.change_password);
        assertTrue(Host.settle(5000, () -> profile.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFrag));
        assertTrue(toast("Password Changed Successfully"));
        // The stored hash at the end must match the latest password.
        assertTrue(stores("rohit789"));
    }

    /** Launches the app logged out and taps the drawer header "Login / SignUp". */
    private Activity loginFromHeader() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(100, null);
        TextView header = header(main).findViewById(R.id.user_name);
        // A logged-out start shows this label, and the login flows use it as their entry point.
        assertEquals("Login / SignUp", header.getText().toString());
        header.performClick();
        Intent intent = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Host.settle(100, null);
        return login;
    }

    /** Whether the stored password is the salted hash (salt:hash in Base64) of this one, and the file holds it nowhere in clear. */
    private static boolean stores(String password) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE. An absent value splits into a single empty part and so
        // fails the length check.
        SharedPreferences file = RuntimeEnvironment.getApplication().getSharedPreferences("evsatraInfo", 0);
        String[] s = file.getString("password", "").split(":");
        // The salt is decoded from the first part and fed, with the password, into
        // PBKDF2WithHmacSHA1 at 10000 iterations for a 256-bit key. That result, Base64 without
        // line wraps, must equal the second part, and no stored value may contain the plain
        // password.
        return !file.getAll().toString().contains(password) && s.length == 2 && s[1].equals(Base64.encodeToString(SecretKeyFactory.getInstance(
                "PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), Base64.decode(s[0], 0), 10000, 256)).getEncoded(), Base64.NO_WRAP));
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static Fragment shown(Activity a) {
        // The tests follow the screen flow by comparing the type of the fragment held in
        // container_login.
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.container_login);
    }

    /** The top fragment's view (a leaving one may linger in the window). */
    private static View screen(Activity a) {
        // LoginActivity uses container_login and the other activities here use container. Reading
        // from the fragment's own view avoids matching a field in a fragment that is still
        // leaving.
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(
                a instanceof LoginActivity ? R.id.container_login : R.id.container).getView();
    }

    /** Fills fields: id, text, id, text... */
    private static void type(Activity a, Object... f) {
        // Arguments alternate an Integer id and a String text, so an odd count runs past the end
        // of the array.
        for (int i = 0; i < f.length; i += 2)
            ((TextView) screen(a).findViewById((Integer) f[i])).setText((String) f[i + 1]);
    }

    private static void click(Activity a, int id) throws Exception {
        screen(a).findViewById(id).performClick();
        Host.settle(50, null);
    }

    private static Intent nextStarted(Activity a) throws Exception {
        // getNextStartedActivity removes each intent it returns, so successive calls walk through
        // the started activities in order.
        Intent[] next = new Intent[1];
        // skips the system's location permission request
        assertTrue(Host.settle(5000, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null));
        return next[0];
    }

    /** Waits for a shown dialog whose texts begin so. */
    private static boolean dialog(String start) throws Exception {
        return Host.settle(5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Both showing and the text prefix are required, so a dismissed dialog with matching
            // text does not count.
            return d != null && d.isShowing() && Host.texts(d.getWindow().getDecorView()).startsWith(start);
        });
    }

    private static boolean toast(String text) throws Exception {
        // Only the most recent toast's whole text is compared, so an earlier toast cannot satisfy
        // a check once another toast has replaced it.
        return Host.settle(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Broadcasts SMS_RECEIVED with one UCS-2 SMS-DELIVER PDU. */
    private static void sms(String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A fixed header comes first, then one length byte, then the UTF-16BE body.
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x55, 0x65, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length counts bytes at two per character, so a 20-character body gives 40.
        // write(int) keeps only the low 8 bits of the value.
        pdu.write(text.length);
        pdu.write(text);
        // Reading messages from an SMS_RECEIVED intent takes the pdus array together with the
        // format extra, here 3gpp.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        Host.settle(50, null);
    }
}
