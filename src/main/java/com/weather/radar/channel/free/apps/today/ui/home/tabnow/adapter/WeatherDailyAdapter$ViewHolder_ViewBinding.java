/*
 * Holds the WeatherDailyAdapter.ViewHolder and links it to the item view: the constructor looks up
 * the day label, summary icon, rain percentage label and precipitation icon by id. unbind clears
 * those four fields and may be called only once.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

/**
 * A missing id or a view of the wrong type fails in the constructor, and the error names the
 * field.
 */
public class WeatherDailyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherDailyAdapter.ViewHolder target;

  public WeatherDailyAdapter$ViewHolder_ViewBinding(WeatherDailyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day_of_week, "field 'tvDay'", TextView.class);
    target.ivSummary = Utils.findRequiredViewAsType(source, R.id.iv_summary, "field 'ivSummary'", ImageView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_hourly_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.ivRainProbability = Utils.findRequiredViewAsType(source, R.id.iv_hourly_rain_probability, "field 'ivRainProbability'", ImageView.class);
  }

  @Override
  public void unbind() {
    WeatherDailyAdapter.ViewHolder target = this.target;
    // After the first unbind the target is null, so every later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the views.
    target.tvDay = null;
    target.ivSummary = null;
    target.tvRainProbability = null;
    target.ivRainProbability = null;
  }
}
