/*
 * Shows the home "now" tab: the presenter (TabNowPresenter) pushes weather data into this fragment
 * through the NowView callbacks, and the fragment writes it into views bound by ButterKnife. It
 * fills the current-conditions panels, three horizontal lists, a temperature line chart and a
 * radar WebView. Clicks are handed back to the presenter or start activities. initViews creates
 * the three adapters and initData attaches them, so initViews has to run first; the show methods
 * check for null so that a late call does nothing. State also lives outside the instance: the
 * static hourlyItemWidth set in onCreate and read in showHourly, and the shared gift ad in
 * Constants.interstitialAd, whose listener onDestroy detaches.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.AppUtils;
import com.common.ConnectivityUtils;
import com.common.Logger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdListener;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.chart.DegreeFormatter;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;
import com.weather.radar.channel.free.apps.today.util.storage.AppStoreHelper;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.util.Constants;
import com.weather.radar.channel.free.apps.today.util.AutoStartDialogUtils;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.FragmentNavigator;
import com.weather.radar.channel.free.apps.today.util.LockScreenHelper;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;
import com.weather.radar.channel.free.apps.today.util.ScreenUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.models.BarChartItem;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.MvpFragment;
import com.weather.radar.channel.free.apps.today.ui.home.hourly.HourlyByTimeFragment;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainPresenter;
import com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter.ChartDailyAdapter;
import com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter.WeatherDailyAdapter;
import com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter.WeatherHourlyAdapter;
import com.weather.radar.channel.free.apps.today.ui.radar.RadarActivity;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Home tab view that the presenter fills through TabNowContract.NowView. Every show/set method
 * checks its views first, because calls can arrive while views are unbound or getActivity() is null.
 */
