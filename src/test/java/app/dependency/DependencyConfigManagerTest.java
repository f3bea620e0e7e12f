/*
 * Robolectric tests of DependencyConfigManager: which items each event list gets, when items start
 * ready, how notices release views and what params items write. Every test starts from reset and a
 * fresh manager; items exist only after initConfig. Checks read the manager's eventDependencies,
 * dependencies and reportTypes maps as well as its methods.
 */
package app.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adid.AdIdProvider;
import app.privacy.PrivacyManager;

@RunWith(RobolectricTestRunner.class)
public class DependencyConfigManagerTest {
    private final SdkContext sdk = SdkContext.getInstance();
    private final SharedPreferenceManager store = SharedPreferenceManager.getInstance();
    private DependencyConfigManager manager;

    /**
     * The singletons and the store outlive each test, so everything a test may change is put back
     * here: tracking and reporting on, remote config not ready with an empty map, OAID on, no user
     * agent, ad id or turl id, empty stored ids and referrers, and both install flags false.
     */
    @Before
    public void reset() {
        sdk.setTrackEnabled(true);
        sdk.setReportEnabled(true);
        sdk.getRemoteConfigState().setReady(false);
        sdk.getRemoteConfigManager().setConfig(Collections.emptyMap());
        sdk.getDeeplinkState().setReady(false);
        sdk.getUserAgentHolder().setUserAgent(null);
        PrivacyManager.getInstance().setOaidEnabled(true);
        SolarEngineUtils.s(false);
        SolarEngineUtils.o(false);
        AdIdProvider.getInstance().setAdId(null);
        DeeplinkConfigHolder.getInstance().setTurlId(null);
        for (String key : new String[] {"adid", "oaid", "install_referrer", "meta_install_referrer"}) {
            store.put(key, "");
        }
        store.put("install_track", false);
        store.put("install_send", false);
        manager = new DependencyConfigManager();
    }

    /**
     * Only for names the loaded config has: getDependency gives null for other names, and this
     * would then throw.
     */
    private boolean ready(String name) {
        return manager.getDependency(name).isReady();
    }

    private static HashSet<String> setOf(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * With default state, _appInstall waits on six items and sdk_init on the GAID first call and
     * remote config. _appEnd holds the very instance getDependency returns for install_report. The
     * install event's report type is 1, _appOrder maps to 2, and sdk_init and deferred_deeplink
     * have none.
     */
    @Test
    public void initConfigSharesOneItemPerNameAndReadsTheVgLists() {
        manager.initConfig(false);
        assertEquals(setOf("deferred_deeplink", "google_install_referrer", "meta_install_referrer", "gaid", "user_agent", "appset_id"),
                manager.eventDependencies.get("_appInstall").keySet());
        assertEquals(setOf("gaid_first_call", "remote_config_init"), manager.eventDependencies.get("sdk_init").keySet());
        assertSame(manager.getDependency("install_report"), manager.eventDependencies.get("_appEnd").get("install_report"));
        assertEquals(1, manager.getReportType(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL)));
        assertEquals(Integer.valueOf(2), manager.reportTypes.get("_appOrder"));
        assertFalse(manager.reportTypes.containsKey("sdk_init"));
        assertFalse(manager.reportTypes.containsKey("deferred_deeplink"));
    }

    /**
     * Ready deeplink and remote config states are not expected to be enough. With an empty config
     * map, empty stored values and false install flags, every item still waits, remote_config_init
     * included.
     */
    @Test
    public void itemsWaitWhileTheirValueCanStillArrive() {
        sdk.getDeeplinkState().setReady(true);
        sdk.getRemoteConfigState().setReady(true);
        manager.initConfig(false);
        for (String name : new String[] {"gaid", "oaid", "install_track", "install_report", "google_install_referrer",
                "meta_install_referrer", "remote_config_init", "deferred_deeplink", "gaid_first_call", "oaid_first_call",
                "user_agent", "appset_id"}) {
            assertFalse(name, ready(name));
        }
    }

