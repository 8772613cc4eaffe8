package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.BasePresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.MvpView;

/**
 * Base of the activity presenters: keeps the host's Context from attach. onResume and onPause do
 * nothing unless a subclass overrides them.
 */
public abstract class BaseActivityPresenter<V extends MvpView> extends BasePresenter<V> implements ActivityPresenter {

    protected Context context;

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
