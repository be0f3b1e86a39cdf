/*
 * Robolectric tests of app start-up, the config download and its cache, Config.getInt and AppLog,
 * all run against the shared stub server from AppTestBase. The download test calls
 * ConfigDownloadTask.run directly on the test thread. It restores the server's config in finally,
 * so later tests see it unchanged.
 */
package nfo.oneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import app.assist.AppUtils;
import app.core.App;
import app.support.AppLog;
import app.support.Config;
import app.support.ConfigDownloadTask;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsWithItsLauncherActivity() {
        // The launch intent is resolved from the manifest, so the test also checks which activity
        // is the launcher.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof App);
        assertSame(main, MainActivity.instance);
        assertSame(main, App.activity);
        assertEquals(app.getResources().getDisplayMetrics().densityDpi, AppUtils.displayMetrics.densityDpi);
        // cmdApiUrl pointing at the stub shows that the start-up download ran and was applied
        // before the test began.
        assertEquals(server.baseUrl + "/v1", Config.properties.getProperty("cmdApiUrl"));
        // Checks that the first log line under tag nta comes from the ads initialization callback.
        assertTrue(ShadowLog.getLogsForTag("nta").get(0).msg.startsWith("MobileAds.onInitializationComplete{"));
    }

    @Test
    public void configDownloadKeepsItsCacheUntilTheFileChanges() {
        final String config = server.config;
        final long modified = server.configModified;
        final boolean[] called = new boolean[1];
        try {
            // A comma list resolves to one of its entries, and that choice is recorded in
            // Config.overrides.
            server.config = config + "pick=a,b,c\n";
            server.configModified += 1000;
            download(server.baseUrl + "/config", null);
            final String picked = Config.properties.getProperty("pick");
            assertTrue(Arrays.asList("a", "b", "c").contains(picked));
            assertEquals(picked, Config.overrides.get("pick"));

            // A new body with an unchanged modification time is not read, so the earlier pick
            // stays.
            server.config = config + "pick=z\n";
            download(server.baseUrl + "/config", null);
            assertEquals(picked, Config.properties.getProperty("pick"));

            // Once the time moves on, the file is read again and z replaces the earlier pick.
            server.configModified += 1000;
            download(server.baseUrl + "/config", null);
            assertEquals("z", Config.properties.getProperty("pick"));

            // Nothing listens on port 1 here, so the download fails; the callback still runs and
            // the last values are kept.
            download("http://127.0.0.1:1/config", () -> called[0] = true);
            assertTrue(called[0]);
            assertEquals("z", Config.properties.getProperty("pick"));
        } finally {
            server.config = config;
            server.configModified = modified;
        }
    }

    @Test
    public void configGetIntFallsBackOnAbsentOrNonNumbers() {
        // 12a is not a whole number, so, like an absent key, it gives the default 3.
        Config.properties.setProperty("number", "12");
        Config.properties.setProperty("notNumber", "12a");
        assertEquals(12, Config.getInt("number", 3));
        assertEquals(3, Config.getInt("notNumber", 3));
        assertEquals(3, Config.getInt("absent", 3));
    }

    @Test
    public void appLogFollowsDebugAndLevel() {
        try {
            // With debug off and level 2, only the verbose line is logged, under am-32-- with its
            // null argument joined as text; error and debug lines give nothing.
            App.logLevel = 2;
            AppLog.logError("error");
            AppLog.logVerbose("verbose", null);
            AppLog.logDebug("debug");
            assertTrue(ShadowLog.getLogsForTag("am-3210").isEmpty());
            assertEquals("verbose, null", ShadowLog.getLogsForTag("am-32--").get(0).msg);
            assertTrue(ShadowLog.getLogsForTag("am-3---").isEmpty());

            // With debug on and level 3, error goes to tag am-3210 and debug to tag am-3---.
            App.debug = true;
            App.logLevel = 3;
            AppLog.logError("error");
            AppLog.logDebug("debug");
            assertEquals("error", ShadowLog.getLogsForTag("am-3210").get(0).msg);
            assertEquals("debug", ShadowLog.getLogsForTag("am-3---").get(0).msg);
        } finally {
            // Restored so the next test starts with logging back at its defaults.
            App.debug = false;
            App.logLevel = 0;
        }
    }

    private void download(String url, Runnable callback) {
        new ConfigDownloadTask(app, url, callback).run();
    }
}
