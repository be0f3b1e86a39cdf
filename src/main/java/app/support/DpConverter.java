/*
 * Converts density-independent pixels to whole pixels using the current activity's display
 * metrics, and returns the unconverted value when metrics are unavailable or anything throws.
 */
package app.support;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.core.App;

public class DpConverter {

    public static int dpToPx(int dp) {
        try {
            Resources resources = App.activity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            if (metrics == null) {
                return dp;
            }
            // The float result is truncated; for example, 3 dp at density 1.5 gives 4.5, which
            // becomes 4.
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        } catch (Throwable e) {
            return dp;
        }
    }


}
