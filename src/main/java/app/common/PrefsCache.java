package app.common;

import android.preference.PreferenceManager;

import com.speed.client.AppClient;

/** Writes strings into the app's SharedPreferences, the file that AppConfig.loadString reads. */
public final class PrefsCache {

    public static void put(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(AppClient.context).edit().putString(key, value).apply();
    }
}
