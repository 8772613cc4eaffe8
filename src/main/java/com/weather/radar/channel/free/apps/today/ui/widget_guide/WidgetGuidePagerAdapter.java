package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.s;

import java.util.List;

/**
 * Builds a new PagerWidgetGuideItem for each step; the list is shared with its creator, not
 * copied.
 */
public class WidgetGuidePagerAdapter extends s {
  private List<WidgetGuideStep> steps;

  WidgetGuidePagerAdapter(FragmentManager fragmentManager,
      List<WidgetGuideStep> steps) {
    super(fragmentManager);
    this.steps = steps;
  }

  @Override
  public Fragment a(int position) {
    // Throws for a position outside the step list.
    return PagerWidgetGuideItem.newInstance(steps.get(position));
  }

  @Override
  public int b() {
    return steps.size();
  }
}
