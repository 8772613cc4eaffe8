/*
 * Adds resume and pause callbacks, which MvpActivity forwards after the framework's own handling.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.Presenter;

public interface ActivityPresenter extends Presenter {

    void onResume();
    void onPause();
}
