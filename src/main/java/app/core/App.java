/*
 * Sets up process-wide state when the application starts: the context, the single-thread executor
 * used for signaling, config download and other background tasks, and the display metrics. The
 * config download is queued first on that executor, so any task queued later runs after it has
 * finished.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.concurrent.Executors;

import app.assist.AppUtils;
import app.support.ConfigDownloadTask;

public class App extends Application {
    public static Context context;
    public static Activity activity;
    public static boolean debug;
    public static int logLevel;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppUtils.executor = Executors.newSingleThreadExecutor();
        AppUtils.displayMetrics = getResources().getDisplayMetrics();
        // The config file's address is a setting, so a run can point it at its own server.
        AppUtils.executor.execute(new ConfigDownloadTask(this,
                System.getProperty("oneassist.configUrl", "https://config.oneassist.example/oneassist.properties"), null));
    }
}
