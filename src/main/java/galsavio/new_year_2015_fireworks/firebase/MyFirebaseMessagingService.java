/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * notification, with the app name as title and the message body as text. Tapping it opens
 * LaunchPage. On Android 8.0 and later it first registers the "Photo Frames" channel that the
 * builder posts to.
 */
package galsavio.new_year_2015_fireworks.firebase;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import galsavio.new_year_2015_fireworks.LaunchPage;
import galsavio.new_year_2015_fireworks.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String body) {
        Intent intent = new Intent(this, LaunchPage.class);
        // FLAG_IMMUTABLE keeps the launch intent from being changed, and Android 12 and later
        // require a mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel notificationChannel = new NotificationChannel("Photo Frames", "Photo Frames",importance);
            notificationChannel.setDescription(getString(R.string.app_name));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            // Once a channel with this id exists, later calls keep its original importance, lights
            // and vibration.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Photo Frames");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.mipmap.flower_photo_frames_icon);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(body);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // setDefaults replaces any earlier value rather than adding to it, so the later call
        // decides which defaults apply.
        notificationBuilder.setDefaults(4);
        notificationBuilder.setSmallIcon(R.mipmap.flower_photo_frames_icon);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(1);
        notificationBuilder.setAutoCancel(true);
        // The fixed id 1 makes each new message replace the earlier notification if it is still
        // showing.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with no notification payload, such as data-only messages, post nothing.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        }
    }
}
