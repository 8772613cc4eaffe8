/*
 * Operations a presenter can ask of its activity: showing a progress dialog, with or without a
 * message, and hiding it.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.MvpView;

public interface ActivityView extends MvpView {

    void showLoading();

    void showLoading(String message);

    void hideLoading();
}
