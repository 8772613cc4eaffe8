/*
 * Fragment base that mirrors MvpActivity. On the first onCreateView it registers the presenter
 * class under the fragment's simple class name, builds the presenter with this fragment as its
 * view, lets BaseFragment create rootView and attaches the presenter with the host activity.
 * Lifecycle calls go to the presenter after super, and becoming visible triggers onVisible.
 * Loading and dialog calls are passed to the host when the host is an MvpActivity.
 */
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

public abstract class MvpFragment<P extends FragmentPresenter> extends BaseFragment implements FragmentView {

    /**
     * Shared by all instances; it holds only the class simple name, so same-class fragments share
     * one registration.
     */
    private static String presenterKey;

    private MvpActivity parentActivity;

    public P presenter;

    public P getPresenter() {
        return presenter;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For other hosts parentActivity stays null, and showLoading and hideLoading do nothing.
        if (context instanceof MvpActivity) {
            parentActivity = (MvpActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        try {
            // The root view is created only once and reused afterwards.
            if (rootView == null) {
                // The factory keeps the first class stored under this name, so later instances
                // reuse that registration.
                presenterKey = getClass().getSimpleName();
                registerPresenter();
                initPresenter();
                super.onCreateView(inflater, container, savedInstanceState);
                if (presenter != null) {
                    presenter.attach(getHostActivity());
                }
            }
            // rootView is a BaseFragment field; when it already exists, the presenter setup is
            // skipped and the same view is returned.
            return rootView;
        }catch (Exception e){
            Logger.log(e);
            // On any failure during setup, the base class's view is returned instead.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the host's OK dialog and progress dialog before the fragment's own teardown.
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
        // Can run before onCreateView, while presenter is still null, and then does nothing.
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
        // getActivity returns null once the fragment is detached.
        return getActivity();
    }


    protected abstract Class<? extends BaseFragmentPresenter> getPresenterClass();


    private void initPresenter() {
        //noinspection unchecked
        presenter = (P) PresenterFactory.getInstance().create(presenterKey, this);
    }




    private void registerPresenter() {
        // Uses the simple name directly, which equals presenterKey when called from onCreateView.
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
