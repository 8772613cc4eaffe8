/*
 * Hosts a vertical RecyclerView of hourly rows whose adapter is created empty in initViews and
 * attached in initData. Presenter callbacks later pass it the timezone, the moon phase and the
 * hour list. A settings event can scroll the list back to the top while the fragment is
 * registered, from onCreate to onDestroy.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabhourly;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.MvpFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabhourly.adapter.HourlyAdapter;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the hourly list for one address. Data arrives from HourlyPresenter through
 * HourlyContract.View, and scroll requests arrive through EventBus.
 */
public class HourlyFragment extends MvpFragment<HourlyContract.Presenter> implements
        HourlyContract.View {
    /**
     * Set by HourlyFragment_ViewBinding and cleared to null when that binding is unbound.
     */
    @BindView(R.id.rvHour)
    RecyclerView rvHour;
    private HourlyAdapter adapter;

    public static HourlyFragment newInstance() {
        return new HourlyFragment();
    }

    @Override
    protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
        return HourlyPresenter.class;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep this paired with the unregister in onDestroy(). EventBus throws if this instance is
        // registered a second time without unregistering first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy() stops events from reaching this fragment once it
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list_hourly;
    }

    @Override
    public void initViews(final View view) {
        // The adapter starts with an empty list; initData attaches it, and later showHourlyData
        // calls replace its items.
        adapter = new HourlyAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    public void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvHour.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the list does not pass nested scroll events to an enclosing
        // scrolling parent.
        rvHour.setNestedScrollingEnabled(false);
        rvHour.setAdapter(adapter);
    }

    public void onAddressChanged(Address address) {
        // With no presenter the address is dropped, and nothing is kept for later.
        if (getPresenter() != null) {
            getPresenter().loadAddress(address);
        }
    }

    @Override
    public void showHourlyData(List<DataHour> hourlyData, int viewMode) {
        try {
            // The cast needs margin-capable layout params from rvHour's parent; any exception here
            // is only printed, and the adapter then keeps its previous mode and items.
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) rvHour.getLayoutParams();
            if (viewMode == 0) {
                // Mode 0 gives 10dp on both sides, converted to pixels; every other mode sets both
                // margins to 0.
                marginLayoutParams.rightMargin = marginLayoutParams.leftMargin = ResourceUtils
                        .dpToPx(10);
            } else {
                marginLayoutParams.leftMargin = 0;
                marginLayoutParams.rightMargin = 0;
            }

            rvHour.setLayoutParams(marginLayoutParams);
            adapter.setViewMode(viewMode);
            adapter.replaceItems(hourlyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMoonPhase(double moonPhase) {
        // Uses the adapter created in initViews, so it needs initViews to have run first;
        // setTimezone below has the same need.
        adapter.setMoonPhase(moonPhase);
    }

    @Override
    public void setTimezone(String timezone) {
        adapter.setTimeZone(timezone);
    }

    /**
     * Delivered on the main thread; only SCROLL_TAB_NOW_TO_TOP acts. rvHour is checked because the
     * registration spans onCreate to onDestroy, which can be longer than the bound views exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings messageEventSettings) {
        if (messageEventSettings != null) {
            EventSettings eventSettings = messageEventSettings.event;
            if (eventSettings == EventSettings.SCROLL_TAB_NOW_TO_TOP) {
                if (rvHour != null) {
                    rvHour.scrollToPosition(0);
                }
            }
        }
    }
}
