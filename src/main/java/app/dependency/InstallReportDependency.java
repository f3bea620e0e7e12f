/*
 * Gates events on its ready flag alone; the short constructor passes an empty param key, and
 * onDependencyChange writes nothing either way.
 */
package app.dependency;

public class InstallReportDependency extends DependencyItem {
    public InstallReportDependency(String name, boolean ready) {
        this(name, "", ready);
    }

    public InstallReportDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Only gates readiness until the install is reported and adds nothing to the event.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
    }
}
