/*
 * Keeps the deferred deeplink's turl id and its fetch time in a process-wide singleton. Both
 * fields are volatile, so a value set on one thread is seen by readers on others; the turl id
 * stays null and the duration 0 until set.
 */
package app.dependency;

/**
 * Holds the deferred deeplink's result that the library's caller sets: its turl id and how long it
 * took to get, in milliseconds.
 */
public class DeeplinkConfigHolder {
    private static final DeeplinkConfigHolder INSTANCE = new DeeplinkConfigHolder();

    private volatile String turlId;
    private volatile long duration;

    public static DeeplinkConfigHolder getInstance() {
        return INSTANCE;
    }

    public String getTurlId() {
        return this.turlId;
    }

    public void setTurlId(String turlId) {
        this.turlId = turlId;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
