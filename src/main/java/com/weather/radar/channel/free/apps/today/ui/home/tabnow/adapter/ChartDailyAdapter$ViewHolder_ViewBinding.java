/*
 * Holds the ChartDailyAdapter.ViewHolder whose three view fields it fills from the item view in
 * the constructor and clears in unbind. Construction looks up each required id and casts it, and
 * unbind can run only once per binding.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

/**
 * Fails on the first missing id or wrong view type, and names the field in the error.
 */
public class ChartDailyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChartDailyAdapter.ViewHolder target;

  public ChartDailyAdapter$ViewHolder_ViewBinding(ChartDailyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTempMax = Utils.findRequiredViewAsType(source, R.id.tv_temp_max, "field 'tvTempMax'", TextView.class);
    target.tvTempMin = Utils.findRequiredViewAsType(source, R.id.tv_temp_min, "field 'tvTempMin'", TextView.class);
    target.ivChart = Utils.findRequiredViewAsType(source, R.id.iv_chart_item_daily, "field 'ivChart'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChartDailyAdapter.ViewHolder target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the holder reference first lets the guard above catch any later call.
    this.target = null;

    target.tvTempMax = null;
    target.tvTempMin = null;
    target.ivChart = null;
  }
}
