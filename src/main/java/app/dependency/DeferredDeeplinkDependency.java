/*
 * Adds the deferred-deeplink turl id, only when it is non-empty, and the deferred-deeplink
 * duration from DeeplinkConfigHolder to each event this item changes.
 */
package app.dependency;

import android.text.TextUtils;

public class DeferredDeeplinkDependency extends DependencyItem {
    public DeferredDeeplinkDependency(String name, boolean ready) {
        super(name, "", ready);
    }

    @Override
    public void onDependencyChange(TrackEvent event) {
        String turlId = DeeplinkConfigHolder.getInstance().getTurlId();
        if (!TextUtils.isEmpty(turlId)) {
            event.putString("_turl_id", turlId);
        }
        event.putLong("getDeferredDeeplinkDuration", DeeplinkConfigHolder.getInstance().getDuration());
    }
}
