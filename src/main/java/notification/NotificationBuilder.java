/*
 * Some settings go to the platform builder as soon as they are set, while others wait in the
 * public fields and in notification until build. build copies them onto the builder and then ORs
 * the collected flags into the result, so setters may come in any order before build.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Collects a notification's settings and builds it on the given channel with the platform's
 * Notification.Builder.
 */
public class NotificationBuilder {
    public final Notification notification = new Notification();
    public int priority;
    public String category;
    public boolean colorized;
    public boolean colorizedSet;
    public int color;

    private final Notification.Builder builder;

    public NotificationBuilder(Context context, String channelId) {
        builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
    }

    public void setTitle(CharSequence title) {
        builder.setContentTitle(title);
    }

    public void setText(CharSequence text) {
        builder.setContentText(text);
    }

    public void setFlag(int flag, boolean on) {
        // E.g. setFlag(FLAG_ONLY_ALERT_ONCE, true) sets that one bit, and passing false clears it
        // again; other bits stay as they were.
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public void setSound(Uri sound) {
        notification.sound = sound;
    }

    public void addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
    }

    public Notification build() {
        builder.setSmallIcon(notification.icon).setPriority(priority).setCategory(category).setColor(color)
                .setSound(notification.sound).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        // setColorized exists only from API 26, and colorizedSet leaves the builder's default in
        // place unless colorized was set.
        if (colorizedSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setColorized(colorized);
        final Notification built = builder.build();
        // The flags are ORed on top of those the builder set, so this step can add a flag but
        // never remove one.
        built.flags |= notification.flags;
        return built;
    }
}
