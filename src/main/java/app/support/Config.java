/*
 * Holds the shared remote configuration properties and the randomly chosen overrides, and reads
 * integer settings with a fallback.
 */
package app.support;

import java.util.Map;
import java.util.Properties;

/**
 * Remote configuration values, loaded by ConfigDownloadTask
 */
public class Config {
    public static Properties properties = new Properties();
    /**
     * Stays null until a download is processed.
     */
    public static Map<Object, Object> overrides;

    public static int getInt(String key, int current) {
        try {
            int value;
            // Returns current when the key is absent or its value does not parse as an int; for
            // example, "12a" yields current.
            if (Config.properties.containsKey(key)) {
                value = Integer.parseInt(Config.properties.getProperty(key));
            } else {
                value = current;
            }
            return value;

        } catch (Exception ignored) {
        }
        return current;
    }
}
