/*
 * Only holds events back: onDependencyChange is empty, and the two-argument constructor gives the
 * item an empty param key.
 */
package app.dependency;

public class GoogleInstallReferrerDependency extends DependencyItem {
    public GoogleInstallReferrerDependency(String name, boolean ready) {
        this(name, "", ready);
    }

    public GoogleInstallReferrerDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Only gates readiness until the Google install referrer is read and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
