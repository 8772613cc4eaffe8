/*
 * Wires the search screen's views by id, plus two click handlers: the recent-address label and the
 * close icon, each through a `DebouncingOnClickListener`. `unbind` undoes the wiring. A missing
 * view or wrong type throws while the constructor runs, and a second `unbind` throws because
 * `target` is already null.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  private SearchLocationActivity target;

  /**
   * Kept only so `unbind` can remove the label's click listener.
   */
  private View recentAddressView;

  /**
   * The close icon has no field on the activity, so this reference is the only handle `unbind` has
   * to it.
   */
  private View cancelView;

  public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
    this.target = target;

    View view;
    target.rlBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'rlBannerBottom'", LinearLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search_location, "field 'etSearch'", EditText.class);
    // Looked up as a plain `View` because it serves both as a typed field (cast next) and as a
    // click target. The description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.tv_recent_address_searched, "field 'tvRecentAddressSearched' and method 'onClickLoadAddressOnServer'");
    target.tvRecentAddressSearched = Utils.castView(view, R.id.tv_recent_address_searched, "field 'tvRecentAddressSearched'", TextView.class);
    recentAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLoadAddressOnServer();
      }
    });
    target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.lnl_search_container, "field 'rootContainer'", LinearLayout.class);
    // No field is assigned here; the close icon is used only for its click.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClickCancelSearch'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancelSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SearchLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlBannerBottom = null;
    target.etSearch = null;
    target.tvRecentAddressSearched = null;
    target.rvAddress = null;
    target.progressBar = null;
    target.rootContainer = null;

    // Dropping the listeners stops the two views from holding listeners that call back into the
    // released activity.
    recentAddressView.setOnClickListener(null);
    recentAddressView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
