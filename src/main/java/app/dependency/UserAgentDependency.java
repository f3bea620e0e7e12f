/*
 * Copies the user agent held in SdkContext into waiting events at fill time; if none is set yet,
 * null is written under the param key.
 */
package app.dependency;

public class UserAgentDependency extends DependencyItem {
    public UserAgentDependency(String name, String paramKey, boolean ready) {
        super(name, paramKey, ready);
    }

    /**
     * Writes the held user agent under the item's param key.
     */
    @Override
    public void onDependencyChange(TrackEvent event) {
        event.putNamedString(getParamKey(), SdkContext.getInstance().getUserAgentHolder().getUserAgent());
    }
}
