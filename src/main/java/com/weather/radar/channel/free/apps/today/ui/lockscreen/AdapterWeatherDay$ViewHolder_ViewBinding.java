/*
 * Fills the day row holder's four view fields, the day label, the minimum and maximum temperatures
 * and the icon, by looking up their ids in the row view; unbind nulls all four and clears its
 * target, so it may run only once.
 */
package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class AdapterWeatherDay$ViewHolder_ViewBinding implements Unbinder {
  private AdapterWeatherDay.ViewHolder target;

  public AdapterWeatherDay$ViewHolder_ViewBinding(AdapterWeatherDay.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails here if an id is missing from the layout or names a view of
    // another class, and its message names the field.
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDayItem, "field 'tvDay'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIconDay, "field 'ivIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    AdapterWeatherDay.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDay = null;
    target.tvMinTemperature = null;
    target.tvMaxTemperature = null;
    target.ivIcon = null;
  }
}
