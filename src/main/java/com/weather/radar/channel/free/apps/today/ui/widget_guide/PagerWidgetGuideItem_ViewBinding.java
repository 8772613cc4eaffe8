/*
 * Assigns PagerWidgetGuideItem's step image and description text from views under a source view.
 * Unbind nulls both fields and throws IllegalStateException if the binding was already cleared.
 * Lookups fail at once when the layout lacks either id or holds the wrong view type.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder {
  private PagerWidgetGuideItem target;

  public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View source) {
    this.target = target;

    target.ivStepOfGuide = Utils.findRequiredViewAsType(source, R.id.iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
    target.tvStepDescription = Utils.findRequiredViewAsType(source, R.id.tv_step_description, "field 'tvStepDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    PagerWidgetGuideItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStepOfGuide = null;
    target.tvStepDescription = null;
  }
}
