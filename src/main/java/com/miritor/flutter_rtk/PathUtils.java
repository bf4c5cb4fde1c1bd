package com.miritor.flutter_rtk;

import android.content.Context;

import java.io.File;

public class PathUtils {

    /**
     * The app's external cache folder, ending with a separator so a file name can be appended.
     */
    public static String getExternalAppCachePath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath() + File.separator;
    }
}
