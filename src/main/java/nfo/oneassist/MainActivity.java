/*
 * Launcher activity that keeps a static instance and, while it lives, a receiver for the in-app
 * action nfo.oneassist.fcm.message. Every launch, whether through onCreate or onNewIntent, goes
 * through handleLaunchIntent, which either forwards to AssistActivity with the matching extra or
 * shows the rating dialog.
 */
package nfo.oneassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;

import app.assist.AdsInitListener;
import app.assist.IntentReceiver;
import app.core.App;
import app.support.RateDialogClickListener;
import app.support.RateStarClickListener;
import notification.NotificationHelper;

/**
 * The launcher. It serves its launch intents and, while it lives, the push messages that
 * SSFirebaseMessagingService relays to it.
 */
public class MainActivity extends Activity {
    public static MainActivity instance;
    public IntentReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        MobileAds.initialize(this, AdsInitListener.INSTANCE);
        receiver = new IntentReceiver();
        final IntentFilter intentFilter = new IntentFilter("nfo.oneassist.fcm.message");
        // From Android 13 the flag closes the receiver to other apps; older versions instead
        // require senders to hold a permission named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the first
        // launch's.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken back on each resume, since AssistActivity sets App.activity in its own onCreate.
        App.activity = this;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Cleared only while it still points here, so an older instance being destroyed does not
        // wipe a newer one.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * notificationUpgrade: cancels the call notification and starts the purchase; cmd 11: has
     * AssistActivity sync the command count; callEnded: asks for a rating of the call.
     */
    public void handleLaunchIntent(Intent intent) {
        if (intent.getBooleanExtra("notificationUpgrade", false)) {
            new NotificationHelper(this).cancel(intent.getIntExtra("notificationId", 0));
            startActivity(new Intent(this, AssistActivity.class).putExtra("notificationUpgrade", true));
        } else if (intent.getIntExtra("cmd", 0) == 11) {
            startActivity(new Intent(this, AssistActivity.class).putExtra("cmd", 11));
        } else if (intent.getBooleanExtra("callEnded", false)) {
            final View view = LayoutInflater.from(this).inflate(R.layout.rate_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            final LinearLayout starLayout = view.findViewById(R.id.starLayout);
            // Each star's tag is its position, 0 for the first, and every star gets its own
            // listener built on the dialog view.
            for (int i = 0; i < starLayout.getChildCount(); i++) {
                starLayout.getChildAt(i).setTag(i);
                starLayout.getChildAt(i).setOnClickListener(new RateStarClickListener(view));
            }
            view.findViewById(R.id.submit).setOnClickListener(new RateDialogClickListener(dialog, this));
            dialog.show();
        }
    }
}
