/*
 * Wraps one EventSettings value in a final field, plus a mutable flag that stays false until set
 * and tells whether the change came from navigation.
 */
package com.weather.radar.channel.free.apps.today.models.eventbus;

public class MessageEventSettings {

    private boolean isFromNavigation;

    public final EventSettings event;

    public MessageEventSettings(EventSettings event) {
        this.event = event;
    }

    public boolean isFromNavigation() {
        return isFromNavigation;
    }

    public void setFromNavigation(boolean fromNavigation) {
        this.isFromNavigation = fromNavigation;
    }
}
