// Stand-in for the Flutter engine's plugin API (the engine is the host and is not served).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
