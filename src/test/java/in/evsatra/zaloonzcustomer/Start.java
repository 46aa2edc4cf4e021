/*
 * Runs the app once as a device would start it and records the result: a backend is started, the
 * launcher activity named in the manifest is built from its launch intent, the network gets time
 * to settle, and the screen's texts and a PNG of its decor view go under target. The fixed
 * w360dp-h640dp qualifiers give the screen a known size, and native graphics mode lets the view
 * draw real pixels into the bitmap.
 */
package in.evsatra.zaloonzcustomer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

/**
 * The start: does the host's part. Starts the backend replacement, launches the launcher activity named in
 * the manifest, lets the network settle, and writes what the screen shows to target/screen.txt (and a
 * picture to target/screen.png). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The package manager's launch intent names the manifest's launcher activity, so the
            // class comes from there and not from code.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The settle time defaults to 5000 ms and can be changed with the start.millis system
            // property.
            Host.settle(Long.getLong("start.millis", 5000), null);

            View screen = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder("== " + launcher.getSimpleName() + "\n" + Host.texts(screen));
            // Only the most recent dialog is checked, and its texts are added only if it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("== dialog\n").append(Host.texts(dialog.getWindow().getDecorView()));
            }
            new File("target").mkdirs();
            Files.write(new File("target/screen.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
            System.out.print(out);

            // The bitmap takes the decor view's measured size, which the fixed screen qualifiers
            // determine.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } finally {
            // The backend is stopped in finally so a failing step can't leave it running.
            backend.stop();
        }
    }
}
