/*
 * Loads the cached config file into Config.properties, then asks the server for the config's
 * Last-Modified time. It downloads the config only when that time differs from the one saved with
 * the cache. A download replaces the properties, resolves comma-separated values to one random
 * choice, rewrites the cache file and saves the new time. Failures are swallowed at each stage,
 * and the callback, when given, runs afterwards either way.
 */
package app.support;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public final class ConfigDownloadTask implements Runnable {

    public final ContextWrapper context;
    public final String url;
    public final Runnable callback;

    @Override
    public void run() {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Starting at -3 means an unreadable or missing cache never matches the server time, which
        // forces a download.
        long lastModified = -3;
        try {
            FileInputStream fis =
                    context.getApplicationContext().openFileInput("ini2file4");
            Config.properties.clear();
            Config.properties.load(fis);
            fis.close();
            // The saved time is read only after the cache loads. When the server sends no
            // Last-Modified header, getLastModified returns 0, and 0 is stored after the first
            // download. Later runs then skip downloading as long as the cache file loads.
            lastModified = prefs.getLong("int3last5", -1);

        } catch (Throwable e) {
        }
        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            final long configLastModified = urlConnection.getLastModified();
            if (configLastModified != lastModified) {
                InputStream input = urlConnection.getInputStream();
                // Read whole before the loaded values are replaced, so a failed read keeps them.
                final Properties downloaded = new Properties();
                downloaded.load(input);
                Config.properties.clear();
                Config.properties.putAll(downloaded);
                Config.overrides = new HashMap<>();
                // Comma-separated values: pick one of them at random
                for (Map.Entry<Object, Object> entry : Config.properties.entrySet()) {
                    final String values = (String) entry.getValue();
                    if (values != null && values.contains(",")) {
                        final String[] parts = values.split(",");
                        final String random = parts[new Random().nextInt(parts.length)];
                        final String key = (String) entry.getKey();
                        Config.properties.setProperty(key, random);
                        Config.overrides.put(key, random);
                    }
                }

                // The cache stores the already-resolved choices, so later cached loads keep the
                // same picks until a changed file is downloaded.
                FileOutputStream fos = context.getApplicationContext().openFileOutput("ini2file4", Context.MODE_PRIVATE);
                Config.properties.store(fos, "");
                fos.close();
                input.close();

                SharedPreferences.Editor edit = prefs.edit();
                // The time is saved only after the file is written, so a failed write keeps the
                // old time and the next run downloads again.
                edit.putLong("int3last5", configLastModified).apply();
            }
            urlConnection.disconnect();
        } catch (Throwable e) {
        }
        if (callback != null) {
            callback.run();
        }
    }

    public ConfigDownloadTask(ContextWrapper context, String url, Runnable callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

}
