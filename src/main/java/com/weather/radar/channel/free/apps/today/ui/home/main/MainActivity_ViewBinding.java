/*
 * Binds MainActivity's view fields to views found by id in a source view, and attaches debounced
 * click handlers that forward to the activity's title and location methods. unbind undoes the
 * binding. Each required lookup fails with an exception if the id is missing or the view has the
 * wrong type, and the quoted string names the field in that message. The constructor must run
 * before unbind. unbind clears the activity reference first, so a second call throws instead of
 * running again.
 */
package com.weather.radar.channel.free.apps.today.ui.home.main;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.customviews.NonSwipeViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the bindings as cleared.
   */
  private MainActivity activity;

  /**
   * Kept only so unbind can remove the click listener set on the title view.
   */
  private View titleView;

  private View locationView;

  public MainActivity_ViewBinding(final MainActivity activity, View source) {
    this.activity = activity;

    activity.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // One lookup serves both the field and the click handler, which is why the description string
    // names both.
    view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onClickTitle'");
    activity.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    titleView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one, then
    // forwards to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickTitle();
      }
    });
    activity.rllSplash = Utils.findRequiredViewAsType(source, R.id.rl_splash, "field 'rllSplash'", RelativeLayout.class);
    activity.ivBackGroundHome = Utils.findRequiredViewAsType(source, R.id.ivHome, "field 'ivBackGroundHome'", ImageView.class);
    activity.rlBannerBottom = Utils.findRequiredViewAsType(source, R.id.rl_banner_bottom, "field 'rlBannerBottom'", RelativeLayout.class);
    activity.flProgress = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'flProgress'", FrameLayout.class);
    activity.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", NonSwipeViewPager.class);
    activity.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.smartTabLayout, "field 'smartTabLayout'", SmartTabLayout.class);
    activity.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivLocation, "field 'ivLocation' and method 'onClickLocation'");
    activity.ivLocation = Utils.castView(view, R.id.ivLocation, "field 'ivLocation'", ImageView.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickLocation();
      }
    });
    activity.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity activity = this.activity;
    // The reference is read into a local and the field is nulled before any view is touched, so a
    // repeated unbind fails at this check.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.drawerLayout = null;
    activity.toolbar = null;
    activity.tvTitle = null;
    activity.rllSplash = null;
    activity.ivBackGroundHome = null;
    activity.rlBannerBottom = null;
    activity.flProgress = null;
    activity.viewPager = null;
    activity.smartTabLayout = null;
    activity.tvNoData = null;
    activity.ivLocation = null;
    activity.tabLayout = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    titleView.setOnClickListener(null);
    titleView = null;
    locationView.setOnClickListener(null);
    locationView = null;
  }
}
