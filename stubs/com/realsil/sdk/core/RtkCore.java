// Stand-in for the Realtek SDK's RtkCore: keeps the configuration; the SDK logs through it.
package com.realsil.sdk.core;

import android.content.Context;
import android.util.Log;

public class RtkCore {
    private static RtkConfigure configure;

    public static void initialize(Context context, RtkConfigure rtkConfigure) {
        configure = rtkConfigure;
    }

    public static void log(String message) {
        if (configure != null && configure.printLog) {
            Log.d(configure.logTag, message);
        }
    }
}
