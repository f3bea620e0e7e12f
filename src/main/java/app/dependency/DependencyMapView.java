/*
 * Answers for, waits on or reacts to the combined readiness of one event's shared items. isReady
 * and fill walk the map, whenReady gives each unready item the same guarded check, and waitReady
 * blocks on each item's monitor in turn under one overall deadline. Because items are shared, one
 * notice can release several views.
 */
package app.dependency;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The dependencies of one event, as DependencyConfigManager hands them out. A null map means the
 * event waits on nothing.
 */
public class DependencyMapView {
    private final Map<String, DependencyItem> map;

    public DependencyMapView(Map<String, DependencyItem> map) {
        this.map = map;
    }

    public boolean isReady() {
        if (this.map == null) {
            return true;
        }
        for (DependencyItem item : this.map.values()) {
            if (!item.isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets each item add its value to the event.
     */
    public void fill(TrackEvent event) {
        if (this.map != null) {
            for (DependencyItem item : this.map.values()) {
                item.onDependencyChange(event);
            }
        }
    }

    /**
     * Runs callback once all items are ready: at once when they already are, otherwise on the
     * thread that notifies the last of them.
     */
    public void whenReady(Runnable callback) {
        // The check is queued on several items and also run at the end, so compareAndSet lets only
        // the first run that sees every item ready call the callback.
        AtomicBoolean done = new AtomicBoolean(false);
        Runnable check = () -> {
            if (isReady() && done.compareAndSet(false, true)) {
                callback.run();
            }
        };
        if (this.map != null) {
            for (DependencyItem item : this.map.values()) {
                if (!item.isReady()) {
                    item.addDependent(check);
                }
            }
        }
        // An item may have turned ready before its callback was added, so check once more here.
        check.run();
    }

    /**
     * Blocks until all items are ready or timeoutMs has passed, and returns whether they are ready.
     */
    public boolean waitReady(long timeoutMs) throws InterruptedException {
        // All items share one deadline. With 1000 ms and a first item that takes 700 ms, the next
        // item gets about 300 ms.
        long deadline = System.currentTimeMillis() + timeoutMs;
        if (this.map != null) {
            for (DependencyItem item : this.map.values()) {
                // wait needs the monitor that notifyReady takes. Since the flag is rechecked under
                // it, a notice cannot slip in between the check and the wait.
                synchronized (item) {
                    long left = deadline - System.currentTimeMillis();
                    while (!item.isReady() && left > 0) {
                        item.wait(left);
                        left = deadline - System.currentTimeMillis();
                    }
                }
            }
        }
        // Rechecks every item, so an expired deadline gives false.
        return isReady();
    }

    @Override
    public String toString() {
        return this.map == null ? "{}" : this.map.values().toString();
    }
}
