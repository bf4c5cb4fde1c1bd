// Stand-in for the Flutter engine's ActivityPluginBinding: hands the host's Activity to a plugin.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
