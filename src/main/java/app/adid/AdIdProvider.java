/*
 * A process-wide singleton whose volatile field makes the ad id set on one thread visible to
 * readers on any other; it stays null until set.
 */
package app.adid;

/**
 * Holds the ad id that the library's caller sets.
 */
public class AdIdProvider {
    private static final AdIdProvider INSTANCE = new AdIdProvider();

    private volatile String adId;

    public static AdIdProvider getInstance() {
        return INSTANCE;
    }

    public String getAdId() {
        return this.adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
