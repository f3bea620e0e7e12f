/*
 * A gating-only item: its param key is always empty, and it adds nothing when an event is filled.
 */
package app.dependency;

public class InstallTrackDependency extends DependencyItem {
    public InstallTrackDependency(String name, boolean ready) {
        super(name, "", ready);
    }

    /**
     * Only gates readiness until the install is tracked and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
