/*
 * Binds the address TextView of an AddressSearchAdapter row holder by id from the row view, and
 * clears that field again on unbind so the holder stops pointing at the view.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class AddressSearchAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private AddressSearchAdapter.MyViewHolder target;

  public AddressSearchAdapter$MyViewHolder_ViewBinding(AddressSearchAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    AddressSearchAdapter.MyViewHolder target = this.target;
    // Unbind works once per binding: the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddress = null;
  }
}
