/*
 * Builds and holds the dependency graph that gates event reporting. initConfig first fills a
 * shared registry of dependency items with ready flags worked out from stored preferences and SDK
 * state, then parses a built-in JSON table into a per-event map of those same item instances plus
 * a per-event report type. Each event map holds references from the registry, not copies, so one
 * noticeDependencyReady call on a name marks that item ready for every event that lists it.
 * Lookups by event return a view over that event's map and fall back to report type 2 when none
 * was parsed. initConfig must run before any lookup, since all three maps start empty.
 */
package app.dependency;

import android.text.TextUtils;

import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.adid.AdIdProvider;
import app.log.Logger;
import app.privacy.PrivacyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DependencyConfigManager {
    /**
     * Registry of dependency items by name and the single owner of each instance, so every
     * per-event map and getDependency hand out the same object.
     */
    public final ConcurrentHashMap<String, DependencyItem> dependencies = new ConcurrentHashMap<>();
    /**
     * Report type per event name, filled only for config entries whose type is "event";
     * getReportType supplies 2 for any name missing here.
     */
    public final ConcurrentHashMap<String, Integer> reportTypes = new ConcurrentHashMap<>();
    /**
     * Event name to the items that event waits on; a map is put here only after it is fully built
     * and its ID swap is done.
     */
    public final ConcurrentHashMap<String, ConcurrentHashMap<String, DependencyItem>> eventDependencies = new ConcurrentHashMap<>();

    // Where OAID applies, GAID dependencies are swapped for their OAID counterparts
    private void attachIdDependencies(String eventName, ConcurrentHashMap<String, DependencyItem> map) {
        // The OAID setting is read each time a map is built, so the swap reflects the privacy
        // state at parse time.
        boolean oaidEnabled = PrivacyManager.getInstance().isOaidEnabled();
        if (SolarEngineUtils.s() && oaidEnabled) {
            // For the application-install event and the deferred_deeplink entry, oaid is added
            // whether or not gaid was in the map.
            if (EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName().equals(eventName) || "deferred_deeplink".equals(eventName)) {
                map.remove("gaid");
                if (!map.containsKey("oaid")) {
                    DependencyItem item = this.dependencies.get("oaid");
                    if (item == null) {
                        // Reached only when the registry has no oaid item; it starts ready if a
                        // non-empty OAID is already stored, and is registered so later maps share
                        // it.
                        item = new OaidDependency("oaid", "_oaid", !TextUtils.isEmpty(SharedPreferenceManager.getInstance().getString("oaid", "")));
                        this.dependencies.put("oaid", item);
                    }
                    map.put("oaid", item);
                }
            }
            // sdk_init gets the same swap for its first-call item, reusing the registry instance
            // when present so readiness stays shared.
            if ("sdk_init".equals(eventName)) {
                map.remove("gaid_first_call");
                if (!map.containsKey("oaid_first_call")) {
                    DependencyItem firstCallItem = this.dependencies.get("oaid_first_call");
                    if (firstCallItem == null) {
                        firstCallItem = new OaidFirstCallDependency("oaid_first_call", !TextUtils.isEmpty(SharedPreferenceManager.getInstance().getString("oaid", "")));
                        this.dependencies.put("oaid_first_call", firstCallItem);
                    }
                    map.put("oaid_first_call", firstCallItem);
                }
            }
        }
    }

    /**
     * The scheduler's result string is not used; only the name is passed on, so a delayed notice
     * behaves like a direct noticeDependencyReady call.
     */
    private void onDependencyNotified(String name, String result) {
        noticeDependencyReady(name);
    }

    /**
     * Dispatches on the exact name to an ensure method that puts the registry item into the event
     * map; unknown names are only logged, so the event does not wait on them.
     */
    private void addDependency(String name, ConcurrentHashMap<String, DependencyItem> map) {
        // Looked up once and passed down; a null here tells the ensure method it must create and
        // register the item.
        DependencyItem item = this.dependencies.get(name);
        if (TextUtils.equals(name, "gaid")) {
            ensureGaid(name, map, item);
        } else if (TextUtils.equals(name, "oaid")) {
            ensureOaid(name, map, item);
        } else if (TextUtils.equals(name, "ipv6")) {
            ensureIpv6(name, map, item);
        } else if (TextUtils.equals(name, "deferred_deeplink")) {
            ensureDeferredDeeplink(name, map, item);
        } else if (TextUtils.equals(name, "install_track")) {
            ensureInstallTrack(name, map, item);
        } else if (TextUtils.equals(name, "gaid_first_call")) {
            ensureGaidFirstCall(name, map, item);
        } else if (TextUtils.equals(name, "oaid_first_call")) {
            ensureOaidFirstCall(name, map, item);
        } else if (TextUtils.equals(name, "install_report")) {
            ensureInstallReport(name, map, item);
        } else if (TextUtils.equals(name, "google_install_referrer")) {
            ensureGoogleInstallReferrer(name, map, item);
        } else if (TextUtils.equals(name, "remote_config_init")) {
            ensureRemoteConfigInit(name, map, item);
        } else if (TextUtils.equals(name, "meta_install_referrer")) {
            ensureMetaInstallReferrer(name, map, item);
        } else if (TextUtils.equals(name, "user_agent")) {
            ensureUserAgent(name, map, item);
        } else if (TextUtils.equals(name, "appset_id")) {
            ensureAppsetId(name, map, item);
        } else {
            Logger.debug("DependConfigManager", "Unknown dependency: " + name);
        }
    }

    /**
     * Every ensure method below follows this pattern: reuse the registry item so readiness is
     * shared, otherwise create one that starts not ready and register it before adding it to the
     * event map. Since initConfig runs initDependencies first, the create branch is normally
     * reached only for names it does not pre-create.
     */
    private void ensureMetaInstallReferrer(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new MetaInstallReferrerDependency(name, "", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureAppsetId(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new AppsetIdDependency(name, "_appset_id", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureDeferredDeeplink(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new DeferredDeeplinkDependency(name, false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureGaid(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new GaidDependency(name, "_gaid", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureGaidFirstCall(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new GaidFirstCallDependency(name, false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureGoogleInstallReferrer(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new GoogleInstallReferrerDependency(name, "", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureIpv6(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            // ipv6 has no entry in initDependencies, so this is where its registry item is first
            // created, and it starts not ready.
            item = new Ipv6Dependency(name, false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureInstallReport(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new InstallReportDependency(name, "", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureInstallTrack(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new InstallTrackDependency(name, false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureOaid(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new OaidDependency(name, "_oaid", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureOaidFirstCall(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new OaidFirstCallDependency(name, false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureRemoteConfigInit(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new RemoteConfigInitDependency(name, "", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    private void ensureUserAgent(String name, ConcurrentHashMap<String, DependencyItem> map, DependencyItem item) {
        if (item == null) {
            item = new UserAgentDependency(name, "_ua", false);
            this.dependencies.put(name, item);
        }
        map.put(name, item);
    }

    /**
     * Pre-creates twelve registry items, each with a ready flag computed from stored preferences
     * and SDK state; ipv6 is the one name addDependency knows that is not created here. An item
     * left not ready stays so until noticeDependencyReady marks it.
     */
    private void initDependencies() {
        // Stays true unless the appset_id branch below clears it.
        boolean appsetReady = true;
        if (!TextUtils.isEmpty("gaid")) {
            // Ready when a non-empty "adid" value is stored or when SolarEngineUtils.o() returns
            // true.
            this.dependencies.put("gaid", new GaidDependency("gaid", "_gaid", !TextUtils.isEmpty(SharedPreferenceManager.getInstance().getString("adid", "")) || SolarEngineUtils.o()));
        }
        if (!TextUtils.isEmpty("oaid")) {
            String oaid = SharedPreferenceManager.getInstance().getString("oaid", "");
            boolean oaidEnabled = PrivacyManager.getInstance().isOaidEnabled();
            // Ready when an OAID is stored or OAID is disabled; e.g. stored "" with OAID enabled
            // gives false, so the item waits.
            this.dependencies.put("oaid", new OaidDependency("oaid", "_oaid", !TextUtils.isEmpty(oaid) || !oaidEnabled));
        }
        if (!TextUtils.isEmpty("install_track")) {
            boolean installTracked = SharedPreferenceManager.getInstance().getBoolean("install_track", false);
            boolean trackEnabled = SdkContext.getInstance().isTrackEnabled();
            boolean reportEnabled = SdkContext.getInstance().isReportEnabled();
            // Ready if the stored install_track flag is true or tracking or reporting is disabled;
            // only false, enabled, enabled leaves it not ready.
            this.dependencies.put("install_track", new InstallTrackDependency("install_track", installTracked || !trackEnabled || !reportEnabled));
        }
        if (!TextUtils.isEmpty("install_report")) {
            boolean installSent = SharedPreferenceManager.getInstance().getBoolean("install_send", false);
            boolean trackEnabled = SdkContext.getInstance().isTrackEnabled();
            boolean reportEnabled = SdkContext.getInstance().isReportEnabled();
            // Same rule as install_track, but read from the "install_send" preference key rather
            // than a key matching the item name.
            this.dependencies.put("install_report", new InstallReportDependency("install_report", installSent || !trackEnabled || !reportEnabled));
        }
        if (!TextUtils.isEmpty("google_install_referrer")) {
            String installReferrer = SharedPreferenceManager.getInstance().getString("install_referrer", "");
            boolean trackEnabled = SdkContext.getInstance().isTrackEnabled();
            boolean reportEnabled = SdkContext.getInstance().isReportEnabled();
            // Ready on a stored referrer, on o() returning true, or with tracking or reporting
            // off; the meta referrer below uses the same four-way test with its own key.
            this.dependencies.put("google_install_referrer", new GoogleInstallReferrerDependency("google_install_referrer", !TextUtils.isEmpty(installReferrer) || SolarEngineUtils.o() || !trackEnabled || !reportEnabled));
        }
        if (!TextUtils.isEmpty("meta_install_referrer")) {
            String metaReferrer = SharedPreferenceManager.getInstance().getString("meta_install_referrer", "");
            boolean trackEnabled = SdkContext.getInstance().isTrackEnabled();
            boolean reportEnabled = SdkContext.getInstance().isReportEnabled();
            this.dependencies.put("meta_install_referrer", new MetaInstallReferrerDependency("meta_install_referrer", !TextUtils.isEmpty(metaReferrer) || SolarEngineUtils.o() || !trackEnabled || !reportEnabled));
        }
        if (!TextUtils.isEmpty("remote_config_init")) {
            // Ready unless the remote-config state reports ready while its config is empty; e.g.
            // state ready and config empty gives false.
            this.dependencies.put("remote_config_init", new RemoteConfigInitDependency("remote_config_init", !SdkContext.getInstance().getRemoteConfigState().isReady() || !SdkContext.getInstance().getRemoteConfigManager().getConfig().isEmpty()));
        }
        if (!TextUtils.isEmpty("deferred_deeplink")) {
            boolean deeplinkReady = SdkContext.getInstance().getDeeplinkState().isReady();
            boolean trackEnabled = SdkContext.getInstance().isTrackEnabled();
            boolean reportEnabled = SdkContext.getInstance().isReportEnabled();
            // Starts not ready only when the deeplink state is ready and both tracking and
            // reporting are enabled.
            this.dependencies.put("deferred_deeplink", new DeferredDeeplinkDependency("deferred_deeplink", !deeplinkReady || !trackEnabled || !reportEnabled));
        }
        if (!TextUtils.isEmpty("gaid_first_call")) {
            // Same test as gaid, so both items start with equal flags but are separate instances
            // marked ready separately.
            this.dependencies.put("gaid_first_call", new GaidFirstCallDependency("gaid_first_call", !TextUtils.isEmpty(SharedPreferenceManager.getInstance().getString("adid", "")) || SolarEngineUtils.o()));
        }
        if (!TextUtils.isEmpty("oaid_first_call")) {
            String oaid = SharedPreferenceManager.getInstance().getString("oaid", "");
            boolean oaidEnabled = PrivacyManager.getInstance().isOaidEnabled();
            // Same test as oaid, giving a separate instance with an equal starting flag.
            this.dependencies.put("oaid_first_call", new OaidFirstCallDependency("oaid_first_call", !TextUtils.isEmpty(oaid) || !oaidEnabled));
        }
        if (!TextUtils.isEmpty("user_agent")) {
            // Ready when a user agent is already held or tracking is disabled.
            this.dependencies.put("user_agent", new UserAgentDependency("user_agent", "_ua", !TextUtils.isEmpty(SdkContext.getInstance().getUserAgentHolder().getUserAgent()) || !SdkContext.getInstance().isTrackEnabled()));
        }
        if (!TextUtils.isEmpty("appset_id")) {
            // Waits only when no ad id is available and tracking is enabled; e.g. an empty ad id
            // with tracking on gives false.
            if (TextUtils.isEmpty(AdIdProvider.getInstance().getAdId()) && SdkContext.getInstance().isTrackEnabled()) {
                appsetReady = false;
            }
            this.dependencies.put("appset_id", new AppsetIdDependency("appset_id", "_appset_id", appsetReady));
        }
    }

    /**
     * For each top-level event entry, reads the dependency list stored under key. Entries that
     * are not objects are skipped. An event without a list for key gets no map, and a repeated put
     * for the same event replaces the earlier map.
     */
    private void parseConfig(JSONObject config, String key) {
        if (config == null) {
            Logger.warn("DependencyManager", "DependencyManager parseConfig error, config is null");
            return;
        }
        Logger.debug("DependencyManager", "DependencyManager parseConfig start: key = " + key);
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String eventName = keys.next();
            JSONObject eventConfig = config.optJSONObject(eventName);
            if (eventConfig != null) {
                JSONObject dependencyConfig = eventConfig.optJSONObject("dependencies");
                if (dependencyConfig != null) {
                    JSONArray dependencyNames = dependencyConfig.optJSONArray(key);
                    if (dependencyNames != null) {
                        // Built fresh per event and filled before it is published in
                        // eventDependencies, so readers never see a partly built map.
                        ConcurrentHashMap<String, DependencyItem> eventMap = new ConcurrentHashMap<>();
                        parseEventDependencies(dependencyNames, eventMap);
                        // Runs after the config list is parsed so the GAID-to-OAID swap acts on
                        // the final set of names.
                        attachIdDependencies(eventName, eventMap);
                        this.eventDependencies.put(eventName, eventMap);
                    }
                }
                // The report type is kept for "event" entries even when they have no list for key;
                // entries of other types, such as deferred_deeplink and sdk_init, get no report
                // type here.
                if ("event".equals(eventConfig.optString("type"))) {
                    // A missing report_type becomes 2, matching the fallback in getReportType.
                    this.reportTypes.put(eventName, eventConfig.optInt("report_type", 2));
                }
            }
        }
        Logger.debug("DependencyManager", "DependencyManager parseConfig end");
    }

    private void parseEventDependencies(JSONArray array, ConcurrentHashMap<String, DependencyItem> map) {
        if (array != null) {
            try {
                // An exception from getString ends the loop: items added before it stay in the map
                // and the rest of the array is dropped.
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getString(i);
                    // Empty names are skipped before dispatch, so they are not logged as unknown.
                    if (!TextUtils.isEmpty(name)) {
                        addDependency(name, map);
                    }
                }
            } catch (Exception e) {
                Logger.error("DependConfigManager", "parseEveryEventDependencyConfig exception : ", e);
            }
        }
    }

    /**
     * Returns the shared registry instance, or null for a name never registered.
     */
    public DependencyItem getDependency(String name) {
        return this.dependencies.get(name);
    }

    public DependencyMapView getEventDependencies(TrackEvent trackEvent) {
        // When no map was parsed for the event's name, null is handed to DependencyMapView.
        return new DependencyMapView(this.eventDependencies.get(trackEvent.getEvent().getEventName()));
    }

    public DependencyMapView getDependenciesByName(String name) {
        // Same lookup keyed by a plain name, e.g. "sdk_init" or "deferred_deeplink".
        return new DependencyMapView(this.eventDependencies.get(name));
    }

    public int getReportType(TrackEvent trackEvent) {
        String eventName = trackEvent.getEvent().getEventName();
        Integer reportType = this.reportTypes.get(eventName);
        // E.g. an event named sdk_init or deferred_deeplink has no parsed type, so it reports 2.
        if (reportType == null) {
            return 2;
        }
        return reportType;
    }

    public void initConfig(boolean debug) {
        try {
            // Must precede parseConfig so the ensure methods reuse these items and their computed
            // flags instead of creating not-ready ones.
            initDependencies();
            // Only the "vg" lists are read, or "vg_debug" when debug is true; the cn lists are
            // ignored. E.g. _appInstall then depends on deferred_deeplink,
            // google_install_referrer, meta_install_referrer, gaid, user_agent and appset_id,
            // before any OAID swap.
            parseConfig(new JSONObject("{\"_appInstall\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"deferred_deeplink\",\"oaid\",\"ipv6\",\"user_agent\"],\"vg\":[\"deferred_deeplink\",\"google_install_referrer\",\"meta_install_referrer\",\"gaid\",\"user_agent\",\"appset_id\"],\"cn_debug\":[\"deferred_deeplink\",\"oaid\",\"ipv6\",\"user_agent\"],\"vg_debug\":[\"deferred_deeplink\",\"google_install_referrer\",\"meta_install_referrer\",\"gaid\",\"user_agent\",\"appset_id\"]}},\"_appStart\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\",\"ipv6\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\",\"ipv6\"],\"vg_debug\":[\"install_report\"]}},\"_appEnd\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appReEngagement\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appImp\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appPur\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appReg\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appLogin\":{\"report_type\":1,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appOrder\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appAttr\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appClick\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appViewScreen\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_applicationClick\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appCrash\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appAdButtonClick\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appAdShowStart\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appAdShowEnd\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appUpdateLevel\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appStartPlay\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appEndPlay\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appGetCoins\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appGameInitInfo\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_appCostCoins\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"_abtesting_shunt\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"custom_event\":{\"report_type\":2,\"type\":\"event\",\"dependencies\":{\"cn\":[\"install_report\"],\"vg\":[\"install_report\"],\"cn_debug\":[\"install_report\"],\"vg_debug\":[\"install_report\"]}},\"deferred_deeplink\":{\"type\":\"deferred_deeplink\",\"dependencies\":{\"cn\":[\"oaid\"],\"vg\":[\"gaid\"],\"cn_debug\":[\"oaid\"],\"vg_debug\":[\"gaid\"]}},\"sdk_init\":{\"type\":\"init\",\"dependencies\":{\"cn\":[\"oaid_first_call\",\"remote_config_init\"],\"vg\":[\"gaid_first_call\",\"remote_config_init\"],\"cn_debug\":[\"oaid_first_call\",\"remote_config_init\"],\"vg_debug\":[\"gaid_first_call\",\"remote_config_init\"]}}}"), "vg" + (debug ? "_debug" : ""));
        } catch (Exception e) {
            // A failure leaves whatever registry entries and event maps were written before it.
            Logger.error("DependencyManager", "DependencyManager init error", e);
        }
    }

    /**
     * Marks a registered item ready and fires both of its notifications; names not in the
     * registry, such as ipv6 before any event map created it, are ignored.
     */
    public void noticeDependencyReady(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debug("DependConfigManager", "noticeDependencyReady: " + name);
        if (!this.dependencies.containsKey(name)) {
            return;
        }
        DependencyItem item = this.dependencies.get(name);
        // ConcurrentHashMap holds no null values, so this is reached only if the entry vanished
        // between the containsKey and get calls.
        if (item == null) {
            Logger.debug("DependConfigManager", "Dependency is null for name: " + name);
            return;
        }
        // The flag is set before notifying, so a listener that reads it during notification sees
        // true.
        item.setReady(true);
        item.notifyReady();
        item.notifyDependents();
    }

    public void noticeDependencyReadyDelayed(String name, long delay) {
        if (!TextUtils.isEmpty(name)) {
            // The callback goes through onDependencyNotified, so all checks of
            // noticeDependencyReady run again when it fires; empty names are dropped before
            // scheduling.
            SdkContext.getInstance().getScheduler().schedule(delay, result -> onDependencyNotified(name, result));
        }
    }
}
