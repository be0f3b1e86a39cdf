/*
 * Started by a notification action; it handles one command and stops at once. stopSelf(startId)
 * leaves the service running if a newer start arrived in the meantime, and START_NOT_STICKY stops
 * the system from restarting it; a null intent is ignored.
 */
package nfo.oneassist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import notification.NotificationHelper;

/**
 * Serves the call notification's actions. cmd 1 (decline) cancels the notification notificationId.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("cmd", 0) == 1) {
            new NotificationHelper(this).cancel(intent.getIntExtra("notificationId", 0));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
