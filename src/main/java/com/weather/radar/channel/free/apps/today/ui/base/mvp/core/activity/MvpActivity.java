/*
 * Activity base that creates and drives a presenter. onCreate registers the class from
 * getPresenterClass under a fresh key, has the factory build the presenter with this activity as
 * its view, runs the base onCreate, then attaches the presenter with the activity context. Pause
 * and resume are forwarded after super, and onDestroy closes dialogs before detaching the
 * presenter. It also owns a progress dialog and an OK dialog that fragments reach through
 * showLoading, hideLoading and dismissDialog.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.BaseActivity;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.PresenterFactory;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;

public abstract class MvpActivity<P extends ActivityPresenter> extends BaseActivity implements ActivityView {

    /**
     * Static, so every instance of every subclass shares it; it is read right after being set
     * within the same onCreate.
     */
    private static String presenterKey;

    public P presenter;
    private MaterialDialog progressDialog;
    private MaterialDialog dialog;

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The simple class name plus the current millisecond count gives each creation a new
            // key, since register ignores keys it already holds.
            presenterKey = getClass().getSimpleName() + System.currentTimeMillis();
            // Registration must precede initPresenter, because create looks up the key just
            // stored.
            registerPresenter();
            initPresenter();
            // The presenter already exists, possibly as null, when the base onCreate runs.
            super.onCreate(savedInstanceState);
            if (presenter != null) {
                presenter.attach(getActivityContext());
            }
            createOkDialog();
        }catch (Exception e){
            Logger.log(e);
        }
    }

    private void createOkDialog() {
        dialog = DialogUtils.createOkDialog(this);
    }

    @Override
    public void showLoading() {
        // Dismisses any dialog still showing before the field is replaced, so no dialog is left on
        // screen without a reference.
        hideLoading();
        try {
            // progress(true, 0) builds an indeterminate spinner, so no maximum is needed.
            progressDialog = new MaterialDialog.Builder(this).content(R.string.lbl_please_wait).progress(true, 0).build();
            DialogUtils.applyTextSizes(progressDialog).show();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void showLoading(String message) {
        hideLoading();
        try {
            progressDialog = new MaterialDialog.Builder(this).content(message).progress(true, 0).build();
            DialogUtils.applyTextSizes(progressDialog).show();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The factory instantiates this class through its no-argument constructor.
     */
    protected abstract Class<? extends BaseActivityPresenter> getPresenterClass();

    @Override
    protected void onDestroy() {
        // Dialogs are closed before super.onDestroy, and the presenter is detached after it.
        hideLoading();
        dismissDialog();
        progressDialog = null;
        dialog = null;
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Returns the activity itself; this is the context handed to presenter.attach.
     */
    public Context getActivityContext() {
        return this;
    }

    /**
     * May leave presenter null if the factory fails, which is why every callback checks it.
     */
    private void initPresenter() {
        //noinspection unchecked
        presenter = (P) PresenterFactory.getInstance().create(presenterKey, this);
    }

    private void registerPresenter() {
        PresenterFactory.getInstance().register(presenterKey, getPresenterClass());
    }
}
