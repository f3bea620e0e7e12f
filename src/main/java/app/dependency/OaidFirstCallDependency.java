/*
 * A gating-only item with a fixed empty param key; it never writes to an event.
 */
package app.dependency;

public class OaidFirstCallDependency extends DependencyItem {
    public OaidFirstCallDependency(String name, boolean ready) {
        super(name, "", ready);
    }

    /**
     * Only gates readiness of the init sequence and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
