// Stand-in for the ad and analytics SDK's setup class that AppInfoPlugin.initFacebook calls. The
// SDK is an outside ad service and is not rebuilt: each method only keeps what it is handed.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;

public final class v_2 {
    public static Boolean d0;
    public static final EnumSet<LoggingBehavior> j = EnumSet.noneOf(LoggingBehavior.class);
    public static String Z;
    public static String c0;
    public static Context P;
    public static Boolean Y;
    public static Boolean b0;
    public static Boolean a0;
    public static boolean k;

    private v_2() {
    }

    public static void d0(Boolean value) {
        d0 = value;
    }

    public static void j(LoggingBehavior behavior) {
        j.add(behavior);
    }

    public static void Z(String value) {
        Z = value;
    }

    public static void c0(String value) {
        c0 = value;
    }

    public static void P(Context context) {
        P = context;
    }

    public static void Y(Boolean value) {
        Y = value;
    }

    public static void b0(Boolean value) {
        b0 = value;
    }

    public static void a0(Boolean value) {
        a0 = value;
    }

    public static void k() {
        k = true;
    }
}
