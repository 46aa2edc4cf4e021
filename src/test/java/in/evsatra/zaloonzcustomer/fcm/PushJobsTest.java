package in.evsatra.zaloonzcustomer.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import in.evsatra.zaloonzcustomer.Host;
import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: a push message becomes a notification; a refreshed push token reaches the server (E12). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Firebase keeps its apps in statics, which outlive this test's Application.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void pushMessageShowsNotificationWithItsBody() {
        // The extras Firebase hands FirebaseMessagingService for a notification message.
        Bundle extras = new Bundle();
        // These keys are enough for RemoteMessage to read an id, a sender and a notification body.
        extras.putString("google.message_id", "0:1");
        extras.putString("from", "000000000000");
        extras.putString("gcm.n.e", "1");
        extras.putString("gcm.n.body", "20% off at Glow Unisex Salon today");
        FCMRcv service = Robolectric.buildService(FCMRcv.class).create().get();
        Bundle dataOnly = new Bundle(extras);
        dataOnly.remove("gcm.n.e"); // a data message: its payload has no notification part
        // The data-only message goes first; the count of one shows it adds no notification.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        service.onMessageReceived(new RemoteMessage(extras));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("20% off at Glow Unisex Salon today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void refreshedTokenReachesServerWithDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server files the token under this device id, and the backend is queried by it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // Runs before any Firebase call, since FirebaseInstanceId needs an initialised
        // FirebaseApp.
        firebaseAtProcessStart(app);
        // The token Firebase's servers gave this install earlier, as the library keeps it (Store, key |T|sender|*).
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject().put("token", "tok-7")
                        .put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit();

        // onTokenRefresh reads the stored token and sends it to the server.
        Robolectric.buildService(FCMToken.class).create().get().onTokenRefresh();

        // The upload is asynchronous, so the backend is polled for up to 5 s.
        assertTrue(Host.settle(5000, () -> "tok-7".equals(backend.fcmToken("device-7"))));
        // The token is also kept in the app's own prefs.
        assertEquals("tok-7", new SharedPrefManager(app).getFcmToken());
    }

    /**
     * What a device does at process start and Robolectric doesn't: its merged manifest names the Firebase components
     * (ComponentDiscoveryService meta-data from the libraries' manifests), and FirebaseInitProvider initialises
     * FirebaseApp from the google-services string resources.
     */
    private static void firebaseAtProcessStart(Application app) {
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = ComponentDiscoveryService.class.getName();
        discovery.metaData = new Bundle();
        // Each key names a registrar; the value is the marker string component discovery looks
        // for.
        for (String registrar : new String[]{"com.google.firebase.iid.Registrar",
                "com.google.firebase.messaging.FirebaseMessagingRegistrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar",
                "com.google.firebase.datatransport.TransportRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar, "com.google.firebase.components.ComponentRegistrar");
        }
        // Registered with the shadow package manager, so discovery can find this meta-data.
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        // Reads the app id, key and sender from the google-services string resources.
        FirebaseApp.initializeApp(app);
    }
}