    /**
     * With reporting off, the install, referrer and deferred deeplink items start ready while
     * user_agent and appset_id wait. With tracking off instead, a second initConfig on the same
     * manager readies those two and install_track.
     */
    @Test
    public void trackingOrReportingOffMakesItemsReady() {
        sdk.getDeeplinkState().setReady(true);
        sdk.setReportEnabled(false);
        manager.initConfig(false);
        for (String name : new String[] {"install_track", "install_report", "google_install_referrer", "meta_install_referrer", "deferred_deeplink"}) {
            assertTrue(name, ready(name));
        }
        assertFalse(ready("user_agent"));
        assertFalse(ready("appset_id"));

        sdk.setReportEnabled(true);
        sdk.setTrackEnabled(false);
        manager.initConfig(false);
        assertTrue(ready("user_agent"));
        assertTrue(ready("appset_id"));
        assertTrue(ready("install_track"));
    }

    /**
     * Expects every item the manager made to start ready once stored values are non-empty or true,
     * the user agent and ad id are set, and remote config is ready with a non-empty map.
     */
    @Test
    public void storedValuesMakeItemsReady() {
        store.put("adid", "ad");
        store.put("oaid", "oa");
        store.put("install_track", true);
        store.put("install_send", true);
        store.put("install_referrer", "ref");
        store.put("meta_install_referrer", "meta");
        sdk.getUserAgentHolder().setUserAgent("ua");
        AdIdProvider.getInstance().setAdId("set");
        sdk.getRemoteConfigState().setReady(true);
        sdk.getRemoteConfigManager().setConfig(Collections.singletonMap("k", "v"));
        manager.initConfig(false);
        for (String name : manager.dependencies.keySet()) {
            assertTrue(name, ready(name));
        }
    }

    /**
     * With SolarEngineUtils.o(true) and OAID off together, the test expects the GAID, referrer and
     * OAID items, first-call ones included, to start ready.
     */
    @Test
    public void switchOReadiesGaidAndReferrersAndOaidOffReadiesOaid() {
        SolarEngineUtils.o(true);
        PrivacyManager.getInstance().setOaidEnabled(false);
        manager.initConfig(false);
        for (String name : new String[] {"gaid", "gaid_first_call", "google_install_referrer", "meta_install_referrer", "oaid", "oaid_first_call"}) {
            assertTrue(name, ready(name));
        }
    }

    /**
     * Trace: s(true) with OAID on puts oaid in place of gaid in _appInstall and deferred_deeplink,
     * and oaid_first_call in sdk_init, yet the gaid item still exists. Filling then writes the
     * stored "oa-1" as _oaid. Turning OAID off, or s off, brings the GAID items back, each case
     * with a fresh manager.
     */
    @Test
    public void oaidReplacesGaidOnlyWhenBothSwitchesHold() {
        SolarEngineUtils.s(true);
        store.put("oaid", "oa-1");
        manager.initConfig(false);
        Map<String, DependencyItem> install = manager.eventDependencies.get("_appInstall");
        assertTrue(install.containsKey("oaid") && !install.containsKey("gaid"));
        assertEquals(setOf("oaid"), manager.eventDependencies.get("deferred_deeplink").keySet());
        assertEquals(setOf("oaid_first_call", "remote_config_init"), manager.eventDependencies.get("sdk_init").keySet());
        assertTrue(manager.dependencies.containsKey("gaid"));
        TrackEvent event = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL);
        manager.getEventDependencies(event).fill(event);
        assertEquals("oa-1", event.getParams().get("_oaid"));
        assertFalse(event.getParams().containsKey("_gaid"));

        PrivacyManager.getInstance().setOaidEnabled(false);
        DependencyConfigManager oaidOff = new DependencyConfigManager();
        oaidOff.initConfig(false);
        assertTrue(oaidOff.eventDependencies.get("_appInstall").containsKey("gaid"));

