/*
 * Holds the WeatherHourlyAdapter.ViewHolder and gives it its views: the constructor looks up an
 * AutofitTextView for the hour, the weather icon, and the rain probability text and icon. unbind
 * clears those four fields and releases the holder. It can be called only once.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

import me.grantland.widget.AutofitTextView;

/**
 * The constructor throws if any of the four ids is missing or has a different view type than its
 * field.
 */
public class WeatherHourlyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherHourlyAdapter.ViewHolder target;

  public WeatherHourlyAdapter$ViewHolder_ViewBinding(WeatherHourlyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The hour field is typed AutofitTextView, so the layout must use that class for this id.
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHourItem, "field 'tvHour'", AutofitTextView.class);
    target.ivIconHourly = Utils.findRequiredViewAsType(source, R.id.ivIconHourly, "field 'ivIconHourly'", ImageView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_hourly_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.ivRainProbability = Utils.findRequiredViewAsType(source, R.id.iv_hourly_rain_probability, "field 'ivRainProbability'", ImageView.class);
  }

  @Override
  public void unbind() {
    WeatherHourlyAdapter.ViewHolder target = this.target;
    // A second call finds the target already cleared and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHour = null;
    target.ivIconHourly = null;
    target.tvRainProbability = null;
    target.ivRainProbability = null;
  }
}
