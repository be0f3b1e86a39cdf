/*
 * Formats a variable-length argument list into one comma-separated line and writes it to the
 * Android log. Errors are written only when the debug flag is on, and verbose and debug messages
 * only at a high enough log level. All three loggers share formatMessage.
 */
package app.support;

import android.util.Log;

import app.core.App;

/**
 * Centralized logging utility
 */
public class AppLog {

    /**
     * Logs severe error
     */
    public static void logError(Object... args) {
        if (!App.debug) {
            return;
        }
        Log.e("am-3210", formatMessage(args));
    }

    public static String formatMessage(Object... args) {
        StringBuilder message = new StringBuilder();
        // Appends every argument except the last with a trailing ", ", then appends the last one
        // alone. For example, (1, null, "x") gives "1, null, x". At least one argument is
        // required; with none, reading the last element throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length - 1; i++) {
            message.append(null == args[i] ? "null, " : args[i] + ", ");
        }
        message.append(null == args[args.length - 1] ? "null" : args[args.length - 1]);
        return message.toString();
    }

    /**
     * Logs small info
     */
    public static void logVerbose(Object... args) {
        if (App.logLevel >= 2){
            Log.v("am-32--", formatMessage(args));
        }
    }

    /**
     * Logs not important debug info
     */
    public static void logDebug(Object... args) {
        if (App.logLevel >= 3){
            // Level 3 or above also passes the level-2 check, so verbose lines appear too. Debug
            // messages are written at verbose priority.
            Log.v("am-3---", formatMessage(args));
        }
    }

}
