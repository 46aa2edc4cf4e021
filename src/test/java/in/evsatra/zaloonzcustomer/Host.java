package in.evsatra.zaloonzcustomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import in.evsatra.zaloonzcustomer.common.SharedPrefManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for tests and the start: lets the network settle, and reads the screen.
 */
public final class Host {

    private Host() {
    }

    /** A device that has started the app before, at its default location. */
    public static SharedPrefManager inDelhi() {
        // These are the same preferences the app reads, through the test application.
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        prefs.setInstallFirstLaunch(false);
        prefs.setCurrLocName("Delhi, India");
        // Uses the same "lat,lng, area" format LocationActivity stores.
        prefs.setCurrLocLatLng("28.6139,77.2090, Delhi");
        return prefs;
    }

    /** What logging in stores for a customer. */
    public static void logIn(SharedPrefManager prefs, String id, String number, String password, String name) {
        prefs.setMobileNo(number);
        prefs.setUserPassword(password);
        prefs.setLoggedIn(true);
        prefs.setCustomerId(id);
        prefs.setCustomerName(name);
    }

    /** Runs the main looper until the condition holds or the time is up; true when it holds. */
    public static boolean settle(long millis, Callable<Boolean> until) throws Exception {
        // settle(10000, ...) gives up after ten seconds of wall time, idling the looper about
        // every 25 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A null condition waits the whole time and then returns true.
            if (until != null && until.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        // One last idle, so a condition met right at the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return until == null || until.call();
    }

    /** The next screen the activity starts, passing over system intents such as permission requests. */
    public static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // Intents without a component, such as permission requests, are taken and skipped. The
        // result is null if no screen starts within ten seconds.
        settle(10000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** The texts of the shown TextViews (buttons and fields included) of a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view is skipped with all its children, even children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
