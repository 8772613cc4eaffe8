/*
 * Process-wide registry that maps string keys to presenter classes and builds presenters from them
 * by reflection. Callers register a key first and then call create with the same key, which makes
 * a new instance and attaches the given view to it. On failure create returns null, so callers
 * must check the result.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.BasePresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.MvpView;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.Presenter;

import java.util.HashMap;

public class PresenterFactory {
    private static PresenterFactory instance;

    private HashMap<String, Class<?>> presenterClasses = new HashMap<>();

    private PresenterFactory() {
    }

    public static PresenterFactory getInstance() {
        if (instance == null) {
            synchronized (PresenterFactory.class) {
                instance = new PresenterFactory();
            }
        }
        return instance;
    }

    public PresenterFactory register(String key, Class<?> presenterClass) {
        // The first class stored for a key wins, and later registrations under that key are
        // ignored.
        if (!presenterClasses.containsKey(key)) {
            presenterClasses.put(key, presenterClass);
        }
        return this;
    }

    public synchronized Presenter create(String key, MvpView view) {
        Class<?> presenterClass = presenterClasses.get(key);
        BasePresenter presenter = null;
        try {
            // The registered class needs an accessible no-argument constructor and must extend
            // BasePresenter.
            presenter = (BasePresenter) presenterClass.newInstance();
            presenter.attachView(view);
        } catch (InstantiationException | IllegalAccessException | NullPointerException e) {
            Logger.log(e);
        }
        return presenter;
    }
}
