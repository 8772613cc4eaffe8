// Stands in for the weather SDK's EventBus event: what happened, and to which saved place.
package com.maryuvarova.weathersdk.events;

public class AutoStartEvent {
    public AutoStartAction action;
    public long addressId;

    public AutoStartEvent(AutoStartAction action) {
        this.action = action;
    }
}
