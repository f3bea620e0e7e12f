// Stand-in for the device's advertising-id service, which AppInfoPlugin reads for getAppDeviceInfo.
// The service belongs to the device and is not rebuilt: it hands out one random id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    /**
     * Hands out one fixed id on any thread; Play services throws when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
