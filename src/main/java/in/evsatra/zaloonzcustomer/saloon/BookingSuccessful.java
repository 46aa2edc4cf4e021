/*
 * Confirmation screen shown after a booking. It posts a local notification and displays the salon
 * name, date and time taken from the "Name", "Date" and "Time" intent extras. Both the Done button
 * and Back go to the main activity with the clear-top flag.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.controller.MainActivity;

public class BookingSuccessful extends AppCompatActivity {
    private TextView saloonSuccessAddress, dateBooking, timeBooking;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_successful);


        saloonSuccessAddress = (TextView) findViewById(R.id.saloonSuccessAddress);
        dateBooking = (TextView) findViewById(R.id.dateBooking);
        timeBooking = (TextView) findViewById(R.id.timeBooking);
        done = (Button) findViewById(R.id.done);


        // The notification is posted on every onCreate, so recreating the activity posts it again.
        sendNotification("Thanks for booking");


        Intent in1 = getIntent();
        String name = in1.getStringExtra("Name");
        String date = in1.getStringExtra("Date");
        String time = in1.getStringExtra("Time");

        saloonSuccessAddress.setText(name);
        dateBooking.setText(date);
        timeBooking.setText(time);


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(BookingSuccessful.this, "Thanks For Booking", Toast.LENGTH_SHORT).show();
                Intent in1 = new Intent(BookingSuccessful.this, MainActivity.class);
                // With clear-top, if MainActivity is already in the task, every activity above it,
                // this one included, is finished.
                in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in1);
            }
        });
    }

    /**
     * Serves as the notification id. It starts at 0 in each new instance and goes up after each
     * post, so a fresh instance reuses id 0 and replaces the previous notification.
     */
    int i;

    private void sendNotification(String msg) {
        String instName = "Evsatra";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that opens MainActivity and can
        // be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.logo_512);
        builder.setContentText(msg);
        builder.setContentTitle(instName);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        builder.setPriority(Notification.PRIORITY_MAX);
        // DEFAULT_ALL turns on the system default sound, vibration and lights, together with
        // maximum priority.
        builder.setDefaults(Notification.DEFAULT_ALL);
        notificationManager.notify(i, builder.build());
        i++;

    }

    @Override
    public void onBackPressed() {

            Toast.makeText(BookingSuccessful.this, "Thanks For Booking", Toast.LENGTH_SHORT).show();
            Intent in1 = new Intent(BookingSuccessful.this, MainActivity.class);
            in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in1);
        // The super call finishes this activity after MainActivity has been started.
        super.onBackPressed();
    }
}
