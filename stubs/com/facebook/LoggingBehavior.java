// Stand-in for the ad and analytics SDK's logging switch, which AppInfoPlugin turns on in debug
// mode. The SDK is an outside ad service and is not rebuilt here.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
