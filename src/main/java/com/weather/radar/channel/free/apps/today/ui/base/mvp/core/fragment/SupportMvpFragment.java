/*
 * DialogFragment variant of MvpFragment, using the same key scheme, host forwarding and lifecycle
 * calls. The differences are in onCreateView: each call registers, builds and attaches a
 * presenter, with no check for an existing view and no exception handling. It then returns the
 * view from DialogFragment's own onCreateView.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.PresenterFactory;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;

public abstract class SupportMvpFragment<P extends FragmentPresenter> extends DialogFragment implements FragmentView {

    private static String presenterKey;

    private MvpActivity parentActivity;

    public P presenter;

    public P getPresenter() {
        return presenter;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MvpActivity) {
            // Only an MvpActivity host receives loading and dialog calls; with other hosts those
            // calls do nothing.
            parentActivity = (MvpActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // The key is the simple class name alone, so the first class registered under that name is
        // used for every instance.
        presenterKey = getClass().getSimpleName();
        registerPresenter();
        // Each call assigns a freshly created presenter, replacing the one held before.
        initPresenter();
        if (presenter != null) {
            presenter.attach(getHostActivity());
        }
        // The view comes from DialogFragment's own onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The host's dialogs are closed before super.onDestroy, and the presenter is detached
        // after it.
        if (parentActivity != null) {
            parentActivity.dismissDialog();
        }
        if (parentActivity != null) {
            parentActivity.hideLoading();
        }
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called only when visible, and skipped while presenter is null, for example before
        // onCreateView.
        if (isVisibleToUser && presenter != null) {
            presenter.onVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    public Context getHostActivity() {
        // Returns null once the fragment is detached, and that value is what attach then receives.
        return getActivity();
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
