/*
 * Host stand-in for the README's start command. It runs the stub server, then starts the app under
 * Robolectric as Android would (the manifest's Application, then its launcher activity) and prints
 * what the screen shows. It does the host's part and no more.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.assist.AppUtils;
import app.support.Config;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) throws Exception {
        final StubServer stub = new StubServer(0);
        System.setProperty("oneassist.configUrl", stub.baseUrl + "/config");
        System.out.println("Stub server at " + stub.baseUrl);
        final Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and visibility at once on this thread; Android drives
        // these steps later through the main looper.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Android never waits here; this blocks until the executor has run an empty task submitted
        // after launch.
        AppUtils.executor.submit(() -> { }).get();
        System.out.println("Application: " + app.getClass().getName() + ", executor: " + AppUtils.executor);
        System.out.println("Display: " + AppUtils.displayMetrics.widthPixels + "x" + AppUtils.displayMetrics.heightPixels
                + " px, " + AppUtils.displayMetrics.densityDpi + " dpi");
        System.out.println("Config from " + System.getProperty("oneassist.configUrl") + ": " + Config.properties);
        ShadowLog.getLogsForTag("nta").forEach(log -> System.out.println("Ads: " + log.msg));
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (up)"));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
