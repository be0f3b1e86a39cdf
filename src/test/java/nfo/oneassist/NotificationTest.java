/*
 * Checks the call notifications a pushed message posts, through Robolectric's shadow
 * NotificationManager: cmd 12 posts one under the id given in code, cmd 13 cancels it, and a
 * message without cmd posts nothing. push takes alternating key and value strings, and
 * actionIntent reads an action's intent back so its target and extras can be checked. Whether the
 * second action is Accept or Upgrade depends on the canUse preference.
 */
package nfo.oneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTestBase {

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void callNotificationOffersDeclineAndAccept() {
        // Keys and values alternate; code 77 becomes the notification id, while room, sender and
        // model fill the texts and the accept intent.
        push("cmd", "12", "code", "77", "room", "r77", "sender", "Ann", "model", "Pixel");
        final Notification notification = shadowOf(manager()).getNotification(77);
        assertEquals("Call_id", notification.getChannelId());
        assertEquals("Call from Ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Helper's phone: Pixel", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Decline", notification.actions[0].title.toString());
        final Intent decline = actionIntent(notification, 0);
        assertEquals(NotificationService.class.getName(), decline.getComponent().getClassName());
        // cmd 1 makes NotificationService decline; starting the service with this intent removes
        // notification 77 below.
        assertEquals(1, decline.getIntExtra("cmd", 0));
        final Intent accept = actionIntent(notification, 1);
        assertEquals(AssistActivity.class.getName(), accept.getComponent().getClassName());
        // Accept carries assistCmd 62, the room and the notification id, which lets the accepted
        // call cancel its notification, as CallTest checks.
        assertEquals(62, accept.getIntExtra("assistCmd", 0));
        assertEquals("r77", accept.getStringExtra("room"));
        assertEquals(77, accept.getIntExtra("notificationId", 0));

        Robolectric.buildService(NotificationService.class, decline).create().startCommand(0, 1);
        assertNull(shadowOf(manager()).getNotification(77));
    }

    @Test
    public void anOlderCallKeepsItsOwnActions() {
        // Two calls posted one after the other: the older one's actions must still carry 81 and
        // r81, which fails if both share one PendingIntent whose extras the second posting
        // updates.
        push("cmd", "12", "code", "81", "room", "r81");
        push("cmd", "12", "code", "82", "room", "r82");
        final Notification older = shadowOf(manager()).getNotification(81);
        assertEquals(81, actionIntent(older, 0).getIntExtra("notificationId", 0));
        assertEquals("r81", actionIntent(older, 1).getStringExtra("room"));
        assertEquals(81, actionIntent(older, 1).getIntExtra("notificationId", 0));
    }

    @Test
    public void withoutCanUseTheCallOffersAnUpgrade() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("canUse", false).commit();
        // With canUse false and no sender or model, the title merges both texts with unknown, and
        // the second action becomes an upgrade that opens MainActivity.
        push("cmd", "12", "code", "78");
        final Notification notification = shadowOf(manager()).getNotification(78);
        assertEquals("Call from unknown. Helper's phone: unknown", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Upgrade to accept calls.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Upgrade", notification.actions[1].title.toString());
        final Intent upgrade = actionIntent(notification, 1);
        assertEquals(MainActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("notificationUpgrade", false));
    }

    @Test
    public void cmd13CancelsAndNoCmdPostsNothing() {
        push("cmd", "12", "code", "79");
        push("cmd", "13", "code", "79");
        // The cancel removes 79 and code 80 without cmd posts nothing, so the manager ends up
        // empty.
        push("code", "80");
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
    }

    @Test
    public void serviceCreatesTheCallChannelWithItsSound() {
        // Even a push with no data sets up the Call_id channel, with high importance and the raw
        // rush8 sound.
        push();
        final NotificationChannel channel = manager().getNotificationChannel("Call_id");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("android.resource://nfo.oneassist/" + R.raw.rush8, channel.getSound().toString());
    }
}
