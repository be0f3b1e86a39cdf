/*
 * A thin wrapper over the system NotificationManager, made from any Context. cancel and
 * enqueueSideChannel both go through its tag-and-id calls, so the tag decides which posted
 * notification an id refers to.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts and cancels this app's notifications through the platform's NotificationManager.
 */
public class NotificationHelper {
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel(int id) {
        // Cancels only the notification posted with a null tag and this id; side-channel entries
        // always carry a tag and are left alone.
        notificationManager.cancel(null, id);
    }

    /**
     * Side-channel entries are posted under their package name as tag, apart from the
     * notifications posted directly with a null tag.
     */
    public void enqueueSideChannel(NotificationEntry entry) {
        // E.g. an entry from package p with id 5 and no tag is posted as (p, 5), so cancel(5) does
        // not reach it.
        notificationManager.notify(entry.tag == null ? entry.packageName : entry.tag, entry.id, entry.notification);
    }

    /**
     * One notification to post on another package's side channel: that package's name, the id, an
     * optional tag and the built notification.
     */
    public static class NotificationEntry {
        public final String packageName;
        public final int id;
        public final String tag;
        public final Notification notification;

        public NotificationEntry(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }
    }
}
