/*
 * Writes the GAID from the SDK's GAID manager into the event under this item's parameter key, plus
 * the manager's GAID fetch duration and retry count.
 */
package app.dependency;

import android.text.TextUtils;

import app.log.Logger;

public class GaidDependency extends DependencyItem {
    public GaidDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    @Override
    public void onDependencyChange(TrackEvent event) {
        try {
            String gaid = getGaid();
            event.putNamedString(getParamKey(), gaid);
            if (!TextUtils.isEmpty("get_gaid_duration")) {
                event.putLong("get_gaid_duration", SdkContext.getInstance().getGaidManager().getGaidDuration());
            }
            if (!TextUtils.isEmpty("gaid_retry_times")) {
                event.putLong("gaid_retry_times", SdkContext.getInstance().getGaidManager().getGaidRetryTimes());
            }
        } catch (Exception e) {
            Logger.error("DependencyGaid", "onDependencyChange json put error", e);
        }
    }

    public String getGaid() {
        return SdkContext.getInstance().getGaidManager().getGaid();
    }
}
