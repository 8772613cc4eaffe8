/*
 * Supplies one PagerWidgetGuideItem per step, in list order, building each page fragment on demand
 * from steps.get(position). The page count is the list size, and the adapter reads the caller's
 * list directly.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {
  private List<WidgetGuideStep> steps;

  WidgetGuidePagerAdapter(FragmentManager fragmentManager,
      List<WidgetGuideStep> steps) {
    super(fragmentManager);
    this.steps = steps;
  }

  @Override
  public Fragment getItem(int position) {
    return PagerWidgetGuideItem.newInstance(steps.get(position));
  }

  @Override
  public int getCount() {
    return steps.size();
  }
}
