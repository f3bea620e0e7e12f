/*
 * Copies the OAID stored in SharedPreferenceManager under "oaid" into waiting events, reading it
 * at fill time with "" as the fallback.
 */
package app.dependency;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

public class OaidDependency extends DependencyItem {
    public OaidDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Writes the stored OAID under the item's param key.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
        event.putNamedString(getParamKey(), SharedPreferenceManager.getInstance().getString("oaid", ""));
    }
}
