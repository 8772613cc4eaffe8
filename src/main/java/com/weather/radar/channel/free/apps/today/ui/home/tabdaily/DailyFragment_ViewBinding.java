/*
 * Looks up the rv_day view in the fragment's layout, casts it to RecyclerView and stores it in
 * rvDaily. unbind clears that field and works only once; a second call throws
 * IllegalStateException.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabdaily;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class DailyFragment_ViewBinding implements Unbinder {
    private DailyFragment target;

    public DailyFragment_ViewBinding(DailyFragment target, View source) {
        this.target = target;

        target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rv_day, "field 'rvDaily'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DailyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvDaily = null;
    }
}
