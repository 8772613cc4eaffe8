/*
 * Shows a list of forecast days in a RecyclerView and passes address updates to its presenter,
 * which calls back showTimezone, showMoonPhase and showDailyData; each of these hands the value to
 * the single adapter. The adapter is created in initViews and attached in initData. From onCreate
 * to onDestroy the fragment also listens on the default EventBus and scrolls the list to the top
 * when asked.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabdaily;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.MvpFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabdaily.adapter.DailyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyFragment extends MvpFragment<DailyContract.DailyPresenterContract> implements DailyContract.DailyViewContract {
    @BindView(R.id.rv_day)
    RecyclerView rvDaily;

    private DailyAdapter adapter;

    /**
     * The arguments bundle stays empty; nothing is read from it.
     */
    public static DailyFragment newInstance() {

        Bundle args = new Bundle();
        DailyFragment fragment = new DailyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
        return DailyPresenter.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list_day;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initViews(View view) {
        adapter = new DailyAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    public void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvDaily.setLayoutManager(linearLayoutManager);
        // Stops the list from dispatching nested scroll events to a scrolling parent.
        rvDaily.setNestedScrollingEnabled(false);
        // Needs the adapter from initViews; if initData ran first, the list would get a null
        // adapter.
        rvDaily.setAdapter(adapter);
    }

    public void updateAddress(Address address) {
        // Before a presenter exists, the address is dropped rather than kept for later.
        if (getPresenter() == null) return;
        getPresenter().loadAddress(address);
    }

    @Override
    public void showDailyData(List<DataDay> dailies) {
        adapter.replaceItems(dailies);
    }

    @Override
    public void showMoonPhase(double moonPhase) {
        adapter.setMoonPhase(moonPhase);
    }

    @Override
    public void showTimezone(String timezone) {
        adapter.setTimeZoneId(timezone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings event) {
        if (event == null) return;
        if (event.event == EventSettings.SCROLL_TAB_NOW_TO_TOP) {
            // Registration lasts from onCreate to onDestroy, which is longer than the bound view,
            // so rvDaily can already be null after unbind.
            if (rvDaily != null)
                rvDaily.scrollToPosition(0);
        }
    }



}
