/*
 * Only holds events back, like the Google referrer item: the short constructor passes an empty
 * param key, and onDependencyChange writes nothing.
 */
package app.dependency;

public class MetaInstallReferrerDependency extends DependencyItem {
    public MetaInstallReferrerDependency(String name, boolean ready) {
        this(name, "", ready);
    }

    public MetaInstallReferrerDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Only gates readiness until the Meta install referrer is read and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
