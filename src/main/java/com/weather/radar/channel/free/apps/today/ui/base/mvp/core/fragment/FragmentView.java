package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.MvpView;

public interface FragmentView extends MvpView {

    void showLoading();

    void hideLoading();
}
