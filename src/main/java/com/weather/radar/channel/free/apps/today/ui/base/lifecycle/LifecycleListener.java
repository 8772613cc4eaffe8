package com.weather.radar.channel.free.apps.today.ui.base.lifecycle;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that builds its content in setupView and can follow its activity's lifecycle through
 * BaseActivity.addLifecycleListener.
 */
public abstract class LifecycleListener extends FrameLayout {

    public LifecycleListener(Context context) {
        super(context);
    }

    public abstract void setupView();

    protected abstract void setupRecyclerView();

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onLifecycleEvent(LifecycleEvent event) {
    }
}
