package com.weather.radar.channel.free.apps.today.ui.base.mvp.core;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly so it can still be collected. getView() is null before attachView and
 * after detach.
 */
public abstract class BasePresenter<ViewTarget extends MvpView> implements Presenter {

    private WeakReference<ViewTarget> viewRef;

    protected boolean destroyed;

    public void attachView(MvpView view) {
        viewRef = new WeakReference<>((ViewTarget) view);
    }

    public ViewTarget getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void detach() {
        viewRef.clear();
        viewRef = null;
        destroyed = true;
    }


}
