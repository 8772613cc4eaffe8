package com.weather.radar.channel.free.apps.today.ui.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each lifecycle event to the listeners added to it, in the order they were added.
 */
public class LifecycleDispatcher {

    private final List<LifecycleListener> listeners = new ArrayList<>();

    public void add(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void dispatch(LifecycleEvent event) {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onLifecycleEvent(event);
        }
    }
}
