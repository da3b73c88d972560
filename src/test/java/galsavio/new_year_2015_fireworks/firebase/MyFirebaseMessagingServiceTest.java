/*
 * Checks two things about the messaging service. It must be the one registered for the messaging
 * event. Only a message with a notification part may post a notification: that notification goes
 * on the "Photo Frames" channel, and its tap intent opens the home screen.
 */
package galsavio.new_year_2015_fireworks.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import galsavio.new_year_2015_fireworks.LaunchPage;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aPushedMessagePostsANotificationWhoseTapOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must route the messaging event for this package to this service; the first
        // matching service is expected to be it.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A data-only message posts nothing.
        service.onMessageReceived(new RemoteMessage(null));
        assertEquals(0, shadowOf(notifications).size());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("New frames are here")));
        // The notification is expected under id 1; the data-only message before it posted nothing,
        // so this is the only one.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("New frames are here", shadowOf(posted).getContentText().toString());
        assertEquals("Photo Frames", posted.getChannelId());
        // Sending the content intent acts as the tap, and it must start the home screen.
        posted.contentIntent.send();
        assertEquals(LaunchPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
