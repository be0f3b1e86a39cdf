/*
 * Keeps named counters in the current activity's private preferences, incrementing one per call
 * and returning its new count.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.App;

public class PrefCounter {

    public static int incrementCounter(String variable) {
        Activity activity = App.activity;
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        int value = preferences.getInt(variable, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // A missing key starts at 0, so the first call returns 1. apply saves in the background,
        // but the in-memory value is already updated.
        editor.putInt(variable, ++value);
        editor.apply();
        return value;
    }

}
