package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.BasePresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.MvpView;

/**
 * Base of the fragment presenters: keeps the host's Context from attach. onResume, onPause and
 * onVisible do nothing unless a subclass overrides them.
 */
public abstract class BaseFragmentPresenter<V extends MvpView> extends BasePresenter<V> implements FragmentPresenter {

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

    @Override
    public void onVisible() {
    }
}
