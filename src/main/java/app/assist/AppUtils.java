/*
 * Holds static state shared across the assist classes and turns device traits into a subscription
 * product name. Other code sets displayMetrics, which both methods here read. AssistTask updates
 * cmdCount and cmdSum after it reports commands. getSubscriptionSku combines three scores between
 * 0 and 1 into a weighted level and appends that level to a name prefix.
 */
package app.assist;

import android.os.Build;
import android.util.DisplayMetrics;

import java.util.concurrent.ExecutorService;

import app.core.App;
import app.support.AppLog;
import app.support.Config;

public class AppUtils {
    public static ExecutorService executor;
    public static long lastSyncTime = 0;
    public static int cmdCount = 0;
    public static int cmdSum = 0;
    public static DisplayMetrics displayMetrics;

    // Picks a subscription tier from the API level, the screen density and the country's rank.
    public static String getSubscriptionSku() {
        // Falls back to a typical density when the display metrics are not known yet.
        double dpi = 320d;
        try {
            // If displayMetrics is null, the dereference throws and the catch keeps 320.
            dpi = displayMetrics.densityDpi;
        } catch (Throwable ignored) {
        }

        // Each score is capped at 1 but not clamped below 0. API 21 and 120 dpi map to 0, and API
        // 31 and 640 dpi reach 1.
        final double[] v = new double[] {
                Math.min(1, (Build.VERSION.SDK_INT - 21d) / 10d),
                Math.min(1, (dpi - 120d) / 520d),
                0d
        };

        final String[] countries = new String[] {
                "MC","LI","BM","NO","QA","CH","IM","LU","MO","AU","DK","SE","US","SG","KY","IS",
                "NL","FO","SM","CA","AT","IE","FI","DE","BE","AD","GB","AE","HK","KW","FR","NZ",
                "BN","JP","IL","IT","CW","ES","GU","KR","GL","CY","SA","AW","SI","MT","BS","PT",
                "BH","GR","SX","TW","PR","TT","EE","CZ","SK","OM","MF","PF","UY","LT","LV","BB",
                "SC","CL","AG","KN","NC","PL","VI","HU","MP","HR","AR","PW","PA","KZ","RU","MY",
                "CR","TR","BR","MX","MU","RO","SR","GA","GD","LB","CN","GQ","AS","TM","LC","ME",
                "BG","CO","DM","MV","VC","AZ","BW","BY","IR","PE","DO","ZA"
        };

        // A country missing from the list keeps the last index and gets a country score of 0.
        // Earlier entries score higher, so MC at index 0 scores 1.
        int y = countries.length - 1;
        final String country = App.context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        for (int i = 0; i < countries.length; i++) {
            if (country.equals(countries[i])) {
                y = i;
                break;
            }
        }

        int y2 = y;

        // English locales in ZA, BR and MX are ranked at indexes 28, 41 and 42. A non-English
        // locale in the US is ranked last.
        if (App.context.getResources().getConfiguration().locale.getLanguage().toUpperCase().equals("EN")) {
            if (country.equals("ZA")) y2 = 28;
            if (country.equals("BR")) y2 = 41;
            if (country.equals("MX")) y2 = 42;
        } else {
            if (country.equals("US")) y2 = countries.length - 1;
        }

        v[2] = Math.min(1, (double) (countries.length - 1 - y2) / (countries.length - 1));

        double coff_sum = 0;
        int coff_no_sum = 0;
        int[] coff;

        // gpCoff holds integer weights separated by "~", applied in order to v. Without it the
        // weights are 2, 1 and 4.
        if (Config.properties.containsKey("gpCoff")) {
            String[] s = Config.properties.getProperty("gpCoff").split("~");
            coff = new int[s.length];
            for (int i = 0; i < coff.length; i++) coff[i] = Integer.parseInt(s[i]);
        } else {
            coff = new int[] {2, 1, 4};
        }
        for(int i = 0; i < coff.length; i++) {
            coff_sum += v[i] * coff[i];
            coff_no_sum+=coff[i];
        }
        double weighted_avg = coff_no_sum == 0 ? 0 : (coff_sum / (double) coff_no_sum);

        final int gp_max_level = Config.getInt("gpMaxLevel", 6);
        final int gp_inapp_level = Config.getInt("gpInappLevel", 5);


        // With the defaults, API 31, 640 dpi and the US give v = 1, 1 and 95/107, so the average
        // is (2 + 1 + 3.55) / 7 ≈ 0.936 and the level is round(5 − 0.064 × 6) = 5. An average of 0
        // gives −1, which is clamped to 0.
        final int level = Math.min(gp_inapp_level, Math.max(0, (int) Math.round( gp_inapp_level + ((weighted_avg - 1) * gp_max_level))));

        AppLog.logVerbose(String.format("v0:%f, v1:%f, v2:%f, y:%f, level:%d", v[0], v[1], v[2], weighted_avg, level));

        // Level 0 returns null. Any other level is appended to the gpInappName prefix, which
        // defaults to "sub_ss_".
        if(level > 0) return ( (Config.properties.containsKey("gpInappName") ? Config.properties.getProperty("gpInappName") : "sub_ss_") + level);
        return null;
    }

    public static int dpToPx(int dp) {
        // Multiplies by the density, or by 2 when metrics are unset, and adds 0.5 so the cast
        // rounds. For example, 10 dp at density 2.625 gives 26.
        return (int) (dp * (displayMetrics == null ? 2 : displayMetrics.density) + 0.5f);
    }
}
