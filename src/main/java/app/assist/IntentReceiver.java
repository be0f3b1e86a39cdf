/*
 * Forwards every broadcast it receives to MainActivity.handleLaunchIntent, and relies on
 * MainActivity.instance being set when the broadcast arrives.
 */
package app.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.AppLog;
import nfo.oneassist.MainActivity;

public class IntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        AppLog.logError("onReceive ");
        MainActivity.instance.handleLaunchIntent(intent);
    }
}
