// Stand-in for the Flutter engine's activity binding: the engine is the plug-in's host and no
// registry serves it. It hands the plug-in the attached Activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Flutter's is an interface that also adds activity-result listeners.
 */
public class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
