package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.Presenter;

public interface FragmentPresenter extends Presenter {
    void onResume();

    void onPause();

    void onVisible();
}
