/*
 * A gating-only item with a fixed empty param key; filling an event through it leaves the params
 * unchanged.
 */
package app.dependency;

public class Ipv6Dependency extends DependencyItem {
    public Ipv6Dependency(String name, boolean ready) {
        super(name, "", ready);
    }

    /**
     * Only gates readiness until the IPv6 address is known and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
