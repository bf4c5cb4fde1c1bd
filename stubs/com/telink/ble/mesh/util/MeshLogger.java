// Stand-in for the Telink BLE mesh SDK's MeshLogger: writes to the Android log.
package com.telink.ble.mesh.util;

import android.util.Log;

public class MeshLogger {
    private static final String TAG = "TelinkMesh";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /** level: an android.util.Log priority (e.g. 4 = INFO). */
    public static void log(String msg, int level) {
        Log.println(level, TAG, msg);
    }
}
