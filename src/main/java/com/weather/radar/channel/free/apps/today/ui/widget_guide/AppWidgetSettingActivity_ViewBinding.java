/*
 * Connects AppWidgetSettingActivity to its layout. The constructor finds each annotated view in
 * source and stores it in the activity's fields. It also routes the five switches' checked-change
 * events and the opacity row's clicks to the activity's handler methods. The six views that get
 * listeners are kept in private fields, so unbind can detach those listeners after it nulls every
 * activity field. A binding can be unbound once, and a second unbind throws.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  private AppWidgetSettingActivity target;

  /**
   * Views that carry a listener are held here rather than read back from target, because unbind
   * nulls target's fields before detaching listeners. The opacity row also has no field on target
   * at all.
   */
  private View switchShowSettingOnWidgetView;

  private View switchOpenCalendarView;

  private View switchOpenAlarmView;

  private View switchShowCurrentLocationView;

  private View switchShowDateTimeView;

  private View changeOpacityView;

  /**
   * target is final so the anonymous listeners can call its handlers, and they keep calling it
   * until unbind detaches them.
   */
  public AppWidgetSettingActivity_ViewBinding(final AppWidgetSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView is followed by castView because the untyped view is also needed for the
    // listener and the saved field. The text names both the field and the method for the error
    // message.
    view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    switchShowSettingOnWidgetView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeShowSetting(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    switchOpenCalendarView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeOpenCalendar(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    switchOpenAlarmView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeOpenAlarm(button, isChecked);
      }
    });
    // Views without handlers only need a typed lookup into the activity's field.
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_show_current_location, "field 'switchShowCurrentLocation' and method 'onCheckedChangeShowCurrentLocationName'");
    target.switchShowCurrentLocation = Utils.castView(view, R.id.switch_show_current_location, "field 'switchShowCurrentLocation'", SwitchCompat.class);
    switchShowCurrentLocationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeShowCurrentLocationName(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_show_date_time, "field 'switchShowDateTime' and method 'onCheckedChangeShowDateTime'");
    target.switchShowDateTime = Utils.castView(view, R.id.switch_show_date_time, "field 'switchShowDateTime'", SwitchCompat.class);
    switchShowDateTimeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeShowDateTime(button, isChecked);
      }
    });
    target.tvShowCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tv_show_current_location, "field 'tvShowCurrentLocation'", TextView.class);
    // rl_change_opacity has only a click handler, so the view is kept here but never stored on
    // target.
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    changeOpacityView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable step has run on the
    // main thread, so a quick double tap normally calls onChangeOpacity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    // this.target is nulled right after the check, so a second unbind throws here and no listener
    // is removed twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;
    target.switchShowCurrentLocation = null;
    target.switchShowDateTime = null;
    target.tvShowCurrentLocation = null;

    ((CompoundButton) switchShowSettingOnWidgetView).setOnCheckedChangeListener(null);
    switchShowSettingOnWidgetView = null;
    ((CompoundButton) switchOpenCalendarView).setOnCheckedChangeListener(null);
    switchOpenCalendarView = null;
    ((CompoundButton) switchOpenAlarmView).setOnCheckedChangeListener(null);
    switchOpenAlarmView = null;
    ((CompoundButton) switchShowCurrentLocationView).setOnCheckedChangeListener(null);
    switchShowCurrentLocationView = null;
    ((CompoundButton) switchShowDateTimeView).setOnCheckedChangeListener(null);
    switchShowDateTimeView = null;
    // The click listener is removed from the opacity row, and then its reference is dropped.
    changeOpacityView.setOnClickListener(null);
    changeOpacityView = null;
  }
}
