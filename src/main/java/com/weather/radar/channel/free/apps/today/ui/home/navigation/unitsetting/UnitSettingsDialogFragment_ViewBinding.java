/*
 * Wires UnitSettingsDialogFragment to its dialog layout by filling seven view fields by id and
 * attaching click listeners to five views that call the fragment's handlers. Each clickable view
 * is kept in its own field so that unbind can remove its listener. unbind then drops every
 * reference and may be called only once.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation.unitsetting;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class UnitSettingsDialogFragment_ViewBinding implements Unbinder {
  private UnitSettingsDialogFragment target;

  private View viewDateFormat;

  private View viewPrecipitation;

  private View viewPressure;

  private View viewWindSpeed;

  private View viewDone;

  public UnitSettingsDialogFragment_ViewBinding(final UnitSettingsDialogFragment target,
      View source) {
    this.target = target;

    // view is reused for each clickable lookup in turn, and each result is copied into its own
    // field right away because the next lookup overwrites it.
    View view;
    target.tgTemperature = Utils.findRequiredViewAsType(source, R.id.tg_temperature, "field 'tgTemperature'", ToggleButton.class);
    target.tgTimeFormat = Utils.findRequiredViewAsType(source, R.id.tg_time_format, "field 'tgTimeFormat'", ToggleButton.class);
    target.tvDateFormat = Utils.findRequiredViewAsType(source, R.id.tv_date_format, "field 'tvDateFormat'", TextView.class);
    target.tvPressureFormat = Utils.findRequiredViewAsType(source, R.id.tv_pressure_format, "field 'tvPressureFormat'", TextView.class);
    target.tvPrecipitationFormat = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_format, "field 'tvPrecipitationFormat'", TextView.class);
    // The tv_distance_format id feeds the tvWindSpeedFormat field, and rl_distance_format below
    // triggers onClickWindSpeed, so the distance ids belong to the wind speed row.
    target.tvWindSpeedFormat = Utils.findRequiredViewAsType(source, R.id.tv_distance_format, "field 'tvWindSpeedFormat'", TextView.class);
    target.tvPrecipitation = Utils.findRequiredViewAsType(source, R.id.tv_precipitation, "field 'tvPrecipitation'", TextView.class);
    // findRequiredView throws when the id is missing, and the message names the handler method.
    view = Utils.findRequiredView(source, R.id.rl_date_format, "method 'onClickDateFormat'");
    viewDateFormat = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDateFormat();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_distance_format, "method 'onClickWindSpeed'");
    viewWindSpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWindSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pressure_format, "method 'onClickPressure'");
    viewPressure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPressure();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_precipitation_format, "method 'onClickPrecipitation'");
    viewPrecipitation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrecipitation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClickDone'");
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    UnitSettingsDialogFragment target = this.target;
    // The check runs before anything is cleared, so a second call fails without touching the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tgTemperature = null;
    target.tgTimeFormat = null;
    target.tvDateFormat = null;
    target.tvPressureFormat = null;
    target.tvPrecipitationFormat = null;
    target.tvWindSpeedFormat = null;
    target.tvPrecipitation = null;

    // Listeners are removed from the views themselves, because each anonymous listener holds the
    // fragment and the views may outlive this binding.
    viewDateFormat.setOnClickListener(null);
    viewDateFormat = null;
    viewWindSpeed.setOnClickListener(null);
    viewWindSpeed = null;
    viewPressure.setOnClickListener(null);
    viewPressure = null;
    viewPrecipitation.setOnClickListener(null);
    viewPrecipitation = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}
