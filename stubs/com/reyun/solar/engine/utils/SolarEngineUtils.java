// Stand-in for the tracking library's utility switches, which app.dependency reads; the library is
// outside code that can't be had here. s() and o() are two switches the caller sets, off until set.
package com.reyun.solar.engine.utils;

public class SolarEngineUtils {
    private static volatile boolean s;
    private static volatile boolean o;

    public static boolean s() {
        return s;
    }

    public static void s(boolean value) {
        s = value;
    }

    public static boolean o() {
        return o;
    }

    public static void o(boolean value) {
        o = value;
    }
}
