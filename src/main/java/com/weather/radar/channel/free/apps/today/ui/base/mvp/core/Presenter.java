/*
 * Presenter lifecycle: attach receives the host's context and detach ends the presenter's use.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp.core;

import android.content.Context;

public interface Presenter {

    void attach(Context context);

    void detach();

}
