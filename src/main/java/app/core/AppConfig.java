package app.core;

import android.content.Context;
import android.preference.PreferenceManager;

/** The web host in use, the site code, and reads of the app's SharedPreferences. */
public final class AppConfig {
    public static String webHost;
    public static String siteCode;

    /** The stored string, "" when absent. */
    public static String loadString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
