/*
 * Drives the home screen's navigation drawer as the view side of a presenter: settings toggles, a
 * list of saved addresses, and entries that open other screens or dialogs. Toggle changes and
 * clicks are forwarded to the presenter, and the presenter calls back through the view methods to
 * set toggle states, fill the address list and report the selected address. Address selections and
 * loading start or finish reach the host through the AddressListener given to
 * setNavigationListener; until it is set, those notifications are skipped. Screens started for a
 * result come back through onActivityResult, keyed by request code. On pause the fragment decides
 * whether to show an auto-start warning row and posts a matching AutoStartEvent on the EventBus.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.AppUtils;
import com.common.ConnectivityUtils;
import com.common.Logger;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.MvpFragment;
import com.weather.radar.channel.free.apps.today.ui.home.main.AddressListener;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainPresenter;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.adapter.NavAddressAdapter;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.unitsetting.UnitSettingsDialogFragment;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.ManagerLocationsActivity;
import com.weather.radar.channel.free.apps.today.ui.radar.RadarActivity;
import com.weather.radar.channel.free.apps.today.ui.widget_guide.AppWidgetsGuideActivity;
import com.weather.radar.channel.free.apps.today.util.AutoStartDialogUtils;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.LockScreenHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AppStoreHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends MvpFragment<NavigationContract.Presenter> implements CompoundButton.OnCheckedChangeListener, BaseAdapter.OnItemClickListener, NavigationContract.View {

    @BindView(R.id.tg_dark_background) ToggleButton tgDarkBackground;
    @BindView(R.id.tg_daily_notification) ToggleButton tgDailyNotification;
    @BindView(R.id.tg_notifi_ongoing) ToggleButton tgNotifiOngoing;
    @BindView(R.id.tg_lock_screen) ToggleButton tgLockScreen;
    @BindView(R.id.tg_daily_weather_news) ToggleButton tgDailyWeatherNews;
    @BindView(R.id.lnl_more) LinearLayout lnlMore;
    @BindView(R.id.rv_address) RecyclerView rvAddress;
    @BindView(R.id.iv_more) ImageView ivMore;
    @BindView(R.id.tv_more) TextView tvMoreAddress;
    @BindView(R.id.tv_version) TextView tvVersion;
    @BindView(R.id.lnl_get_full_version) LinearLayout lnlGetFullVersion;
    @BindView(R.id.rll_weather_radar) RelativeLayout rllWeatherRadar;
    @BindView(R.id.lnl_rate) LinearLayout lnlRate;
    @BindView(R.id.rl_auto_start_manager) RelativeLayout rllAutoStartManager;
    @BindView(R.id.iv_auto_start_info) View ivAutoStartInfo;

    /**
     * Host callback, null until setNavigationListener is called; every use is guarded, so host
     * notifications are skipped while it is unset.
     */
    private AddressListener mainListener;
    private NavAddressAdapter addressAdapter;
    /**
     * Last openDrawer value passed to the host: false after a user pick, or the presenter's value
     * in setAddressSelected.
     */
    private boolean openDrawer = false;
    /**
     * Set once the auto-start check takes the SHOW_ICON_WARNING branch; while true, onPause skips
     * the check. It is cleared whenever the check finds no warning is needed.
     */
    private boolean autoStartWarningShown = false;


    @Override
    protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
        return HomeNavigationPresenter.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_navigation_drawer;
    }

    @Override
    public void initViews(View view) {
        // Starts empty; the presenter fills it later through setAddresses, and row clicks come
        // back to onItemClick on this fragment.
        addressAdapter = new NavAddressAdapter(getActivity(), new ArrayList<>(), this);
    }

    @Override
    public void initData() {
        // The auto-start row starts hidden; only onPause can make it visible.
        if(rllAutoStartManager != null) {
            rllAutoStartManager.setVisibility(View.GONE);
        }
        // Once these listeners are attached, a setChecked call that changes a toggle's state,
        // including the view methods below, also fires onCheckedChanged and so calls the
        // presenter's matching setter.
        tgDailyNotification.setOnCheckedChangeListener(this);
        tgNotifiOngoing.setOnCheckedChangeListener(this);
        tgDarkBackground.setOnCheckedChangeListener(this);
        tgLockScreen.setOnCheckedChangeListener(this);
        tgDailyWeatherNews.setOnCheckedChangeListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvAddress.setLayoutManager(linearLayoutManager);
        rvAddress.setNestedScrollingEnabled(false);
        rvAddress.setAdapter(addressAdapter);

        if(BuildFlags.DEBUG_MODE)
            lnlGetFullVersion.setVisibility(View.GONE);

        // When RADAR_TAB_ENABLED, the pager already shows radar as its first tab. Below Lollipop the
        // entry is hidden too.
        if(BuildFlags.RADAR_TAB_ENABLED || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            rllWeatherRadar.setVisibility(View.GONE);

        // Calls the lifecycle method directly, super included, so the rate row is hidden as soon
        // as the views are bound.
        onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The auto-start warning only matters while some background feature is enabled
        if(AppPreferences.getInstance().isOnGoingNotification()
                || AppPreferences.getInstance().isDailyNotification()
                || AppPreferences.getInstance().isLockScreenEnabled()
                || WeatherFormatter.isBackgroundServiceRunning(getActivity())) {
            // The check runs only while no warning has been raised and the row is hidden; once the
            // row is visible, later pauses leave it alone until the dialog callback hides it.
            if(!autoStartWarningShown && rllAutoStartManager.getVisibility() != View.VISIBLE) {
                if(AutoStartDialogUtils.shouldShowAutoStart(getActivity())) {
                    Logger.log("shouldShowEnableAutoStart");

                    // With auto-start reported as enabled, the row stays hidden, the flag is set
                    // so later pauses skip this block, and SHOW_ICON_WARNING is posted; otherwise
                    // the row appears and HIDE_ICON_WARNING is posted.
                    if(AutoStartDialogUtils.isAutoStartEnabled(getActivity())) {
                        rllAutoStartManager.setVisibility(View.GONE);
                        autoStartWarningShown = true;
                        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.SHOW_ICON_WARNING));
                    }
                    else {
                        rllAutoStartManager.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HIDE_ICON_WARNING));
                    }
                }
                else {
                    // No warning is needed, so the flag is cleared and a later pause can evaluate
                    // again.
                    autoStartWarningShown = false;
                    rllAutoStartManager.setVisibility(View.GONE);
                    EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HIDE_ICON_WARNING));
                }
            }
        }
        else {
            Logger.log("RETURN when do not any background running function have enabled");
            // Everything is reset so the check starts over once a background feature is turned on
            // again.
            if(rllAutoStartManager != null) {
                rllAutoStartManager.setVisibility(View.GONE);
            }
            autoStartWarningShown = false;
            EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HIDE_ICON_WARNING));
        }
    }

    @OnClick(R.id.ll_auto_start_manager)
    void showDialogAutoStartManager() {
        // Whatever action the user takes in the dialog, the row is hidden and HIDE_ICON_WARNING is
        // posted; autoStartWarningShown is left unchanged, so the next pause may show the row
        // again.
        AutoStartDialogUtils.showAutoStartDialog(getContext(), (dialog, action) -> {
            rllAutoStartManager.setVisibility(View.GONE);
            EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HIDE_ICON_WARNING));
        });
    }

    @Override
    public void setDailyNotificationChecked(boolean isChecked) {
        tgDailyNotification.setChecked(isChecked);
    }

    @Override
    public void setOngoingNotificationChecked(boolean isChecked) {
        tgNotifiOngoing.setChecked(isChecked);
    }

    @Override
    public void setLockScreenChecked(boolean isChecked) {
        tgLockScreen.setChecked(isChecked);

    }

    @Override
    public void setDarkBackgroundChecked(boolean isChecked) {
        tgDarkBackground.setChecked(isChecked);
    }

    /**
     * Besides checking the ongoing toggle, the same value enables or disables the daily toggle, so
     * the user can change the daily toggle only while this value is true.
     */
    @Override
    public void setOngoingNotificationEnabledState(boolean isEnabled) {
        tgNotifiOngoing.setChecked(isEnabled);
        tgDailyNotification.setEnabled(isEnabled);
    }

    @Override
    public void setAddresses(List<Address> addresses) {
        if(addressAdapter != null) {
            addressAdapter.replaceItems(addresses);
        }
    }

    @Override
    public void setMoreVisibility(int visibility) {
        lnlMore.setVisibility(visibility);
    }

    @Override
    public void updateAddress(Address address) {
        addressAdapter.updateAddress(address);
    }

    @Override
    public void setAddressSelected(Address address, boolean openDrawer) {
        // The openDrawer flag is stored only when a host listener exists to receive it.
        if(mainListener != null) {
            this.openDrawer = openDrawer;
            mainListener.onAddressSelected(address, openDrawer);
        }
    }

    @Override
    public void refreshAddressRows() {
        if (addressAdapter != null)
            addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPages() {
        if(mainListener != null)
            mainListener.onLoadingFinished();
    }

    @Override
    public void setDailyWeatherNewsEnabledState(boolean isEnabled) {
        tgDailyWeatherNews.setChecked(isEnabled);
    }

    @Override
    public void showVersion(String version) {
        tvVersion.setText(version);
    }

    @Override
    public void setAddressId(Long addressId) {
        // Only a RadarActivity host takes the id; other hosts ignore it.
        if(getActivity() instanceof RadarActivity) {
            ((RadarActivity) getActivity()).setAddressId(addressId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // rateHidden is a static flag on MainPresenter, read on each resume; this method only
        // hides the row and never shows it again.
        if (MainPresenter.rateHidden)
            lnlRate.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggle events that arrive before the presenter exists are not forwarded, so such a
        // change is not passed on.
        if (buttonView == null || getPresenter() == null)
            return;

        switch (buttonView.getId()) {
            case R.id.tg_daily_notification:
                getPresenter().setDailyNotificationEnabled(isChecked);
                break;

            case R.id.tg_notifi_ongoing:
                getPresenter().setOngoingNotificationEnabled(isChecked);
                break;

            case R.id.tg_dark_background:
                getPresenter().setDarkBackgroundEnabled(isChecked);
                break;

            case R.id.tg_lock_screen:
                getPresenter().setLockScreenEnabled(isChecked);
                break;

            case R.id.tg_daily_weather_news:
                getPresenter().setDailyWeatherNewsEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getPresenter() == null)
            return;

        // 113 is the code the locations screen is started with below; 112 and 113 go to the same
        // handler, which receives the code to tell them apart.
        switch (requestCode) {
            case 112:
            case 113:
                getPresenter().onLocationsResult(data, requestCode);
                break;

            // 888 matches the radar launch below; loading is reported to the host before the
            // presenter handles the returned data.
            case 888:
                if (mainListener != null)
                    mainListener.onLoadingStarted();
                getPresenter().onRadarResult(data);
                break;

            case LockScreenHelper.REQUEST_CODE_OVERLAY_PERMISSION:
                getPresenter().onOverlayPermissionResult();
                break;
        }
    }

    @OnClick(R.id.lnl_more)
    void onClickMoreAddress() {
        if (getPresenter() == null || addressAdapter == null)
            return;
        // Three rows marks the collapsed list, so a tap expands it, turns the arrow to 180 degrees
        // and shows the "less" label; any other count, for example 7 after expanding, collapses
        // the list and turns the arrow back to 0.
        if (addressAdapter.getItemCount() == 3) {
            ivMore.setRotation(180f);
            tvMoreAddress.setText(R.string.txt_less);
            getPresenter().expandAddresses();
        } else {
            ivMore.setRotation(0f);
            tvMoreAddress.setText(getString(R.string.txt_more));
            getPresenter().collapseAddresses();
        }
    }

    @OnClick(R.id.lnl_home)
    public void onClickHome() {
        if (addressAdapter == null || WeatherFormatter.isNullOrEmpty(addressAdapter.getItems()))
            return;

        // The first row is used as the home address; an empty list returns above, so index 0
        // exists.
        Address address = addressAdapter.getItems().get(0);

        getPresenter().setCurrentAddress(address);

        if (mainListener != null) {
            openDrawer = false;
            mainListener.onAddressSelected(address, openDrawer);
        }
    }

    @OnClick(R.id.iv_auto_start_info)
    void onClickAutoStartInfo() {
        if (getActivity() == null)
            return;
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build();
        // The returned dialog, with text sizes applied, is the one that gets shown.
        dialog = DialogUtils.applyTextSizes(dialog);
        dialog.show();
    }

    @OnClick({R.id.lnl_location, R.id.lnl_more_app, R.id.lnl_share,
            R.id.lnl_report_problem, R.id.lnl_unit_settings, R.id
            .lnl_languages_settings, R.id.lnl_get_full_version, R.id.lnl_rate, R.id
            .rll_weather_radar, R.id.lnl_weather_widgets})
    void onClickNavigation(View view) {
        if (view == null || getActivity() == null || getPresenter() == null)
            return;

        // The host is told loading started for every entry, before the switch, including the radar
        // entry when it returns early for lack of network.
        if(mainListener != null) {
            mainListener.onLoadingStarted();
        }

        switch (view.getId()) {
            case R.id.lnl_location:
                startActivityForResult(new Intent(getActivity(), ManagerLocationsActivity.class), 113);
                break;

            case R.id.lnl_more_app:
                AppStoreHelper.openMoreApps(getActivity());
                break;

            case R.id.lnl_get_full_version:
                AppStoreHelper.openAppOnStore(getActivity());
                break;

            case R.id.lnl_rate:
                AppStoreHelper.rateApp(getActivity());
                break;

            case R.id.lnl_share:
                AppStoreHelper.shareApp(getActivity());
                break;

            case R.id.lnl_report_problem:
                AppStoreHelper.sendFeedbackEmail(getActivity());
                break;

            case R.id.lnl_unit_settings:
                showUnitSettingsDialog();
                break;

            case R.id.lnl_languages_settings:
                getPresenter().chooseLanguage();
                break;

            case R.id.lnl_weather_widgets:
                startActivity(new Intent(getActivity(), AppWidgetsGuideActivity.class));
                break;

            case R.id.rll_weather_radar:
                if (!ConnectivityUtils.isNetworkAvailable(getContext())) {
                    AppUtils.showToast(getContext(), getString(R.string.network_not_found));
                    return;
                }
                // The launch is delayed 300 ms, and the activity is checked again inside because
                // the fragment may have been detached by then.
                new Handler().postDelayed(() -> {
                    if (getActivity() == null) return;

                    Intent intent = new Intent(getActivity(), RadarActivity.class);
                    // The current address id travels as ADDRESS_ID. The
                    // result returns under request code 888.
                    intent.putExtra("ADDRESS_ID", getPresenter().getCurrentAddressId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 888);
                }, 300);



                break;
        }
    }

    private void showUnitSettingsDialog() {
        if (getActivity() == null) return;

        // Any dialog already tagged "dialog" is removed in the same transaction, so a second copy
        // is not stacked, and the back-stack entry lets Back undo the transaction.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            transaction.remove(prev);
        transaction.addToBackStack(null);
        // show(transaction, "dialog") commits the transaction 500 ms later, back-stack entry included.
        new Handler().postDelayed(() -> UnitSettingsDialogFragment.newInstance().show(transaction, "dialog"), 500);
    }

    public void setNavigationListener(AddressListener listener) {
        this.mainListener = listener;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (addressAdapter == null || WeatherFormatter.isNullOrEmpty(addressAdapter.getItems()))
            return;

        // position comes from the adapter's click and indexes its current items; the presenter
        // records the pick before the host is told, with openDrawer false.
        Address address = addressAdapter.getItems().get(position);

        if(getPresenter() != null) {
            getPresenter().setCurrentAddress(address);
        }

        if (mainListener != null) {
            openDrawer = false;
            mainListener.onAddressSelected(address, openDrawer);
        }
    }

    /**
     * selectFirst is passed through unchanged; nothing happens before the presenter exists.
     */
    public void refreshAddresses(boolean selectFirst) {
        if (getPresenter() != null) {
            getPresenter().refreshAddresses(selectFirst);
        }
    }

    public void handleAddressIntent(Intent data) {
        // Intents without ADDRESS_ID are ignored; otherwise the id is handed to the presenter as
        // its pending address id.
        if (data != null && data.hasExtra("ADDRESS_ID")) {
            long addressId = data.getLongExtra("ADDRESS_ID", 0);
            getPresenter().setPendingAddressId(addressId);
        }
    }
}
