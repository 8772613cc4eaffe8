package com.weather.radar.channel.free.apps.today.ui.base.lifecycle;

/**
 * The activity lifecycle steps BaseActivity passes to its listeners.
 */
public enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
