/*
 * Binds ChangeOpacityFragment's preview image and opacity seek bar, and routes clicks on the apply
 * button and outer container to onApply and fakeClick. The constructor resolves every view up
 * front, and each lookup fails if source lacks its id. Unbind clears the fields, detaches both
 * listeners and throws on a second call.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class ChangeOpacityFragment_ViewBinding implements Unbinder {
  private ChangeOpacityFragment target;

  private View viewApply;

  private View viewContainer;

  public ChangeOpacityFragment_ViewBinding(final ChangeOpacityFragment target, View source) {
    this.target = target;

    View view;
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", ImageView.class);
    target.seekBarOpacity = Utils.findRequiredViewAsType(source, R.id.seek_bar_opacity, "field 'seekBarOpacity'", AppCompatSeekBar.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onApply'");
    viewApply = view;
    // Debounced, so a burst of taps on apply is not turned into several saves, refreshes and
    // toasts in one go.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    viewContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeOpacityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackgroundPreview = null;
    target.seekBarOpacity = null;

    // Detaching the listeners drops the views' references to target.
    viewApply.setOnClickListener(null);
    viewApply = null;
    viewContainer.setOnClickListener(null);
    viewContainer = null;
  }
}
