// Stand-in for the Flutter engine's method call: the engine is the plug-in's host and no registry
// serves it. The arguments are a map from name to value.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Map<String, Object> arguments;

    /**
     * Flutter's arguments may be any value; here they can only be a map.
     */
    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
