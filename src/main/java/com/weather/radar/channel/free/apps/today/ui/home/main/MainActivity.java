/*
 * Main screen: a ViewPager with tabs for the weather pages, a navigation drawer of addresses, a
 * splash overlay, a bottom banner and a loading overlay. The presenter drives it through the View
 * methods. The drawer fragment reports picks through onAddressSelected, which after a delay pushes
 * the address into the pager adapter and updates the title, background and no-data text. EventBus
 * events, registered in initViews, toggle the location button, recreate or finish the activity,
 * open the drawer and reset to the first page. Back presses pop fragments, close the drawer, or
 * show a rating dialog and poll until it closes before finishing.
 */
package com.weather.radar.channel.free.apps.today.ui.home.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.ConnectivityUtils;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.maryuvarova.lib.RateDialogHelper;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.LocationService;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;
import com.weather.radar.channel.free.apps.today.ui.customviews.NonSwipeViewPager;
import com.weather.radar.channel.free.apps.today.ui.home.main.adapter.HomePagerAdapter;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.NavigationDrawerFragment;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.ManagerLocationsActivity;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.ui.widget_guide.AppWidgetSettingActivity;
import com.weather.radar.channel.free.apps.today.util.Constants;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;
import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends MvpActivity<MainContract.Presenter>
        implements MainContract.View, AddressListener {

    /**
     * Only exitHandler is created here; marqueeHandler is created on first use in scheduleMarquee.
     * exitRunnable sets exitHandler to null once the rating dialog has closed.
     */
    private Handler marqueeHandler, exitHandler = new Handler();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.pager)
    NonSwipeViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.smartTabLayout)
    SmartTabLayout smartTabLayout;

    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.progress_loading)
    FrameLayout flProgress;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.ivLocation)
    ImageView ivLocation;
    @BindView(R.id.ivHome)
    ImageView ivBackGroundHome;

    @BindView(R.id.rl_banner_bottom)
    RelativeLayout rlBannerBottom;
    @BindView(R.id.rl_splash)
    RelativeLayout rllSplash;

    /**
     * Created in initData. While it is null, onAddressSelected returns after its drawer handling
     * and applyAddress only loads the default background.
     */
    private HomePagerAdapter pagerAdapter;


    @Override
    protected Class<? extends BaseActivityPresenter> getPresenterClass() {
        return MainPresenter.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize the current preferred language
        RateDialogHelper.languageCode = LocaleHelper.getLocale(getResources()).getLanguage();
        // This is a static flag, so setting it affects every user of WebMapOverlays in the
        // process.
        WebMapOverlays.enabled = true;
        // When the lookup returns the empty default, whether nothing was saved under this key or
        // an empty value was, WeatherNewsPrefs.markShownToday is called.
        String hashToday = PreferenceStore.get(this,
                "com.weather.radar.channel.free.apps.todayFLAG_SHOW_WEATHER_NEWS", "");

        if (hashToday.isEmpty()) {
            WeatherNewsPrefs.markShownToday(this);
        }
    }


    @Override
    public void initViews() {
        // The splash stays visible until hideSplash hides it.
        rllSplash.setVisibility(View.VISIBLE);
        // A fixed image is shown first; applyAddress later replaces it with one chosen from the
        // address's current weather icon.
        WeatherFormatter.loadImage(this, R.drawable.bg1, ivBackGroundHome);

        if (getPresenter() != null) {
            // handleIntent runs before EventBus registration, so events posted during it are not
            // delivered to this activity's subscribers.
            getPresenter().handleIntent(getIntent());
        }

        // This is paired with unregister in onDestroy. EventBus throws if the same subscriber is
        // registered twice, so initViews must run once per instance.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        // Unregister the registered event.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initData() {
        setupToolbar();
        // The drawer width is 80% of the screen width in pixels. On a 1080 pixel wide screen, 1080
        // * 8 / 10 gives 864; multiplying before dividing keeps integer precision.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        final int drawerWidth = screenWidth * 8 / 10;
        // activity_main must contain R.id.navigation_drawer, or getLayoutParams is called on null.
        View view = findViewById(R.id.navigation_drawer);
        view.getLayoutParams().width = drawerWidth;
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (fragment instanceof NavigationDrawerFragment) {
                NavigationDrawerFragment navFragment = (NavigationDrawerFragment) fragment;
                // The drawer fragment reports address picks back through onAddressSelected, and
                // also receives the launching Intent.
                navFragment.setNavigationListener((AddressListener) this);
                navFragment.handleAddressIntent(getIntent());
            }
        }
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Four pages on each side of the current one are kept alive, so their fragments are not
        // destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // setPagingEnabled(false) is applied only when BuildFlags.RADAR_TAB_ENABLED is set;
        // otherwise the pager keeps its default.
        if (BuildFlags.RADAR_TAB_ENABLED) {
            viewPager.setPagingEnabled(false);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds the tabs from the adapter's pages, so the adapter must be set
        // before this call.
        tabLayout.setupWithViewPager(viewPager);
        if (AppPreferences.getInstance().isSettingCurrentLocation()) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout. The DISABLE_CURRENT_LOCATION event
            // uses the same value.
            ivLocation.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getPresenter() != null) {
            // Runs on every onStop, including stops caused by opening a settings screen or another
            // activity.
            getPresenter().onBackgroundStateChanged();
        }
    }

    private void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        // A TextView marquee only scrolls while the view is selected; scheduleMarquee later
        // switches the ellipsize mode to marquee.
        tvTitle.setSelected(true);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartEvent event) {
        // A null event or action is ignored, and actions not listed here fall through to default.
        if (event == null || event.action == null) {
            return;
        }
        switch (event.action) {
            case DISABLE_CURRENT_LOCATION:
                if (ivLocation != null) {
                    ivLocation.setVisibility(View.INVISIBLE);
                }
                break;
            case ACTIVE_CURRENT_LOCATION:
                if (ivLocation != null) {
                    ivLocation.setVisibility(View.VISIBLE);
                }
                break;
            case RECREATE_APP:
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK clears the current task and starts a fresh MainActivity
                // at its root. finish then ends this instance, whose onDestroy unregisters it from
                // EventBus.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartAction event) {
        if (event == null) {
            return;
        }
        // Here the enum value is the event itself, unlike AutoStartEvent, which carries it in
        // action.
        switch (event) {
            case FINISH_APP:
                finish();
                break;
            case OPEN_NAV_MENU:
                // openAppSettings only opens the navigation drawer, so this event opens the
                // drawer.
                openAppSettings();
                break;
            case DARK_BACKGROUND_ENABLE:
                updateBackground();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings event) {
        // onAddressSelected posts this same event when the address changes, so this handler also
        // returns the pager to the first page then.
        if (event != null && event.event == EventSettings.SCROLL_TAB_NOW_TO_TOP && viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @OnClick({R.id.tvTitle})
    void onClickTitle() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // Request code 112 is not matched in onActivityResult's switch. Its result reaches
            // fragments only through the forwarding loop there.
            startActivityForResult(new Intent(this, ManagerLocationsActivity.class), 112);
        } else {
            Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            // Results go to every fragment the manager lists, skipping null entries, before the
            // presenter is consulted.
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (getPresenter() == null) {
            return;
        }

        // 110 comes back from the Wi-Fi settings opened by openNetworkSettings, and 111 from
        // the location settings opened by openLocationSettings.
        switch (requestCode) {
            case 110:
                getPresenter().checkNetworkAndLocation();
                break;
            case 111:
                getPresenter().onLocationRequested();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // LocationService is started after the presenter sees the results, whatever they are.
        if (requestCode == 1004) {
            getPresenter().onPermissionResult(grantResults);
            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
        }
    }

    @OnClick({R.id.ivLocation})
    void onClickLocation() {
        if (getPresenter() != null) {
            getPresenter().onLocationButtonClicked();
        }
    }

    @Override
    public void onLoadingStarted() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void showLoading() {
        if(flProgress!=null && tvNoData!=null){
            flProgress.setVisibility(View.VISIBLE);
            // The no-data message is hidden while loading; only applyAddress makes it visible
            // again.
            if (tvNoData.getVisibility() == View.VISIBLE) {
                tvNoData.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (flProgress != null) {
            flProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAddressSelected(final Address address, boolean openDrawer) {
        // The address is applied after 400 ms, or after 600 ms when openDrawer is true. The tab
        // reset below happens at once.
        final int delay;
        if (!openDrawer) {
            onLoadingStarted();
            delay = 400;
        } else {
            delay = 600;
            openAppSettings();
        }
        if (pagerAdapter == null) {
            return;
        }
        // The page and scroll reset happen only when both addresses are known and their ids
        // differ. Reselecting the same address, or a first selection while the adapter holds none,
        // keeps the current page.
        if (address != null && pagerAdapter.getAddress() != null
                && Long.compare(address.getId(), pagerAdapter.getAddress().getId()) != 0) {
            viewPager.setCurrentItem(0);
            EventBus.getDefault().post(new MessageEventSettings(EventSettings.SCROLL_TAB_NOW_TO_TOP));
        }
        // Pending calls are not cancelled, so two quick selections both run, each with the address
        // it captured.
        new Handler().postDelayed(() -> applyAddress(address), delay);
    }


    private void applyAddress(Address address) {
        // With both the adapter and the no-data view present, the address goes to the adapter at
        // once and the view update is posted to a later loop turn. With current weather data,
        // getBackgroundResource gets that icon code; without it, it gets the empty string, as in
        // the fallback branch below.
        if (pagerAdapter != null && tvNoData != null) {
            pagerAdapter.setAddress(address);
            new Handler().post(() -> {
                try {
                    String weatherCode = "";
                    if (address != null && address.getWeatherEntity() != null
                        && address.getWeatherEntity().getCurrently() != null) {
                        weatherCode = address.getWeatherEntity().getCurrently().getIcon();
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    if (ivBackGroundHome != null) {
                        WeatherFormatter.loadImage(
                            this, WeatherFormatter.getBackgroundResource(weatherCode), ivBackGroundHome
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } else if (ivBackGroundHome != null) {

            WeatherFormatter.loadImage(
                this, WeatherFormatter.getBackgroundResource(""), ivBackGroundHome
            );

        }


        // An address with an empty name is titled with the current-location string.
        if (address != null && tvTitle != null) {
            String titleAddress = address.getAddressName();
            if (TextUtils.isEmpty(titleAddress)) {
                titleAddress = getString(R.string.txt_current_location);
            }
            tvTitle.setText(titleAddress);
            scheduleMarquee();
        }

    }

    @Override
    public void refreshPages() {
        // Refreshing the pages and finishing a load do the same work through onLoadingFinished.
        onLoadingFinished();
    }

    @Override
    public void onLoadingFinished() {
        // notifyDataSetChanged is posted rather than called directly, so it runs after the current
        // main-loop message has finished.
        new Handler().post(() -> {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void hideSplash() {
        if (rllSplash != null) {
            rllSplash.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBanner() {
        if (rlBannerBottom != null) {
            AdsHelper.attachAdView(rlBannerBottom, AdPlacement.BANNER);
        }
    }

    @Override
    public void openLocationSettings() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, 111);
    }

    @Override
    public void openNetworkSettings() {
        Intent wirelessSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(wirelessSettings, 110);
    }

    @Override
    public void openAppSettings() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void openWidgetSettings() {
        startActivity(new Intent(this, AppWidgetSettingActivity.class));
    }

    @Override
    public void showAddressUpdated(boolean selectFirst) {
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (fragment != null && fragment instanceof NavigationDrawerFragment) {
                ((NavigationDrawerFragment) fragment).refreshAddresses(selectFirst);
            }
        }
    }

    /**
     * Switches the title to a marquee; a repeat limit of -1 makes TextView repeat it indefinitely.
     */
    private Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvTitle == null) {
                return;
            }
            tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvTitle.setMarqueeRepeatLimit(-1);
            tvTitle.setSingleLine(true);
            tvTitle.setFocusable(true);
        }
    };

    /**
     * Each call resets the title to end ellipsis, cancels any pending switch and schedules a new
     * one. The marquee therefore starts 3 seconds after the last title change, not the first.
     */
    private void scheduleMarquee() {
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setSingleLine(true);
        tvTitle.setFocusable(true);
        if (marqueeHandler == null) {
            marqueeHandler = new Handler();
        }
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000);
    }

    // Polls until the rating dialog is done, then closes the app.
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (RateDialogHelper.isDialogClosed()) {
                // The closed flag is reset so a later dialog starts as not closed. The handler and
                // runnable are then dropped, so scheduleExit does nothing afterwards.
                RateDialogHelper.setDialogClosed(false);
                exitHandler.removeCallbacks(this);
                exitRunnable = null;
                exitHandler = null;
                finish();
            } else {
                // Checks again every 100 ms while the dialog is still open.
                exitHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached on every resume, not only the first.
        showBanner();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading overlay is visible.
        if (flProgress != null && flProgress.getVisibility() == View.VISIBLE) {
            // do nothing
            return;
        }

        // Checks run in this order: the fragment back stack first, then an open drawer, then the
        // exit path.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            if (getPresenter() != null) {
                getPresenter().maybeShowAd();
            }

        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            boolean rateShown = false;

            // The rating dialog is tried only while MainPresenter.rateHidden is false. If it
            // shows, the activity finishes once the dialog reports it is closed.
            if (!MainPresenter.rateHidden) {
                rateShown = RateDialogHelper.showRateDialog(this, 1,
                        Constants.developerEmail, getString(R.string.app_name));
            }

            if (rateShown) {
                scheduleExit();
            } else {

                // Without the rating dialog, the presenter's exit flow runs when
                // isShowExitAppDialogAgain is false, and the activity finishes at once when it is
                // true.
                if(!AppPreferences.getInstance().isShowExitAppDialogAgain()){
                    if (getPresenter() != null) {
                        getPresenter().onExitRequested();
                    }
                }else{
                    finish();
                }


            }
        }
    }

    private void scheduleExit() {
        // exitHandler becomes null after the first completed exit poll, so later calls are
        // skipped.
        if (exitHandler != null) {
            exitHandler.postDelayed(exitRunnable, 100);
        }
    }
}
