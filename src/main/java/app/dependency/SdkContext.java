/*
 * A process-wide singleton that groups the state the dependency rules read: the track and report
 * switches, GAID details, two ready flags, the remote config map, the user agent and a scheduler.
 * Every field is volatile or final, so values set on the caller's thread are seen by readers
 * without locks. The nested holders are created once with the singleton and never replaced, so
 * each getter always hands out the same object.
 */
package app.dependency;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Holds the SDK state that the dependency rules read. The library's caller sets each value;
 * tracking and reporting are on until switched off.
 */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();

    private volatile boolean trackEnabled = true;
    private volatile boolean reportEnabled = true;
    private final GaidManager gaidManager = new GaidManager();
    private final ReadyState remoteConfigState = new ReadyState();
    private final ReadyState deeplinkState = new ReadyState();
    private final RemoteConfigManager remoteConfigManager = new RemoteConfigManager();
    private final UserAgentHolder userAgentHolder = new UserAgentHolder();
    private final Scheduler scheduler = new Scheduler();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public boolean isTrackEnabled() {
        return this.trackEnabled;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public boolean isReportEnabled() {
        return this.reportEnabled;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public GaidManager getGaidManager() {
        return this.gaidManager;
    }

    public ReadyState getRemoteConfigState() {
        return this.remoteConfigState;
    }

    public ReadyState getDeeplinkState() {
        return this.deeplinkState;
    }

    public RemoteConfigManager getRemoteConfigManager() {
        return this.remoteConfigManager;
    }

    public UserAgentHolder getUserAgentHolder() {
        return this.userAgentHolder;
    }

    public Scheduler getScheduler() {
        return this.scheduler;
    }

    /**
     * The GAID, how long getting it took and a retry count; the id stays null and both numbers 0
     * until set.
     */
    public static class GaidManager {
        private volatile String gaid;
        private volatile long gaidDuration;
        private volatile long gaidRetryTimes;

        public String getGaid() {
            return this.gaid;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public long getGaidDuration() {
            return this.gaidDuration;
        }

        public void setGaidDuration(long gaidDuration) {
            this.gaidDuration = gaidDuration;
        }

        public long getGaidRetryTimes() {
            return this.gaidRetryTimes;
        }

        public void setGaidRetryTimes(long gaidRetryTimes) {
            this.gaidRetryTimes = gaidRetryTimes;
        }
    }

    /**
     * One volatile flag, false until set. SdkContext keeps two of them, for remote config and for
     * the deeplink, so each can be flipped on its own.
     */
    public static class ReadyState {
        private volatile boolean ready;

        public boolean isReady() {
            return this.ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }

    public static class RemoteConfigManager {
        /**
         * Starts as an empty map rather than null, so readers can query it before the first
         * setConfig. setConfig swaps the whole reference, and getConfig returns that same map.
         */
        private volatile Map<String, Object> config = new HashMap<>();

        public Map<String, Object> getConfig() {
            return this.config;
        }

        public void setConfig(Map<String, Object> config) {
            this.config = config;
        }
    }

    public static class UserAgentHolder {
        private volatile String userAgent;

        public String getUserAgent() {
            return this.userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }
    }

    /**
     * Runs delayed work on one background thread. The callback is handed the name of that thread.
     */
    public static class Scheduler {
        /**
         * One daemon thread named sdk-scheduler runs all scheduled work in due-time order. Being a
         * daemon, it does not keep the JVM alive for pending tasks.
         */
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "sdk-scheduler");
            thread.setDaemon(true);
            return thread;
        });

        public void schedule(long delayMs, Consumer<String> callback) {
            // The delay is in milliseconds. The name is read inside the task, so the callback
            // receives "sdk-scheduler".
            this.executor.schedule(() -> callback.accept(Thread.currentThread().getName()), delayMs, TimeUnit.MILLISECONDS);
        }
    }
}
