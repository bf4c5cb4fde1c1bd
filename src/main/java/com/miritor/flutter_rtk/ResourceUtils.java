/*
 * Copies one bundled app asset out to a file path and reports success as a boolean instead of
 * throwing.
 */
package com.miritor.flutter_rtk;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtils {

    /**
     * Copies the app asset under assetKey to the file destPath. Returns false if it can't.
     */
    public static boolean copyFileFromAssets(String assetKey, String destPath, Context context) {
        try (InputStream in = context.getAssets().open(assetKey);
             OutputStream out = new FileOutputStream(destPath)) {
            // Streaming through an 8 KB buffer keeps a large asset out of memory as a whole, and
            // try-with-resources closes both streams even when a read or write fails part way.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
