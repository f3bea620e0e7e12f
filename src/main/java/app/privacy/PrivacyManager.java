/*
 * A process-wide singleton with one volatile OAID switch, so a change made on any thread reaches
 * the dependency rules on others.
 */
package app.privacy;

/**
 * Holds the privacy switches that the library's caller sets. OAID is on until switched off.
 */
public class PrivacyManager {
    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private volatile boolean oaidEnabled = true;

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public boolean isOaidEnabled() {
        return this.oaidEnabled;
    }

    public void setOaidEnabled(boolean oaidEnabled) {
        this.oaidEnabled = oaidEnabled;
    }
}
