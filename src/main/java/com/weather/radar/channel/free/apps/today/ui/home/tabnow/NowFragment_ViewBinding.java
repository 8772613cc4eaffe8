/*
 * Looks up each view NowFragment uses in the inflated source view, casts it and assigns it to the
 * fragment's field. Nine views also get debouncing click listeners that call the fragment's
 * handlers. Those nine views are kept in fields here because unbind must reach them to remove the
 * listeners, and five of them have no fragment field. unbind nulls every fragment field, removes
 * the listeners and drops this binding's references, and its null target makes a second unbind
 * throw. A layout missing any id, or holding a view of another type, makes the constructor throw
 * with the description string naming the field or method.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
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

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.weather.radar.channel.free.apps.today.R;

/**
 * Binds NowFragment's views and click handlers to fragment_now, and undoes both in unbind().
 */
public class NowFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private NowFragment target;

  /**
   * Clickable views, held only so unbind can remove their listeners.
   */
  private View ivGiftHomeView;
  private View ivLockHomeView;
  private View rllShareView;
  private View ivRateHomeView;
  private View ivRadarMapView;
  private View tvRadarMapView;
  private View tvRetryAutoStartManagerView;
  private View llWeatherDetailCurrentView;
  private View llWeatherDetailView;

  public NowFragment_ViewBinding(final NowFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: the raw view is found first, then cast for the field.
    View view;
    // findRequiredViewAsType finds and casts in one step; the quoted description only appears in
    // the exception message.
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    // Field and id names differ here (tvSunriseHome, tvSunrise), so renaming either side means
    // changing this line.
    target.tvSunriseHome = Utils.findRequiredViewAsType(source, R.id.tvSunrise, "field 'tvSunriseHome'", TextView.class);
    target.tvSunsetHome = Utils.findRequiredViewAsType(source, R.id.tvSunset, "field 'tvSunsetHome'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
    target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
    // Same mismatch: tvHumidityHome, tvCloudCoverHome, tvDewPointHome and tvWindchillHome read ids
    // without the Home suffix, and tvWindchillHome reads tvWillHome.
    target.tvHumidityHome = Utils.findRequiredViewAsType(source, R.id.tvHumidity, "field 'tvHumidityHome'", TextView.class);
    target.tvCloudCoverHome = Utils.findRequiredViewAsType(source, R.id.tvCloudCover, "field 'tvCloudCoverHome'", TextView.class);
    target.tvDewPointHome = Utils.findRequiredViewAsType(source, R.id.tvDewPoint, "field 'tvDewPointHome'", TextView.class);
    target.tvWindchillHome = Utils.findRequiredViewAsType(source, R.id.tvWillHome, "field 'tvWindchillHome'", TextView.class);
    target.tvMoonPhasesHome = Utils.findRequiredViewAsType(source, R.id.tv_moon_phases, "field 'tvMoonPhasesHome'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
    target.tvWindSpeed = Utils.findRequiredViewAsType(source, R.id.tv_wind_speed, "field 'tvWindSpeed'", TextView.class);
    target.tvChanceOfRainHome = Utils.findRequiredViewAsType(source, R.id.tv_chance_of_rain, "field 'tvChanceOfRainHome'", TextView.class);
    target.tvPrecipitationHome = Utils.findRequiredViewAsType(source, R.id.tvPrecipitation, "field 'tvPrecipitationHome'", TextView.class);
    target.tvPressureHome = Utils.findRequiredViewAsType(source, R.id.tvPressure, "field 'tvPressureHome'", TextView.class);
    target.tvUVIndexHome = Utils.findRequiredViewAsType(source, R.id.tv_uv_index, "field 'tvUVIndexHome'", TextView.class);
    // The hourly and daily lists are bound from ids rvHour and rvDay.
    target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rvHour, "field 'rvHourly'", RecyclerView.class);
    target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rvDay, "field 'rvDaily'", RecyclerView.class);
    // The pull-to-refresh container, from id swipe_refresh_layout.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rllHourly = Utils.findRequiredViewAsType(source, R.id.rll_hour, "field 'rllHourly'", RelativeLayout.class);
    // For a view with both a field and a handler, the description names both, so a missing id
    // reports which binding broke.
    view = Utils.findRequiredView(source, R.id.rll_share, "field 'rllShare' and method 'onClickShare'");
    target.rllShare = Utils.castView(view, R.id.rll_share, "field 'rllShare'", RelativeLayout.class);
    rllShareView = view;
    // Butter Knife's debouncing listener lets one click through and drops others until the main
    // thread runs its re-enable step. That state is shared by all such listeners, so a fast double
    // tap across share and gift calls only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures the constructor's final target, not this.target, so it would keep
        // calling the fragment after unbind if unbind did not remove it.
        target.onClickShare();
      }
    });
    // nestedScrollView reads id scrollWeather, and the four LinearLayouts after it also use ids
    // unlike their field names.
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.scrollWeather, "field 'nestedScrollView'", NestedScrollView.class);
    target.lnlCurrently = Utils.findRequiredViewAsType(source, R.id.lnl_currently, "field 'lnlCurrently'", LinearLayout.class);
    target.lnlDetailCurrently = Utils.findRequiredViewAsType(source, R.id.ll_detail_currently, "field 'lnlDetailCurrently'", LinearLayout.class);
    target.lnlDetailWeather = Utils.findRequiredViewAsType(source, R.id.ll_detail_weather_detail, "field 'lnlDetailWeather'", LinearLayout.class);
    target.lnlWeatherDetails = Utils.findRequiredViewAsType(source, R.id.lnl_details, "field 'lnlWeatherDetails'", LinearLayout.class);
    // Gift icon, bound with the same field-plus-handler pattern as share.
    view = Utils.findRequiredView(source, R.id.iv_gift_home, "field 'ivGiftHome' and method 'onClickGift'");
    target.ivGiftHome = Utils.castView(view, R.id.iv_gift_home, "field 'ivGiftHome'", ImageView.class);
    ivGiftHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGift();
      }
    });
    // Weather and moon-phase icons, display only.
    target.ivWeatherHome = Utils.findRequiredViewAsType(source, R.id.ivWeatherHome, "field 'ivWeatherHome'", ImageView.class);
    target.ivMoonPhasesHome = Utils.findRequiredViewAsType(source, R.id.iv_moon_phases, "field 'ivMoonPhasesHome'", ImageView.class);
    // Field ivRate reads id iv_rate_home.
    view = Utils.findRequiredView(source, R.id.iv_rate_home, "field 'ivRate' and method 'onClickRate'");
    target.ivRate = Utils.castView(view, R.id.iv_rate_home, "field 'ivRate'", ImageView.class);
    ivRateHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRate();
      }
    });
    target.ivPrecipType = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivPrecipType'", ImageView.class);
    // Hourly chart and its horizontal scroller, then the daily chart list and its scroller.
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.line_chart_hourly, "field 'lineChart'", LineChart.class);
    target.hsvHourly = Utils.findRequiredViewAsType(source, R.id.hoz_scroll_hourly, "field 'hsvHourly'", HorizontalScrollView.class);
    target.rvChartDaily = Utils.findRequiredViewAsType(source, R.id.rvChartDaily, "field 'rvChartDaily'", RecyclerView.class);
    target.hsvDaily = Utils.findRequiredViewAsType(source, R.id.hsv_daily, "field 'hsvDaily'", HorizontalScrollView.class);
    // Radar preview views: an image, a progress bar and a WebView, bound to ids that differ from
    // their field names.
    target.ivFakeRadarMap = Utils.findRequiredViewAsType(source, R.id.iv_fake_radar_map, "field 'ivFakeRadarMap'", ImageView.class);
    target.progressBarLoadRadarMap = Utils.findRequiredViewAsType(source, R.id.progress_bar_radar, "field 'progressBarLoadRadarMap'", ProgressBar.class);
    target.wvRadarMap = Utils.findRequiredViewAsType(source, R.id.web_radar_address, "field 'wvRadarMap'", WebView.class);
    // Field ivLockScreen reads id iv_lock_home and calls onClickLockScreen.
    view = Utils.findRequiredView(source, R.id.iv_lock_home, "field 'ivLockScreen' and method 'onClickLockScreen'");
    target.ivLockScreen = Utils.castView(view, R.id.iv_lock_home, "field 'ivLockScreen'", ImageView.class);
    ivLockHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLockScreen();
      }
    });
    // The view at this id must be an AppCompatImageView, or the cast fails.
    target.ivWarningAutoStartManager = Utils.findRequiredViewAsType(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    target.flRadar = Utils.findRequiredViewAsType(source, R.id.fr_group_radar, "field 'flRadar'", FrameLayout.class);
    // Handler-only binding: there is no fragment field, so ivRadarMapView is the only reference to
    // this view.
    view = Utils.findRequiredView(source, R.id.iv_radar_map, "method 'showRadarScreen'");
    ivRadarMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRadarScreen();
      }
    });
    // The radar image and this label both call showRadarScreen.
    view = Utils.findRequiredView(source, R.id.tv_radar_map, "method 'showRadarScreen'");
    tvRadarMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRadarScreen();
      }
    });
    // The retry label calls showDialogAutoStartManager; it is handler-only, like the two radar
    // views.
    view = Utils.findRequiredView(source, R.id.tv_retry_auto_start_manager, "method 'showDialogAutoStartManager'");
    tvRetryAutoStartManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialogAutoStartManager();
      }
    });
    // The two detail rows call onClickWeatherDetailCurrent and onClickWeatherDetail; both are
    // handler-only bindings.
    view = Utils.findRequiredView(source, R.id.ll_weather_detail_current, "method 'onClickWeatherDetailCurrent'");
    llWeatherDetailCurrentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWeatherDetailCurrent();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weather_detail, "method 'onClickWeatherDetail'");
    llWeatherDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWeatherDetail();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be nulled first; a second call then finds null and throws
    // instead of clearing twice.
    NowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled so the fragment stops holding the old view
    // tree; a field added to the constructor also needs a line here.
    target.tvSummary = null;
    target.tvTypeTemperature = null;
    target.tvTemperature = null;
    target.tvDate = null;
    target.tvMinTemperature = null;
    target.tvMaxTemperature = null;
    target.tvSunriseHome = null;
    target.tvSunsetHome = null;
    target.tvHour = null;
    target.tvHourType = null;
    target.tvHumidityHome = null;
    target.tvCloudCoverHome = null;
    target.tvDewPointHome = null;
    target.tvWindchillHome = null;
    target.tvMoonPhasesHome = null;
    target.tvWind = null;
    target.tvWindSpeed = null;
    target.tvChanceOfRainHome = null;
    target.tvPrecipitationHome = null;
    target.tvPressureHome = null;
    target.tvUVIndexHome = null;
    target.rvHourly = null;
    target.rvDaily = null;
    target.swipeRefreshLayout = null;
    target.rllHourly = null;
    // rllShare is nulled here with the other fields; its listener is removed separately below.
    target.rllShare = null;
    target.nestedScrollView = null;
    target.lnlCurrently = null;
    target.lnlDetailCurrently = null;
    target.lnlDetailWeather = null;
    target.lnlWeatherDetails = null;
    target.ivGiftHome = null;
    target.ivWeatherHome = null;
    target.ivMoonPhasesHome = null;
    target.ivRate = null;
    target.ivPrecipType = null;
    target.lineChart = null;
    target.hsvHourly = null;
    target.rvChartDaily = null;
    target.hsvDaily = null;
    target.ivFakeRadarMap = null;
    target.progressBarLoadRadarMap = null;
    target.wvRadarMap = null;
    target.ivLockScreen = null;
    target.ivWarningAutoStartManager = null;
    target.flRadar = null;

    // Removing the listeners drops their reference to the fragment, since each one captured
    // target.
    ivGiftHomeView.setOnClickListener(null);
    ivGiftHomeView = null;
    ivLockHomeView.setOnClickListener(null);
    ivLockHomeView = null;
    rllShareView.setOnClickListener(null);
    rllShareView = null;
    ivRateHomeView.setOnClickListener(null);
    ivRateHomeView = null;
    ivRadarMapView.setOnClickListener(null);
    ivRadarMapView = null;
    tvRadarMapView.setOnClickListener(null);
    tvRadarMapView = null;
    tvRetryAutoStartManagerView.setOnClickListener(null);
    tvRetryAutoStartManagerView = null;
    llWeatherDetailCurrentView.setOnClickListener(null);
    llWeatherDetailCurrentView = null;
    llWeatherDetailView.setOnClickListener(null);
    llWeatherDetailView = null;
  }
}
