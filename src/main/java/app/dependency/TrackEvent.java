/*
 * Pairs an event type with a param map that dependency items fill. getParams returns the live map,
 * so callers and items write into the same object; putLong stores a boxed Long.
 */
package app.dependency;

import android.text.TextUtils;

import com.reyun.solar.engine.tracker.EventType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of the given type and the params that its dependencies add to it.
 */
public class TrackEvent {
    private final EventType event;
    /**
     * Keeps params in the order items write them; a second write to a key replaces the value but
     * keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public TrackEvent(EventType event) {
        this.event = event;
    }

    public EventType getEvent() {
        return this.event;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    public void putString(String key, String value) {
        this.params.put(key, value);
    }

    public void putLong(String key, long value) {
        this.params.put(key, value);
    }

    /**
     * Writes only under a non-empty name, so items without a param key add nothing.
     */
    public void putNamedString(String name, String value) {
        if (!TextUtils.isEmpty(name)) {
            this.params.put(name, value);
        }
    }
}
