// Stand-in for the Telink mesh app's SharedPreferenceHelper: the app's mesh settings, kept in its
// shared preferences.
package com.telink.ble.mesh;

import android.content.Context;

public class SharedPreferenceHelper {
    private static final String PREFS = "telink_shared";

    /** Whether a device without a stored OOB value may be provisioned with No OOB (default yes). */
    public static boolean isNoOOBEnable(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("NoOOB", true);
    }

    /** Whether known products take their composition data from the local table (default no). */
    public static boolean isPrivateMode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("PrivateMode", false);
    }
}
