/*
 * Hosts an hourly forecast screen for one address and one day. newInstance packs the address id
 * and a DataDay into the arguments. initData places an HourlyFragment in R.id.container, sets up
 * the toolbar and hands the arguments to the presenter, which answers through showHeader and
 * showHourly. showHourly passes the time zone, moon phase and hourly rows to that child fragment,
 * so the child must be in the container by the time data arrives. The dark background image
 * follows the app preference each time initData runs.
 */
package com.weather.radar.channel.free.apps.today.ui.home.hourly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.Logger;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.Hourly;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.MvpFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabhourly.HourlyFragment;
import com.weather.radar.channel.free.apps.today.util.FragmentNavigator;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HourlyByTimeFragment extends MvpFragment<HourlyByTimeContract.Presenter>
    implements HourlyByTimeContract.View {

    /**
     * These fields are filled by HourlyByTimeFragment_ViewBinding and set back to null on unbind,
     * which is why the view methods below null-check them before use.
     */
    @BindView(R.id.toolbar_hourly)
    Toolbar toolbar;
    @BindView(R.id.tv_address_name)
    TextView tvAddressName;
    @BindView(R.id.tv_hourly_time)
    TextView tvTime;
    @BindView(R.id.material_progress_bar)
    MaterialProgressBar materialProgressBar;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * The keys "ADDRESS_ID" and "DATA_DAY" must match the ones HourlyByTimePresenter.loadArguments
     * reads. The DataDay travels as a Parcelable inside the arguments Bundle.
     */
    public static HourlyByTimeFragment newInstance(long addressId, DataDay dataDay) {
        Bundle bundle = new Bundle();
        bundle.putLong("ADDRESS_ID", addressId);
        bundle.putParcelable("DATA_DAY", dataDay);
        HourlyByTimeFragment hourlyByTimeFragment = new HourlyByTimeFragment();
        hourlyByTimeFragment.setArguments(bundle);
        return hourlyByTimeFragment;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initData() {
        // When getActivity() returns null, nothing is set up: no child fragment, no toolbar and no loading.
        if (getActivity() == null) {
            return;
        }
        // The child is requested before the presenter starts loading. showHourly only fills an
        // HourlyFragment it finds in R.id.container and drops the data otherwise.
        FragmentNavigator.showFragment(HourlyFragment.newInstance(), true, getChildFragmentManager(), R.id.container);
        setupToolbar();
        // With no presenter, no header or hourly data is ever requested and the screen stays
        // empty.
        if (getPresenter() != null) {
            getPresenter().loadArguments(getArguments());
        }
        // Both branches set the visibility explicitly, so the image reflects the current
        // preference even when the view is reused.
        if (AppPreferences.getInstance().isDarkBackgroundEnabled()) {
            ivDarkBackground.setVisibility(View.VISIBLE);
        } else {
            ivDarkBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.hourly_by_time_fragment;

    }

    @Override
    public void showLoading() {
        if (materialProgressBar != null) {
            materialProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (materialProgressBar != null) {
            materialProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the host is an AppCompatActivity. Otherwise the toolbar becomes the
     * action bar, its navigation icon triggers the activity's back handling, and the action bar
     * title is set to empty. Any exception is printed and swallowed.
     */
    private void setupToolbar() {
        try {
            if (getActivity() == null || !(getActivity() instanceof AppCompatActivity)) {
                return;
            }
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // getActivity() is called again at click time, not captured here.
            toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
        return HourlyByTimePresenter.class;
    }

    @Override
    public void showHourly(Hourly hourly, String timezone, double moonPhase) {
        // A null Hourly, or one whose data list WeatherFormatter.isNullOrEmpty rejects, is
        // ignored, and the child keeps what it showed before.
        if (hourly == null || WeatherFormatter.isNullOrEmpty(hourly.getData())) {
            return;
        }

        try {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
            // If the container holds another fragment or none, the data is dropped silently. Time
            // zone and moon phase are set on the child before showHourlyData receives the rows.
            if (fragment != null && fragment instanceof HourlyFragment) {
                ((HourlyFragment) fragment).setTimezone(timezone);
                ((HourlyFragment) fragment).setMoonPhase(moonPhase);
                ((HourlyFragment) fragment).showHourlyData(hourly.getData(), 1);
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void showHeader(String addressName, String header) {
        // Both text views are null before binding and after unbind, and the header is skipped
        // then.
        if (tvAddressName == null || tvTime == null) {
            return;
        }
        tvAddressName.setText(addressName);
        tvTime.setText(header);
    }
}