        PrivacyManager.getInstance().setOaidEnabled(true);
        SolarEngineUtils.s(false);
        DependencyConfigManager switchOff = new DependencyConfigManager();
        switchOff.initConfig(false);
        assertEquals(setOf("gaid_first_call", "remote_config_init"), switchOff.eventDependencies.get("sdk_init").keySet());
    }

    /**
     * Before initConfig the install report type is expected to be 2, and a notice for an unknown
     * name creates nothing. After init, an unknown name has no item, and its view counts as ready.
     */
    @Test
    public void unknownNamesAndEventsHaveNoDependencies() {
        assertEquals(2, manager.getReportType(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL)));
        manager.noticeDependencyReady("gaid");
        assertNull(manager.getDependency("gaid"));
        manager.initConfig(true);
        assertNull(manager.getDependency("nope"));
        assertTrue(manager.getDependenciesByName("nope").isReady());
    }

    @Test
    public void noticeWakesWaitersAndReleasesEventsOnce() throws Exception {
        manager.initConfig(false);
        DependencyMapView view = manager.getDependenciesByName("_appStart");
        AtomicInteger released = new AtomicInteger();
        view.whenReady(released::incrementAndGet);
        AtomicBoolean woke = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            try {
                woke.set(view.waitReady(10000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        waiter.start();
        // Waits until the waiter is blocked in item.wait(left), or has died, so the notice below
        // goes through the wake path.
        while (waiter.isAlive() && waiter.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        assertEquals(0, released.get());
        manager.noticeDependencyReady("install_report");
        waiter.join(5000);
        assertTrue(woke.get());
        // A repeat notice must not rerun the callback: the queue is drained and the done flag is
        // set. _appEnd shares the install_report item, so it is ready as well.
        manager.noticeDependencyReady("install_report");
        assertEquals(1, released.get());
        assertTrue(manager.getDependenciesByName("_appEnd").isReady());
    }

    @Test
    public void delayedNoticeTurnsTheItemReadyLater() throws Exception {
        manager.initConfig(false);
        // Just after scheduling, the item still waits; waitReady then returns true once the 200 ms
        // delay passes, well within 5000 ms.
        manager.noticeDependencyReadyDelayed("gaid_first_call", 200);
        DependencyMapView init = manager.getDependenciesByName("sdk_init");
        assertFalse(ready("gaid_first_call"));
        assertTrue(init.waitReady(5000));
    }

    @Test
    public void itemsAddTheirValuesUnderTheirParamKeys() {
        sdk.getGaidManager().setGaid("g-1");
        sdk.getGaidManager().setGaidDuration(30);
        sdk.getGaidManager().setGaidRetryTimes(2);
        sdk.getUserAgentHolder().setUserAgent("ua");
        AdIdProvider.getInstance().setAdId("set-1");
        DeeplinkConfigHolder.getInstance().setDuration(40);
        manager.initConfig(false);
        TrackEvent event = new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL);
        manager.getEventDependencies(event).fill(event);
        Map<String, Object> expected = new HashMap<>();
        expected.put("_gaid", "g-1");
        expected.put("get_gaid_duration", 30L);
        expected.put("gaid_retry_times", 2L);
        expected.put("_ua", "ua");
        expected.put("_appset_id", "set-1");
        expected.put("getDeferredDeeplinkDuration", 40L);
        // Exact equality: the gating items add nothing, a null turl id adds no _turl_id, and the
        // numbers must be Long, because an Integer 30 never equals 30L.
        assertEquals(expected, event.getParams());

        DeeplinkConfigHolder.getInstance().setTurlId("t-1");
        // Setting the turl id later and refilling through just this item adds _turl_id to the same
        // event.
        manager.getDependency("deferred_deeplink").onDependencyChange(event);
        assertEquals("t-1", event.getParams().get("_turl_id"));
    }
}
