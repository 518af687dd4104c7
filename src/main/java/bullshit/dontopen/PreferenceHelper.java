package bullshit.dontopen;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the default shared preferences. An unset key reads as "".
 */
public class PreferenceHelper {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
