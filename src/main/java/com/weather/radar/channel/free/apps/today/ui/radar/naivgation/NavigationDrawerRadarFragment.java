/*
 * Navigation drawer for the radar screen. It runs with RadarNavigationPresenter, hides the weather
 * radar entry once the base data setup is done, and makes the home entry ask the presenter to
 * select the first saved address.
 */
package com.weather.radar.channel.free.apps.today.ui.radar.naivgation;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.NavigationDrawerFragment;

public class NavigationDrawerRadarFragment extends NavigationDrawerFragment {

    @BindView(R.id.lnl_weatherRadar)
    LinearLayout lnlWeatherRadar;

    @Override
    protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
        return RadarNavigationPresenter.class;
    }

    @Override
    public void initData() {
        super.initData();

        // Hidden after super.initData so that any visibility set by the base setup is overridden.
        lnlWeatherRadar.setVisibility(View.GONE);
    }

    @Override
    @OnClick(R.id.lnl_home)
    public void onClickHome() {
        if (getPresenter() != null) {
            getPresenter().selectFirstAddress();
        }
    }
}
