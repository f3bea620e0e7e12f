/*
 * Holds events back until it is marked ready and adds no params; even with a param key given,
 * onDependencyChange ignores it.
 */
package app.dependency;

public class RemoteConfigInitDependency extends DependencyItem {
    public RemoteConfigInitDependency(String name, boolean ready) {
        this(name, "", ready);
    }

    public RemoteConfigInitDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Only gates readiness until the remote config has loaded and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
