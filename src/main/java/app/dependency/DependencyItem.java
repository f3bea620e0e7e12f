/*
 * Base of the readiness items: each holds a ready flag and two ways to learn that it turned true.
 * Threads blocked in DependencyMapView.waitReady sleep on the item's own monitor, which
 * notifyReady signals, while DependencyMapView.whenReady queues callbacks that notifyDependents
 * drains. Subclasses decide through onDependencyChange what, if anything, they write into a
 * TrackEvent.
 */
package app.dependency;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One value that events can wait on. DependencyConfigManager keeps a single instance per name, so
 * every event listing the name sees the same ready flag.
 */
public abstract class DependencyItem {
    private final String name;
    private final String paramKey;
    /**
     * Volatile so that isReady, called without the monitor from views on other threads, sees a
     * change at once.
     */
    private volatile boolean ready;
    /**
     * Callbacks that DependencyMapView registered while the item was not ready. Each runs once.
     */
    private final ConcurrentLinkedQueue<Runnable> dependents = new ConcurrentLinkedQueue<>();

    public DependencyItem(String name, String paramKey, boolean ready) {
        this.name = name;
        this.paramKey = paramKey;
        this.ready = ready;
    }

    /**
     * The key the item's value is written under. Items that only gate readiness have "".
     */
    public String getParamKey() {
        return this.paramKey;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Only changes the flag: waiters stay blocked until notifyReady runs and queued callbacks
     * until notifyDependents runs. Set the flag first and notify after, because both waitReady and
     * the whenReady check reread the flag when woken and would go back to waiting on a stale
     * false.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void addDependent(Runnable callback) {
        this.dependents.add(callback);
    }

    /**
     * Wakes the threads blocked in DependencyMapView.waitReady on this item.
     */
    public synchronized void notifyReady() {
        notifyAll();
    }

    /**
     * Runs the registered callbacks and drops them, so a later notice does not run them again.
     */
    public void notifyDependents() {
        Runnable callback;
        while ((callback = this.dependents.poll()) != null) {
            callback.run();
        }
    }

    /**
     * Adds the item's value, if it has one, to an event that waited on it.
     */
    public abstract void onDependencyChange(TrackEvent event);

    @Override
    public String toString() {
        return this.name + (this.ready ? " (ready)" : " (waiting)");
    }
}
