/*
 * Turns Firebase data messages that carry a numeric "cmd" into local actions for incoming
 * assistance calls. On Android O and later, onCreate first makes sure the high-importance
 * "Call_id" channel with its own sound exists. onMessageReceived then dispatches: 11 is
 * rebroadcast inside the app, 12 posts a call notification with a decline action and an
 * accept-or-upgrade action, and 13 cancels a posted one. The message's "code" serves as both
 * notification id and PendingIntent request code, which is what lets a later 13 remove the
 * notification that 12 posted. The "canUse" preference decides whether the second action opens
 * AssistActivity or MainActivity with an upgrade flag.
 */
package nfo.oneassist;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import notification.NotificationBuilder;
import notification.NotificationHelper;
import app.support.AppLog;

public class SSFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            NotificationChannel notificationChannel = notificationHelper.notificationManager.getNotificationChannel("Call_id");
            // getNotificationChannel returns null until the channel has been created, so this
            // block runs only on the first start; once a channel exists, the system keeps its
            // first sound and importance.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("Call_id", getString(R.string.notification_name), NotificationManager.IMPORTANCE_HIGH);
                Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.rush8);
                // These attributes go with the custom sound whenever a notification on this
                // channel alerts.
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                notificationChannel.setSound(sound, audioAttributes);
                notificationHelper.notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public void onNewToken(String token) {

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with no data map or no "cmd" are dropped. "cmd" must be a decimal integer
        // string, because parseInt throws on anything else.
        if (remoteMessage == null || remoteMessage.getData() == null || !remoteMessage.getData().containsKey("cmd")) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        Log.e("SSFMS", "cmd: " + data.get("cmd"));
        int cmd = Integer.parseInt(data.get("cmd"));
        switch (cmd) {
            case 11:{
                // Cmd 11 carries no payload, so only the command number is forwarded to receivers
                // of this action.
                Intent intent = new Intent("nfo.oneassist.fcm.message");
                intent.putExtra("cmd", 11);
                sendBroadcast(intent);
                return;
            }

            case 13:{
                // Cancels the notification that cmd 12 posted under the same code, since that code
                // is its notification id.
                int fromCode = Integer.parseInt(data.get("code"));
                NotificationHelper notificationHelper = new NotificationHelper(this);
                notificationHelper.cancel(fromCode);
                return;
            }

            case 12:{
                int fromCode = Integer.parseInt(data.get("code"));
                String room = data.get("room");
                String token = data.get("appToken");
                String sender = data.get("sender");
                String model = data.get("model");
                String title;
                String message;
                // A missing sender or model is shown as the "unknown" string, so the title and
                // text always have content.
                if (sender == null) {
                    title = String.format(getString(R.string.notification_code), getString(R.string.unknown));
                } else {
                    title = String.format(getString(R.string.notification_code), sender);
                }
                if (model == null) {
                    message = String.format(getString(R.string.notification_model), getString(R.string.unknown));
                } else {
                    message = String.format(getString(R.string.notification_model), model);
                }

                // Read from the preferences file named after the package; a missing value counts
                // as true.
                boolean canUse = getApplicationContext().getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("canUse", true);

                PendingIntent acceptOrUpgradePendingIntent;
                int icon;
                // When calls can't be accepted, the sender and model lines are joined in the title
                // as "<title>. <model line>", and the text becomes the unable-to-accept string.
                if (!canUse) {
                    title = title + ". " + message;
                    message = getString(R.string.unable_accept_call);
                }

                // The app token is logged only as "***" or null, never its value.
                AppLog.logVerbose(String.format("onMessageReceived,canUse:%s, cmd:%d, fromCode:%d, room:%s, sender:%s, model:%s, token:%s", canUse, cmd, fromCode, room, sender, model, token == null ? null : "***"));

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fromCode", fromCode);
                if (sender != null)
                    intent.putExtra("sender", sender);
                if( model != null )
                    intent.putExtra("model", model);

                //-------------- decline  ----------------------
                Intent intentDecline = new Intent(this, NotificationService.class);
                // The decline action hands NotificationService cmd 1, this call's notification id
                // and its app token.
                intentDecline.putExtra("cmd", 1);
                intentDecline.putExtra("notificationId", fromCode);
                intentDecline.putExtra("appToken", token);
                // The request code is the call's id, so FLAG_UPDATE_CURRENT replaces the extras of
                // this call's own PendingIntent only, not another call's still shown.
                PendingIntent pendingIntentDecline = PendingIntent.getService(this, fromCode, intentDecline, PendingIntent.FLAG_UPDATE_CURRENT);

                //-------------- notification settings ----------------------
                Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.rush8);
                NotificationBuilder notificationBuilder = new NotificationBuilder(this, "Call_id");
                notificationBuilder.notification.icon = R.drawable.ic_call;
                notificationBuilder.setTitle( title );
                // The text is taken from message here; message is later reused as the label of the
                // second action, which leaves the notification text unchanged.
                notificationBuilder.setText( message );
                notificationBuilder.priority = Notification.PRIORITY_HIGH;
                notificationBuilder.category = Notification.CATEGORY_CALL;
                // With FLAG_ONLY_ALERT_ONCE, reposting the same id (a repeated cmd 12 with the
                // same code) updates the notification without sounding again.
                notificationBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                notificationBuilder.colorized = true;
                notificationBuilder.colorizedSet = true;
                notificationBuilder.color = Color.RED;
                notificationBuilder.setSound(sound);
                notificationBuilder.addAction(R.drawable.ic_decline, getString(R.string.call_decline), pendingIntentDecline);

                if (canUse) {
                    // This uses the same request code as the decline intent, but activity and
                    // service PendingIntents are kept apart, so neither replaces the other. The
                    // room goes to AssistActivity together with assistCmd 62.
                    acceptOrUpgradePendingIntent = PendingIntent.getActivity(this, fromCode, new Intent(this, AssistActivity.class).putExtra("assistCmd", 62).putExtra("notificationId", fromCode).putExtra("room", room), PendingIntent.FLAG_UPDATE_CURRENT);
                    icon = R.drawable.ic_accept;
                    message = getString(R.string.call_accept);
                } else {
                    acceptOrUpgradePendingIntent = PendingIntent.getActivity(this, fromCode, new Intent(this, MainActivity.class).putExtra("notificationUpgrade", true).putExtra("notificationId", fromCode), PendingIntent.FLAG_UPDATE_CURRENT);
                    icon = R.drawable.ic_upgrade;
                    message = getString(R.string.upgrade);
                }
                notificationBuilder.addAction(icon, message, acceptOrUpgradePendingIntent);

                NotificationHelper notificationHelper = new NotificationHelper(this);
                final Notification notification = notificationBuilder.build();
                Bundle extras = notification.extras;
                // Notifications flagged for the side channel are queued there instead of being posted directly
                if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                    // The entry has a null tag and id fromCode, and any copy already posted
                    // directly under that id is cancelled, so only the side channel shows it.
                    notificationHelper.enqueueSideChannel(new NotificationHelper.NotificationEntry(getPackageName(), fromCode, null, notification));
                    notificationHelper.notificationManager.cancel(null, fromCode);
                } else {
                    // With a null tag and id fromCode, a new call with the same code replaces the
                    // shown notification instead of adding a second one.
                    notificationHelper.notificationManager.notify(null, fromCode, notification);
                }
            }
        }
    }

}
