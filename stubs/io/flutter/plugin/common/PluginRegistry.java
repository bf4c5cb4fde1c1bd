// Stand-in for the Flutter engine's PluginRegistry and its v1 Registrar, through which the host
// hands a plugin its messenger, contexts, Activity and asset keys.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();

        Context activeContext();

        Activity activity();

        /** The key of a Flutter asset in the app's assets, as Flutter bundles it. */
        String lookupKeyForAsset(String asset);
    }
}
