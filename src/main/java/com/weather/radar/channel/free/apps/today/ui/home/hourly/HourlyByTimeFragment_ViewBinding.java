/*
 * Connects the fragment's five view fields to an inflated layout and clears them again. The
 * constructor looks up each id in source and casts it to the field's type, and unbind sets every
 * field back to null. Each lookup uses findRequiredViewAsType, so a missing id or a wrong view
 * type fails in the constructor, with the quoted field name in the error. unbind works once; a
 * second call throws IllegalStateException because target is already null.
 */
package com.weather.radar.channel.free.apps.today.ui.home.hourly;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HourlyByTimeFragment_ViewBinding implements Unbinder {
  private HourlyByTimeFragment target;

  public HourlyByTimeFragment_ViewBinding(HourlyByTimeFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_hourly, "field 'toolbar'", Toolbar.class);
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_hourly_time, "field 'tvTime'", TextView.class);
    target.materialProgressBar = Utils.findRequiredViewAsType(source, R.id.material_progress_bar, "field 'materialProgressBar'", MaterialProgressBar.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    HourlyByTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what lets a repeated unbind be detected by the check
    // above.
    this.target = null;

    target.toolbar = null;
    target.tvAddressName = null;
    target.tvTime = null;
    target.materialProgressBar = null;
    target.ivDarkBackground = null;
  }
}
