/*
 * Feeds the ad id held by AdIdProvider into events that wait on this item, read at fill time; a
 * null id is still written, as a null value.
 */
package app.dependency;

import app.adid.AdIdProvider;

public class AppsetIdDependency extends DependencyItem {
    public AppsetIdDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Writes the app set id under the item's param key.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
        event.putNamedString(getParamKey(), AdIdProvider.getInstance().getAdId());
    }
}
