/*
 * Finds the RecyclerView with id rvHour in the source view, failing if it is missing or of another
 * type, and stores it in the fragment; unbind() clears that field and works only once.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabhourly;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class HourlyFragment_ViewBinding implements Unbinder {
    private HourlyFragment target;

    public HourlyFragment_ViewBinding(HourlyFragment target, View source) {
        this.target = target;

        target.rvHour = Utils.findRequiredViewAsType(source, R.id.rvHour, "field 'rvHour'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HourlyFragment target = this.target;
        // A second unbind() finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvHour = null;
    }
}