public class NowFragment extends MvpFragment<TabNowContract.NowPresenter> implements SwipeRefreshLayout.OnRefreshListener,
        BaseAdapter.OnItemClickListener, TabNowContract.NowView {
    // Hourly item width in dp, chosen from the screen width
    public static int hourlyItemWidth = 70;
    @BindView(R.id.tvSummary)
    TextView tvSummary;
    @BindView(R.id.tvTypeTemperature)
    TextView tvTypeTemperature;
    @BindView(R.id.tvTemperature)
    TextView tvTemperature;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;
    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;
    @BindView(R.id.tvSunrise)
    TextView tvSunriseHome;
    @BindView(R.id.tvSunset)
    TextView tvSunsetHome;
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvHourType)
    TextView tvHourType;
    @BindView(R.id.tvHumidity)
    TextView tvHumidityHome;
    @BindView(R.id.tvCloudCover)
    TextView tvCloudCoverHome;
    @BindView(R.id.tvDewPoint)
    TextView tvDewPointHome;
    @BindView(R.id.tvWillHome)
    TextView tvWindchillHome;
    @BindView(R.id.tv_moon_phases)
    TextView tvMoonPhasesHome;
    @BindView(R.id.tvWind)
    TextView tvWind;
    @BindView(R.id.tv_wind_speed)
    TextView tvWindSpeed;
    @BindView(R.id.tv_chance_of_rain)
    TextView tvChanceOfRainHome;
    @BindView(R.id.tvPrecipitation)
    TextView tvPrecipitationHome;
    @BindView(R.id.tvPressure)
    TextView tvPressureHome;
    @BindView(R.id.tv_uv_index)
    TextView tvUVIndexHome;
    @BindView(R.id.rvHour)
    RecyclerView rvHourly;
    @BindView(R.id.rvDay)
    RecyclerView rvDaily;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rll_hour)
    RelativeLayout rllHourly;
    @BindView(R.id.rll_share)
    RelativeLayout rllShare;
    @BindView(R.id.scrollWeather)
    NestedScrollView nestedScrollView;
    @BindView(R.id.lnl_currently)
    LinearLayout lnlCurrently;
    @BindView(R.id.ll_detail_currently)
    LinearLayout lnlDetailCurrently;
    @BindView(R.id.ll_detail_weather_detail)
    LinearLayout lnlDetailWeather;
    @BindView(R.id.lnl_details)
    LinearLayout lnlWeatherDetails;
    /**
     * Its visibility follows the gift ad: initData and loadGiftAd hide it, onAdLoaded shows it,
     * and onAdClosed and onAdFailedToLoad hide it again.
     */
    @BindView(R.id.iv_gift_home)
    ImageView ivGiftHome;
    @BindView(R.id.ivWeatherHome)
    ImageView ivWeatherHome;
    @BindView(R.id.iv_moon_phases)
    ImageView ivMoonPhasesHome;
    @BindView(R.id.iv_rate_home)
    ImageView ivRate;
    @BindView(R.id.ivPrecipType)
    ImageView ivPrecipType;
    @BindView(R.id.line_chart_hourly)
    LineChart lineChart;
    @BindView(R.id.hoz_scroll_hourly)
    HorizontalScrollView hsvHourly;
    @BindView(R.id.rvChartDaily)
    RecyclerView rvChartDaily;
    @BindView(R.id.hsv_daily)
    HorizontalScrollView hsvDaily;
    @BindView(R.id.iv_fake_radar_map)
    ImageView ivFakeRadarMap;
    @BindView(R.id.progress_bar_radar)
    ProgressBar progressBarLoadRadarMap;
    /**
     * Only showRadarMap loads a page into it and only destroyRadarWebView tears it down;
     * getRadarWebView also hands it to the presenter as is.
     */
    @BindView(R.id.web_radar_address)
    WebView wvRadarMap;
    @BindView(R.id.iv_lock_home)
    ImageView ivLockScreen;
    /**
     * Hidden either by the presenter through setAutoStartManagerVisibility or by the callback
     * passed to the auto-start dialog.
     */
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    @BindView(R.id.fr_group_radar)
    FrameLayout flRadar;
    /**
     * Created empty in initViews; showCurrently and setHourlyTimeOffset push the timezone offset
     * into it, and showHourly replaces its items.
     */
    private WeatherHourlyAdapter hourlyAdapter;
    private WeatherDailyAdapter dailyAdapter;
    /**
     * Stays at the long default 0 until setAddress receives a non-null address; showRadarScreen
     * sends it as the ADDRESS_ID extra.
     */
    private long addressId;
    /**
     * Counts consecutive failed reloads of the gift ad. It is reset when the ad's onAdClosed() callback
     * runs and after the retry limit is reached.
     */
    private int giftRetryCount = 0;
    private ChartDailyAdapter chartDailyAdapter;

    /**
     * Takes no arguments; the address arrives later through setAddress.
     */
    public static NowFragment newInstance() {
        return new NowFragment();
    }

    @Override
    protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
        return TabNowPresenter.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static width is rewritten each time an instance is created, so the initializer 70 is
        // never used after onCreate. A width above 1080 as reported by ScreenUtils, for example
        // 1440, gives 50 dp; 1080 or less, or a null activity, gives 65 dp.
        if (getActivity() != null && ScreenUtils.getScreenWidth(getActivity()) > 1080) {
            hourlyItemWidth = 50;
        } else {
            hourlyItemWidth = 65;
        }
    }

    @Override
    public void initViews(View view) {
        // The daily adapter gets this fragment as its click listener, which is how day taps reach
        // onItemClick.
        dailyAdapter = new WeatherDailyAdapter(getActivity(), new ArrayList<>(), this);
        hourlyAdapter = new WeatherHourlyAdapter(getActivity(), new ArrayList<>());
        chartDailyAdapter = new ChartDailyAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted on the default EventBus once the fragment's view exists.
        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HOME_SCREEN_READY));
    }

    @Override
    public void initData() {
        // With a null getActivity() nothing is wired: no refresh listener, no layout managers, no adapters.
        if (getActivity() == null) {
            return;
        }
        // The gift icon starts hidden; only a loaded ad shows it.
        ivGiftHome.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);
        nestedScrollView.scrollTo(0, 0);
        // Pull-to-refresh only while the content is scrolled to the top
        nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The layout listener stays registered after this call and can fire when views are
            // unbound, hence the null checks.
            if (nestedScrollView != null && swipeRefreshLayout != null) {
                // At the top, refresh is enabled; anywhere else it is disabled, with setEnabled
                // only called when the layout is currently enabled.
                if (nestedScrollView.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else if (swipeRefreshLayout.isEnabled())
                    swipeRefreshLayout.setEnabled(false);
            }
        });

        // Each list gets its own LinearLayoutManager, because a RecyclerView layout manager can be
        // attached to only one RecyclerView.
        rvHourly.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvHourly.setItemAnimator(new DefaultItemAnimator());
        rvHourly.setAdapter(hourlyAdapter);

        rvDaily.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvDaily.setItemAnimator(new DefaultItemAnimator());
        rvDaily.setAdapter(dailyAdapter);

        rvChartDaily.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvChartDaily.setItemAnimator(new DefaultItemAnimator());
        rvChartDaily.setAdapter(chartDailyAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The adapter is still empty here, so the minimum width comes out as 56 dp × 0 = 0;
            // showChartDaily recomputes it once items arrive.
            rvChartDaily.setMinimumWidth(AppUtils.dpToPx(getActivity(), 56) * chartDailyAdapter.getItemCount());
        }
        hideRateIcon();
    }

    /**
     * MainPresenter.rateHidden is read only here, once per initData; if it becomes true later, the
     * icon stays visible until initData runs again.
     */
    private void hideRateIcon() {
        if (MainPresenter.rateHidden)
            ivRate.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Same condition as showRadarMap and setContentVisibility: the web view is only used and
        // torn down when there is no radar tab and the API level is 21 or higher.
        if (!BuildFlags.RADAR_TAB_ENABLED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                destroyRadarWebView();
            }
        }
        // The shared gift ad outlives this screen; its listener would touch the unbound icon.
        if (Constants.interstitialAd != null)
            Constants.interstitialAd.setAdListener(null);
        super.onDestroy();
    }

    @OnClick({R.id.iv_radar_map, R.id.tv_radar_map})
    public void showRadarScreen() {
        // Without a network, the user gets a toast and no activity starts.
        if (!ConnectivityUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), getString(R.string.network_not_found));
            return;
        }

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), RadarActivity.class);
            // The extra carries 0 if setAddress never received a non-null address.
            intent.putExtra("ADDRESS_ID", addressId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Started on the host activity, so the result for code 888 goes to the activity's
            // onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(intent, 888);
        }
    }

    @OnClick(R.id.iv_gift_home)
    void onClickGift() {
        // With a network, the ad is shown or loaded; without one, Wi-Fi settings open instead.
        if (ConnectivityUtils.isNetworkAvailable(getActivity()))
            showGiftAd();
        else {
            openWifiSettings();
        }
    }

    @OnClick(R.id.tv_retry_auto_start_manager)
    void showDialogAutoStartManager() {
        // The listener passed to the dialog hides the warning icon when it is invoked.
        AutoStartDialogUtils.showAutoStartDialog(getContext(), (dialog, which) -> ivWarningAutoStartManager.setVisibility(View.GONE));
    }

    /**
     * Shows the ad only if it has already loaded. Otherwise, including when no ad exists yet, it
     * starts a new load, which hides the icon, so the user has to tap again after onAdLoaded shows
     * the icon.
     */
    private void showGiftAd() {
        if (Constants.interstitialAd != null) {
            if (Constants.interstitialAd.isLoaded())
                Constants.interstitialAd.show();
            else
                loadGiftAd();
        } else {
            loadGiftAd();
        }
    }

    private void loadGiftAd() {
        // Hidden while loading. Without ADS_ENABLED or a network, nothing loads and the icon
        // stays hidden.
        ivGiftHome.setVisibility(View.GONE);

        if (BuildFlags.ADS_ENABLED && ConnectivityUtils.isNetworkAvailable(getActivity())) {
            // Replaces the shared Constants instance, so the listener below always reloads this new
            // object.
            Constants.interstitialAd = AdsHelper.createGiftInterstitial(getActivity());
            Constants.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The icon only becomes tappable once an ad is ready to show.
                    ivGiftHome.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // The closed ad can't be shown again, so the icon is hidden until the reload
                    // below finishes.
                    ivGiftHome.setVisibility(View.GONE);
                    // After onAdClosed() the counter restarts and the same ad object is reloaded.
                    giftRetryCount = 0;
                    Constants.interstitialAd.loadAd(AdsHelper.buildAdRequest(getActivity()));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Trace: failures seen with the counter at 0, 1 and 2 each reload and
                    // increment it. The failure seen at 3 resets it to 0 without reloading, and
                    // the icon stays hidden until the next tap.
                    ivGiftHome.setVisibility(View.GONE);
                    // Retry loading up to three times
                    if (giftRetryCount < 3) {
                        Constants.interstitialAd.loadAd(AdsHelper.buildAdRequest(getActivity()));
                        giftRetryCount++;
                    } else
                        giftRetryCount = 0;
                }
            });
        }
    }

    /**
     * Checks the active network through ConnectivityManager again, and opens Wi-Fi settings only
     * when no connected network exists.
     */
    private void openWifiSettings() {
        if (getActivity() != null) {
            // requireNonNull throws if the system returns no ConnectivityManager.
            ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
            if (nwInfo == null || !nwInfo.isConnected()) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Started on the activity with request code 110, so any result goes to the
                // activity.
                getActivity().startActivityForResult(intent, 110);
            }
        }
    }

    @OnClick(R.id.iv_lock_home)
    void onClickLockScreen() {
        // Clicks before the presenter exists are dropped.
        if (getPresenter() != null) {
            getPresenter().toggleLockScreen();
        }
    }

    @OnClick(R.id.rll_share)
    void onClickShare() {
        AppStoreHelper.shareApp(getActivity());
    }

    @OnClick(R.id.iv_rate_home)
    void onClickRate() {
        AppStoreHelper.rateApp(getActivity());
    }

    @Override
    public void onRefresh() {
        if (swipeRefreshLayout != null && getPresenter() != null) {
            // The spinner is stopped right away, before loading starts, so the pull indicator does
            // not track load progress.
            swipeRefreshLayout.setRefreshing(false);
            getPresenter().loadWeather();
        }
    }

    public void setAddress(Address address) {
        // A null address keeps the previous addressId but is still passed to the presenter.
        if (address != null)
            addressId = address.getId();
        if (getPresenter() != null) {
            getPresenter().setAddress(address);
        }
    }

    @Override
    public void showDate(Currently current, int timezoneOffset) {
        if (tvDate != null && current != null) {
            // The time is multiplied by a long literal, so the product is long. For example,
            // 3,000,000 seconds gives 3,000,000,000 ms, which would overflow an int (max
            // 2,147,483,647).
            tvDate.setText(DateUtils.formatDateWithOffset(getActivity(), current.getTime() * 1000L, timezoneOffset));
        }
    }

    @Override
    public void showCurrently(Currently currently, DataDay today, int timezoneOffset) {
        // Without an activity, even the hourly time offset is left unchanged.
        if (getActivity() == null) {
            return;
        }
        // The offset is applied even when currently or today is null; in that case the texts below
        // keep their previous values.
        hourlyAdapter.setTimeOffset(timezoneOffset);
        if (currently != null && today != null) {
            tvSummary.setText(WeatherFormatter.getSummaryText(currently.getSummary(), getActivity()));
            tvTemperature.setText(WeatherFormatter.formatTemperature(currently.getTemperature()));
            tvMinTemperature.setText(WeatherFormatter.formatTemperature(today.getTemperatureMin()));
            tvMaxTemperature.setText(WeatherFormatter.formatTemperature(today.getTemperatureMax()));
            // The unit letter comes from the stored preference, not from the data.
            tvTypeTemperature.setText(AppPreferences.getInstance().isFahrenheitTemperature() ? "F" : "C");
            ivWeatherHome.setImageResource(WeatherFormatter.getWeatherIconResId(currently.getIcon(), currently.getSummary()));
            // Fractions become whole percents, for example a cloud cover of 0.734 shows as "73%".
            tvCloudCoverHome.setText(Math.round(currently.getCloudCover() * 100.0F) + "%");
            tvHumidityHome.setText(Math.round(currently.getHumidity() * 100.0) + "%");
            tvMoonPhasesHome.setText(WeatherFormatter.getMoonPhaseName(today.getMoonPhase(), getActivity()));
            ivMoonPhasesHome.setImageResource(WeatherFormatter.getMoonPhaseIcon(today.getMoonPhase()));
            tvDewPointHome.setText(WeatherFormatter.formatDewPoint(currently.getDewPoint()));
            tvWindchillHome.setText(WeatherFormatter.formatApparentTemperature(currently.getApparentTemperature()));
            tvWind.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getActivity()));
            tvWindSpeed.setText(WeatherFormatter.formatWindSpeed(getActivity(), currently.getWindSpeed()));
            // This pattern prints at least one integer digit and up to six decimals with no
            // trailing zeros, for example 2.0 as "2" and 0.0125 as "0.0125".
            tvPrecipitationHome.setText(WeatherFormatter.formatPrecipIntensity(getActivity(), currently.getPrecipIntensity(), new DecimalFormat("#0.######")));
            ivPrecipType.setImageResource(WeatherFormatter.getWeatherIconResId(currently.getIcon(), currently.getSummary()));
            tvPressureHome.setText(WeatherFormatter.formatPressure(getActivity(), currently.getPressure()));
        }

        // Posted to the current thread's looper, so the check runs after this method returns. The
        // panel is shown if any of summary, wind direction or wind speed has text, and hidden
        // otherwise.
        new Handler().post(() -> {
            if (lnlDetailCurrently != null) {
                if (WeatherFormatter.hasText(tvSummary) || WeatherFormatter.hasText(tvWind) || WeatherFormatter.hasText(tvWindSpeed))
                    lnlDetailCurrently.setVisibility(View.VISIBLE);
                else
                    lnlDetailCurrently.setVisibility(View.GONE);
            }
        });
        // Hides the detail panel at once and re-checks it in a later message.
        updateWeatherDetailVisibility();
    }

    @Override
    public void showSunTimes(String sunrise, String sunset) {
        // Both views must be bound; these texts also count in the panel check in
        // updateWeatherDetailVisibility.
        if (tvSunriseHome == null || tvSunsetHome == null)
            return;
        tvSunriseHome.setText(sunrise);
        tvSunsetHome.setText(sunset);
    }

    @Override
    public void showHour(String hour, String type) {
        if (tvHour == null || tvHourType == null)
            return;
        tvHour.setText(hour);
        tvHourType.setText(type);
    }

    @Override
    public void showUvIndex(String text) {
        if (tvUVIndexHome != null)
            tvUVIndexHome.setText(text);
    }

    @Override
    public void showChanceOfRain(String text) {
        if (tvChanceOfRainHome != null)
            tvChanceOfRainHome.setText(text);
    }

    @Override
    public void setTimeZoneId(String timeZoneId) {
        // Ignored if initViews has not created the adapter yet.
        if (dailyAdapter != null)
            dailyAdapter.setTimeZoneId(timeZoneId);
    }

    @Override
    public void showHourly(List<DataHour> hours) {
        // With no activity, adapter or list, the new hours are dropped entirely.
        if (getActivity() != null && hourlyAdapter != null && rvHourly != null) {
            hourlyAdapter.replaceItems(hours);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // In 12-hour format each item takes hourlyItemWidth (50 or 65 dp); in 24-hour
                // format each takes 50 dp. For example, 24 hours at 65 dp give a 1560 dp minimum
                // width.
                if (AppPreferences.getInstance().isFormatTime12h()) {
                    rvHourly.setMinimumWidth(AppUtils.dpToPx(getActivity(), hourlyItemWidth) * hourlyAdapter.getItemCount());
                } else {
                    rvHourly.setMinimumWidth(AppUtils.dpToPx(getActivity(), 50) * hourlyAdapter.getItemCount());
                }
            }
        }
    }

    @Override
    public void showDaily(List<DataDay> data) {
        if (getActivity() != null && dailyAdapter != null && rvDaily != null) {
            dailyAdapter.replaceItems(data);
            // Each day takes 56 dp, so 7 days give 392 dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                rvDaily.setMinimumWidth(AppUtils.dpToPx(getActivity(), 56) * dailyAdapter.getItemCount());
        }
    }

    @Override
    public void showTemperatureChart(List<Integer> temperatures) {
        // temperatures must not be null; an empty list leaves the chart as it was.
        if (lineChart == null || temperatures.isEmpty())
            return;

        // Margins are set first, then interaction is turned off, then the data is applied. The
        // legend and X axis are hidden after the data is set.
        adjustChartMargins();
        lineChart.getDescription().setEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragDecelerationEnabled(false);
        updateLineChart(temperatures);

        lineChart.getLegend().setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The X-axis labels are made transparent and the axis is then disabled, so no hour labels
        // are drawn under the line.
        xAxis.setTextColor(Color.TRANSPARENT);
        lineChart.getXAxis().setEnabled(false);
    }

    @Override
    public void showChartDaily(List<BarChartItem> data) {
        // Same guard and 56 dp-per-item width as showDaily, for the bar-chart row.
        if (getActivity() != null && chartDailyAdapter != null && rvChartDaily != null) {
            chartDailyAdapter.replaceItems(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                rvChartDaily.setMinimumWidth(AppUtils.dpToPx(getActivity(), 56) * chartDailyAdapter.getItemCount());
        }
    }

    @Override
    public void setFakeRadarMapVisibility(int visibility) {
        // Unbound views make these visibility calls no-ops.
        if (ivFakeRadarMap != null)
            ivFakeRadarMap.setVisibility(visibility);
    }

    @Override
    public void setRadarLoadingVisibility(int visibility) {
        if (progressBarLoadRadarMap != null)
            progressBarLoadRadarMap.setVisibility(visibility);
    }

    @Override
    public void showTimeout() {
        // The presenter has already put the spinner up in place of the page; nothing more is shown.
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void showRadarMap(String forecastRadarMapUrl, TabNowPresenter.ProgressChromeClient progressChromeClient, TabNowPresenter.PageWebViewClient pageWebViewClient) {
        // Loads only when the build has no radar tab and the API level is 21 or higher; otherwise
        // the call does nothing.
        if (!BuildFlags.RADAR_TAB_ENABLED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Deferred to a later message, and skipped if the fragment has been detached by
                // then.
                new Handler().post(() -> {
                    if (isDetached())
                        return;

                    if (wvRadarMap != null) {
                        if (wvRadarMap.getSettings() != null) {
                            wvRadarMap.getSettings().setJavaScriptEnabled(true);
                        }
                        // Forces a hardware layer for the web view.
                        wvRadarMap.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                        // The static placeholder image is shown while the page loads.
                        ivFakeRadarMap.setVisibility(View.VISIBLE);
                        wvRadarMap.loadUrl(forecastRadarMapUrl);
                        wvRadarMap.getSettings().setAppCacheEnabled(true);
                        // The presenter's chrome and page clients receive the web view's progress
                        // and page callbacks.
                        wvRadarMap.setWebChromeClient(progressChromeClient);
                        wvRadarMap.setWebViewClient(pageWebViewClient);
                    }
                });
            }
        }
    }

    @Override
    public void destroyRadarWebView() {
        // Also reachable through the NowView interface; an unbound web view is left alone.
        if (wvRadarMap == null)
            return;
        // Loads a blank page and pauses before destroying. Any exception here is logged and
        // dropped, so onDestroy() still reaches super.onDestroy().
        try {
            wvRadarMap.clearCache(true);
            wvRadarMap.loadUrl("about:blank");
            wvRadarMap.onPause();

            wvRadarMap.removeAllViews();
            wvRadarMap.destroyDrawingCache();
            wvRadarMap.pauseTimers();
            wvRadarMap.destroy();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void setLockScreenIcon(boolean isLock) {
        // An unbound icon is skipped; true selects the locked drawable, false the unlocked one.
        if (ivLockScreen == null)
            return;

        if (isLock)
            ivLockScreen.setImageResource(R.drawable.ic_lock_home);
        else
            ivLockScreen.setImageResource(R.drawable.ic_unlock_home);
    }

    @Override
    public void showHourlyForecast(Long addressID, DataDay todayForecast) {
        // Opens HourlyByTimeFragment in the activity's fragment_container through
        // FragmentNavigator.
        if (getActivity() != null)
            FragmentNavigator.showFragment(HourlyByTimeFragment.newInstance(addressID, todayForecast), true, getActivity().getSupportFragmentManager(), R.id.fragment_container);
    }

    @Override
    public void setContentVisibility(int visibility) {
        // If any of the six views is unbound, nothing changes.
        if (lnlCurrently == null || rllHourly == null || flRadar == null || lnlWeatherDetails == null || rllShare == null || hsvDaily == null)
            return;
        lnlCurrently.setVisibility(visibility);
        rllHourly.setVisibility(visibility);
        // The radar frame follows the requested visibility only under the same no-radar-tab, API
        // 21+ condition as showRadarMap; otherwise it is always GONE.
        if (!BuildFlags.RADAR_TAB_ENABLED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            flRadar.setVisibility(visibility);
        } else {
            flRadar.setVisibility(View.GONE);
        }
        lnlWeatherDetails.setVisibility(visibility);
        rllShare.setVisibility(visibility);
        hsvDaily.setVisibility(visibility);
    }

    @Override
    public void resetScroll() {
        if (nestedScrollView != null) {
            nestedScrollView.scrollTo(0, 0);
        }
        // The horizontal lists are reset only when both scroll views are bound.
        if (hsvDaily != null && hsvHourly != null) {
            hsvHourly.scrollTo(0, 0);
            hsvDaily.scrollTo(0, 0);
        }
    }

    @Override
    public WebView getRadarWebView() {
        // Null while views are unbound.
        return wvRadarMap;
    }

    @Override
    public void setHourlyTimeOffset(int timezoneOffset) {
        // Kept separate from showCurrently so the offset can change without repainting the current
        // conditions.
        if (hourlyAdapter != null)
            hourlyAdapter.setTimeOffset(timezoneOffset);
    }

    @Override
    public void setAutoStartManagerVisibility(int visibility) {
        if (ivWarningAutoStartManager != null)
            ivWarningAutoStartManager.setVisibility(visibility);
    }

    private void updateLineChart(List<Integer> temperatures) {
        if (getActivity() == null || lineChart == null)
            return;

        // The axis range is set from the values before the data set is built or updated.
        YAxis leftAxis = lineChart.getAxisLeft();
        applyAxisRange(temperatures, leftAxis);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);

        List<Entry> yValues = new ArrayList<>();
        // Each temperature becomes an entry whose x is its index: [20, 22, 19] gives (0,20),
        // (1,22), (2,19).
        for (int i = 0; i < temperatures.size(); i++) {
            yValues.add(new Entry(i, temperatures.get(i), null));
        }

        // Reuse the existing data set when the chart already has one
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) lineChart.getData().getDataSetByIndex(0)).setValues(yValues);
            // notifyDataChanged recomputes the data's min/max, and notifyDataSetChanged makes the
            // chart recalculate. A reused set keeps the styling from its first creation.
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();

        } else {
            // The label is empty; the legend is disabled anyway.
            LineDataSet set1 = new LineDataSet(yValues, "");
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setColor(ResourceUtils.getColor(getActivity(), R.color.red_strip));
            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);
            // Value labels above the line are formatted by DegreeFormatter.
            set1.setValueFormatter(new DegreeFormatter());
            set1.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_white));

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            lineChart.setData(data);
        }

        lineChart.invalidate();
    }

    // Y range from two below the lowest to two above the highest value, with extra room below
    private void applyAxisRange(List<Integer> temperatures, YAxis leftAxis) {
        // A copy is sorted, so the caller's list keeps its hour order.
        List<Integer> sortedTemperatures = new ArrayList<>(temperatures);
        Collections.sort(sortedTemperatures);
        if (sortedTemperatures.isEmpty())
            return;

        // Trace: [18, 25, 21] sorts to [18, 21, 25], giving maximum 27 and minimum 13. An empty
        // list returns early and leaves the previous bounds.
        float maxValue = sortedTemperatures.get(sortedTemperatures.size() - 1) + 2;
        float minValue = sortedTemperatures.get(0) - 5;
        leftAxis.setAxisMaximum(maxValue);
        leftAxis.setAxisMinimum(minValue);
    }

    private void adjustChartMargins() {
        if (getActivity() == null)
            return;

        // The cast requires the chart's parent to be a LinearLayout; other layout params would
        // throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineChart.getLayoutParams();
        // 12-hour format uses 16 dp margins on each side, 24-hour format 7 dp.
        if (AppPreferences.getInstance().isFormatTime12h()) {
            layoutParams.leftMargin = AppUtils.dpToPx(getActivity(), 16);
            layoutParams.rightMargin = AppUtils.dpToPx(getActivity(), 16);
        } else {
            layoutParams.leftMargin = AppUtils.dpToPx(getActivity(), 7);
            layoutParams.rightMargin = AppUtils.dpToPx(getActivity(), 7);
        }
        lineChart.setLayoutParams(layoutParams);
    }

    /**
     * Hides the panel right away, then in a posted message shows it if any of the eleven detail
     * texts has content. The posted check never hides it, so the panel stays GONE when all eleven
     * are empty.
     */
    private void updateWeatherDetailVisibility() {
        if (lnlDetailWeather != null)
            lnlDetailWeather.setVisibility(View.GONE);
        new Handler().post(() -> {
            if (lnlDetailWeather == null)
                return;
            if (WeatherFormatter.hasText(tvHumidityHome) || WeatherFormatter.hasText(tvChanceOfRainHome) || WeatherFormatter.hasText(tvMoonPhasesHome) || WeatherFormatter.hasText(tvPrecipitationHome)
                    || WeatherFormatter.hasText(tvWindchillHome) || WeatherFormatter.hasText(tvSunriseHome) || WeatherFormatter.hasText(tvDewPointHome) || WeatherFormatter.hasText(tvCloudCoverHome)
                    || WeatherFormatter.hasText(tvUVIndexHome) || WeatherFormatter.hasText(tvPressureHome) || WeatherFormatter.hasText(tvSunsetHome))
                lnlDetailWeather.setVisibility(View.VISIBLE);
        });

    }

    @OnClick(R.id.ll_weather_detail_current)
    void onClickWeatherDetailCurrent() {
        if (getPresenter() != null) {
            // Clicks on the details panels are dropped while no presenter exists.
            getPresenter().openCurrentlyDialog();
        }
    }

    @OnClick(R.id.ll_weather_detail)
    void onClickWeatherDetail() {
        if (getPresenter() != null) {
            getPresenter().openWeatherDetailDialog();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (getPresenter() != null) {
            // The position comes from the daily adapter and indexes the day list last passed to
            // showDaily.
            getPresenter().onDaySelected(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay-permission request code is handled here; any other code, including 888
        // and 110, gets nothing beyond super.
        if (requestCode == LockScreenHelper.REQUEST_CODE_OVERLAY_PERMISSION && getPresenter() != null)
            getPresenter().refreshLockScreenState();
    }

    @Override
    public int getLayoutResId() {
        // The layout must contain every id bound above and used by the @OnClick methods.
        return R.layout.fragment_now;
    }
}
