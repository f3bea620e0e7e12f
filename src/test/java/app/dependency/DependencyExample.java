/*
 * Prints each step of a typical run. It sets the user agent, GAID, ad id, referrers and turl id,
 * then builds a manager with initConfig(false). It shows what _appInstall waits on, whether it is
 * ready and its report type. Finally it queues a print for release, notices gaid and fills the
 * install event.
 */
package app.dependency;

import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.utils.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adid.AdIdProvider;

/**
 * The library's example, not a test: it sets a little state, builds the config, shows what the
 * install event waits on, marks the GAID ready and fills an event.
 *
 *     mvn -q test -Dtest=DependencyExample
 */
@RunWith(RobolectricTestRunner.class)
public class DependencyExample {
    @Test
    public void run() {
        SdkContext.getInstance().getUserAgentHolder().setUserAgent("Mozilla/5.0 (Linux; Android 15)");
        SdkContext.getInstance().getGaidManager().setGaid("38400000-8cf0-11bd-b23e-10b96e40000d");
        SdkContext.getInstance().getGaidManager().setGaidDuration(120);
        AdIdProvider.getInstance().setAdId("appset-1");
        SharedPreferenceManager.getInstance().put("install_referrer", "utm_source=example");
        SharedPreferenceManager.getInstance().put("meta_install_referrer", "fb");
        DeeplinkConfigHolder.getInstance().setTurlId("turl-42");

        DependencyConfigManager manager = new DependencyConfigManager();
        manager.initConfig(false);
        TrackEvent event = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL);
        DependencyMapView view = manager.getEventDependencies(event);
        System.out.println("_appInstall waits on " + view + ", ready: " + view.isReady() + ", report type " + manager.getReportType(event));
        // Prints at once if the view is already ready; otherwise it prints on the thread whose
        // notice readies the last item.
        view.whenReady(() -> System.out.println("_appInstall released"));

        manager.noticeDependencyReady("gaid");
        System.out.println("after gaid: " + view + ", ready: " + view.isReady());
        // fill writes every item's value, whether or not the view has turned ready.
        view.fill(event);
        System.out.println("_appInstall params: " + event.getParams());
    }
}
