// Stand-in for the Realtek DFU SDK's RtkDfu: the DFU module's start-up; nothing to set up here.
package com.realsil.sdk.dfu;

import android.content.Context;

public class RtkDfu {
    public static void initialize(Context context, boolean debug) {
    }
}
