/*
 * Binds the three views of one location row to its holder by id, failing at once if a view is
 * missing or has the wrong type, and `unbind` clears them again. `unbind` may run only once: the
 * second call finds `target` already null and throws.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.manager.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class ManagerLocationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ManagerLocationAdapter.ViewHolder target;

  public ManagerLocationAdapter$ViewHolder_ViewBinding(ManagerLocationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.llMyLocation = Utils.findRequiredViewAsType(source, R.id.ll_my_location, "field 'llMyLocation'", LinearLayout.class);
    target.tvInfoLocation = Utils.findRequiredViewAsType(source, R.id.tvInfoLocation, "field 'tvInfoLocation'", TextView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    ManagerLocationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // `target` is nulled before the holder's fields so that any later `unbind` call hits the check
    // above.
    this.target = null;

    target.llMyLocation = null;
    target.tvInfoLocation = null;
    target.ivDelete = null;
  }
}
