/*
 * Hands push messages straight to FirebaseListener, created through Robolectric, and checks what
 * it posts through the notification manager's shadow. message builds each RemoteMessage from a
 * data bundle with title and message keys. When signed in, one notification appears on the default
 * channel, and its content intent opens HomeScreen. When signed out, nothing is posted.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.firebase.FirebaseListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J23: a push message handed to the app's FirebaseMessagingService. */
public class PushNotificationTest extends CrmTest {
    private static RemoteMessage message(String title, String text) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", text);
        // The message carries only data entries, which the service turns into the notification's
        // title and text.
        return new RemoteMessage(data);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageWhileLoggedInPostsNotificationThatOpensHome() throws Exception {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        FirebaseListener service = Robolectric.buildService(FirebaseListener.class).create().get();
        service.onMessageReceived(message("Visit approved", "Your visit to City Care is approved."));

        // Exactly one notification is posted for one message.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Visit approved", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your visit to City Care is approved.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(service.getString(R.string.notification_channel_id_default), shown.getChannelId());
        // The channel the notification names must exist on the manager.
        assertTrue(notifications().getNotificationChannel(shown.getChannelId()) != null);

        // Android 12+ refuses a PendingIntent that states no mutability (the host does not check it).
        assertTrue(shown.contentIntent.isImmutable());
        // Sending the content intent records the started activity on the application's shadow,
        // where the next line reads it.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), opened.getComponent().getClassName());
        // Starting HomeScreen with that intent checks that the screen opens from it.
        Crm.start(HomeScreen.class, opened);
    }

    @Test
    public void messageWhileLoggedOutShowsNothing() {
        // Nobody signs in here, so the service sees no logged-in user.
        FirebaseListener service = Robolectric.buildService(FirebaseListener.class).create().get();
        service.onMessageReceived(message("Visit approved", "Your visit to City Care is approved."));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
