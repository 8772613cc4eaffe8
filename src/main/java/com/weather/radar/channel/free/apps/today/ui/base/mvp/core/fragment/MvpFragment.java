package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.ui.base.BaseFragment;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.PresenterFactory;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;

/**
 * Same as SupportMvpFragment but built on BaseFragment. Presenter setup runs only while rootView
 * is still null.
 */
public abstract class MvpFragment<P extends FragmentPresenter> extends BaseFragment implements FragmentView {

    private static String presenterKey;

    private MvpActivity parentActivity;

    public P presenter;

    public P getPresenter() {
        return presenter;
    }


    @Override
    public void a(Context context) {
        super.a(context);
        // Only an MvpActivity host is kept. Any other host makes the loading calls below do
        // nothing.
        if (context instanceof MvpActivity) {
            parentActivity = (MvpActivity) context;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        try {
            // The root view is created only once and reused afterwards.
            if (rootView == null) {
                // The bare class name is the key, shared by all instances of this class. The first
                // class registered under it wins.
                presenterKey = getClass().getSimpleName();
                // Registration precedes creation, since create returns null for an unknown key.
                registerPresenter();
                initPresenter();
                super.a(inflater, container, savedInstanceState);
                // The presenter is created before the superclass call and attached after it.
                if (presenter != null) {
                    presenter.attach(getHostActivity());
                }
            }
            // Later calls skip setup and return the same view, so the presenter is created and
            // attached once per view.
            return rootView;
        }catch (Exception e){
            // On any failure the error is logged and the superclass result is returned, possibly
            // with no presenter.
            Logger.log(e);
            return super.a(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void A() {
        // The host's dialogs are closed before the superclass call. The presenter detaches after
        // it.
        if (parentActivity != null) {
            parentActivity.dismissDialog();
        }
        if (parentActivity != null) {
            parentActivity.hideLoading();
        }
        super.A();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void z() {
        super.z();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void c(boolean isVisibleToUser) {
        super.c(isVisibleToUser);
        // onVisible fires only on the true transition, and only when a presenter exists.
        if (isVisibleToUser && presenter != null) {
            presenter.onVisible();
        }
    }

    @Override
    public void y() {
        super.y();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    public Context getHostActivity() {
        return n();
    }


    protected abstract Class<? extends BaseFragmentPresenter> getPresenterClass();


    private void initPresenter() {
        //noinspection unchecked
        presenter = (P) PresenterFactory.getInstance().create(presenterKey, this);
    }




    private void registerPresenter() {
        PresenterFactory.getInstance().register(getClass().getSimpleName(), getPresenterClass());
    }

    @Override
    public void showLoading() {
        if (parentActivity != null) {
            parentActivity.showLoading();
        }
    }


    @Override
    public void hideLoading() {
        if (parentActivity != null) {
            parentActivity.hideLoading();
        }
    }
}
