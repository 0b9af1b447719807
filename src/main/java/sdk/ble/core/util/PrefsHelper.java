package sdk.ble.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in its own shared preferences: what pairing learned of the transmitter
 * ("i3_device_yes", "transmitter_software") and which transmitter is paired.
 */
public class PrefsHelper {
    private static final String PREFS = "ble_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
