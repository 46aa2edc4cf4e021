/*
 * Turns each incoming Firebase Cloud Messaging message that carries a notification part into a
 * system notification, and only logs data-only messages. onMessageReceived passes the notification
 * body to sendNotification. sendNotification builds an auto-cancelling, top-priority notification
 * that opens MainActivity when tapped, and posts it under a new id taken from the shared counter
 * i.
 */
package in.evsatra.zaloonzcustomer.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.controller.MainActivity;

public class FCMRcv extends FirebaseMessagingService {
        /**
         * Id for the next notification. It is shared by all instances of the service and increased
         * after each post, so a new notification appears beside earlier ones instead of replacing
         * them. It restarts at 0 when the process restarts.
         */
        static int i=0;
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {

            Log.d("remote",""+remoteMessage);
            // a data-only message has no notification part to show
            if (remoteMessage.getNotification() != null)
                sendNotification(""+remoteMessage.getNotification().getBody());
        }


    private void sendNotification(String msg) {
        String instName="Salonly";
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent=new Intent(this, MainActivity.class);
        // FLAG_ONE_SHOT lets this tap intent be sent only once, and tapping opens MainActivity.
        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.logo_512);
        builder.setContentText(msg);
        builder.setContentTitle(instName);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        builder.setPriority(Notification.PRIORITY_MAX);
        // DEFAULT_ALL uses the system default sound, vibration and lights for this notification.
        builder.setDefaults(Notification.DEFAULT_ALL);


//	id allows you to update notification later on.
        notificationManager.notify(i, builder.build());
        i+=1;
    }
}
