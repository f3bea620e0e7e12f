// Stand-in for the tracking library's event types, which app.dependency reads; the library is
// outside code that can't be had here. Only the install event is named by the dependency part.
package com.reyun.solar.engine.tracker;

public enum EventType {
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
