/*
 * Looks up the drawer's widgets in an inflated root view, stores them in
 * NavigationDrawerFragment's fields, and attaches debounced click listeners that forward to the
 * fragment's handlers. The constructor must run after the layout exists, because each lookup is
 * required and fails if the id is absent or the view has another type. Every view that gets a
 * listener is also kept in a private field here, so unbind can detach it later. unbind reverses
 * all of this once and clears the fragment reference so it cannot run twice.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  /**
   * Views holding click listeners; several of these are kept only here, because the fragment has
   * no field for them.
   */
  private View lnlGetFullVersionView;
  private View ivAutoStartInfoView;
  private View lnlMoreView;
  private View lnlRateView;
  private View rllWeatherRadarView;
  private View llAutoStartManagerView;
  private View lnlHomeView;
  private View lnlLocationView;
  private View lnlWeatherWidgetsView;
  private View lnlUnitSettingsView;
  private View lnlLanguagesSettingsView;
  private View lnlReportProblemView;
  private View lnlMoreAppView;
  private View lnlShareView;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View
      source) {
    this.target = target;

    // Reused for each clicked view so it can be both cast into a fragment field and remembered
    // locally.
    View view;
    // The string names the field so a missing or wrongly typed view produces a readable error
    // instead of a null later on.
    target.tgLockScreen = Utils.findRequiredViewAsType(source, R.id.tg_lock_screen, "field 'tgLockScreen'", ToggleButton.class);
    target.tgDailyNotification = Utils.findRequiredViewAsType(source, R.id.tg_daily_notification, "field 'tgDailyNotification'", ToggleButton.class);
    target.tgNotifiOngoing = Utils.findRequiredViewAsType(source, R.id.tg_notifi_ongoing, "field 'tgNotifiOngoing'", ToggleButton.class);
    target.tgDailyWeatherNews = Utils.findRequiredViewAsType(source, R.id.tg_daily_weather_news, "field 'tgDailyWeatherNews'", ToggleButton.class);
    target.tgDarkBackground = Utils.findRequiredViewAsType(source, R.id.tg_dark_background, "field 'tgDarkBackground'", ToggleButton.class);
    target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
    target.tvMoreAddress = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMoreAddress'", TextView.class);
    // Looked up untyped first because the same view both fills a field and receives a listener.
    view = Utils.findRequiredView(source, R.id.lnl_get_full_version, "field 'lnlGetFullVersion' and method 'onClickNavigation'");
    target.lnlGetFullVersion = Utils.castView(view, R.id.lnl_get_full_version, "field 'lnlGetFullVersion'", LinearLayout.class);
    lnlGetFullVersionView = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a double tap does not open a
    // screen twice. The clicked view is passed on so one handler, onClickNavigation, can serve all
    // ten rows wired to it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_auto_start_info, "field 'ivAutoStartInfo' and method 'onClickAutoStartInfo'");
    // Stored as a plain View with no cast, since the fragment field needs no narrower type.
    target.ivAutoStartInfo = view;
    ivAutoStartInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAutoStartInfo();
      }
    });
    // Tapping this row calls onClickMoreAddress without the view, as it is the only row with that
    // handler.
    view = Utils.findRequiredView(source, R.id.lnl_more, "field 'lnlMore' and method 'onClickMoreAddress'");
    target.lnlMore = Utils.castView(view, R.id.lnl_more, "field 'lnlMore'", LinearLayout.class);
    lnlMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMoreAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_rate, "field 'lnlRate' and method 'onClickNavigation'");
    target.lnlRate = Utils.castView(view, R.id.lnl_rate, "field 'lnlRate'", LinearLayout.class);
    lnlRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    // Bound only as a field; the auto-start dialog is opened from the ll_auto_start_manager view
    // wired below, not from this one.
    target.rllAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rllAutoStartManager'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rll_weather_radar, "field 'rllWeatherRadar' and method 'onClickNavigation'");
    target.rllWeatherRadar = Utils.castView(view, R.id.rll_weather_radar, "field 'rllWeatherRadar'", RelativeLayout.class);
    rllWeatherRadarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    // Only a handler is bound here, so the fragment never sees this view and
    // llAutoStartManagerView is its sole reference.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "method 'showDialogAutoStartManager'");
    llAutoStartManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialogAutoStartManager();
      }
    });
    // onClickHome takes no argument, unlike the shared navigation handler, so it is wired to its
    // own listener.
    view = Utils.findRequiredView(source, R.id.lnl_home, "method 'onClickHome'");
    lnlHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHome();
      }
    });
    // The rows from here to the end carry no fragment field and all forward to onClickNavigation
    // with the clicked view.
    view = Utils.findRequiredView(source, R.id.lnl_location, "method 'onClickNavigation'");
    lnlLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_weather_widgets, "method 'onClickNavigation'");
    lnlWeatherWidgetsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_unit_settings, "method 'onClickNavigation'");
    lnlUnitSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_languages_settings, "method 'onClickNavigation'");
    lnlLanguagesSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_report_problem, "method 'onClickNavigation'");
    lnlReportProblemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_more_app, "method 'onClickNavigation'");
    lnlMoreAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lnl_share, "method 'onClickNavigation'");
    lnlShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavigation(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fields below can still be reset
    // through it.
    NavigationDrawerFragment target = this.target;
    // A second call finds target null and throws instead of silently touching cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields lets the old view hierarchy be released while the
    // fragment instance lives on.
    target.tgLockScreen = null;
    target.tgDailyNotification = null;
    target.tgNotifiOngoing = null;
    target.tgDailyWeatherNews = null;
    target.tgDarkBackground = null;
    target.rvAddress = null;
    target.tvMoreAddress = null;
    target.lnlGetFullVersion = null;
    target.tvVersion = null;
    target.ivMore = null;
    target.ivAutoStartInfo = null;
    target.lnlMore = null;
    target.lnlRate = null;
    target.rllAutoStartManager = null;
    target.rllWeatherRadar = null;

    // Each anonymous listener captures the fragment, so removing it drops that reference from the
    // view; the local field is then cleared too.
    lnlGetFullVersionView.setOnClickListener(null);
    lnlGetFullVersionView = null;
    ivAutoStartInfoView.setOnClickListener(null);
    ivAutoStartInfoView = null;
    lnlMoreView.setOnClickListener(null);
    lnlMoreView = null;
    lnlRateView.setOnClickListener(null);
    lnlRateView = null;
    rllWeatherRadarView.setOnClickListener(null);
    rllWeatherRadarView = null;
    llAutoStartManagerView.setOnClickListener(null);
    llAutoStartManagerView = null;
    lnlHomeView.setOnClickListener(null);
    lnlHomeView = null;
    lnlLocationView.setOnClickListener(null);
    lnlLocationView = null;
    lnlWeatherWidgetsView.setOnClickListener(null);
    lnlWeatherWidgetsView = null;
    lnlUnitSettingsView.setOnClickListener(null);
    lnlUnitSettingsView = null;
    lnlLanguagesSettingsView.setOnClickListener(null);
    lnlLanguagesSettingsView = null;
    lnlReportProblemView.setOnClickListener(null);
    lnlReportProblemView = null;
    lnlMoreAppView.setOnClickListener(null);
    lnlMoreAppView = null;
    lnlShareView.setOnClickListener(null);
    lnlShareView = null;
  }
}
