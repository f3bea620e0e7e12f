// Stand-in for the tracking library's stored values, which app.dependency reads; the library is
// outside code that can't be had here. A small in-memory store of Strings and booleans.
package com.reyun.solar.engine.utils;

import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferenceManager {
    private static final SharedPreferenceManager INSTANCE = new SharedPreferenceManager();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static SharedPreferenceManager getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
