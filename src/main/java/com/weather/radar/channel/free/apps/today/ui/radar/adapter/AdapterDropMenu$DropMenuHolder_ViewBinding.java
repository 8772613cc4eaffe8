/*
 * Connects a drop-menu row holder to the views of its item layout and releases them again. The
 * constructor looks up the text, icon and container views by id and throws if one is missing or
 * has the wrong type. unbind nulls those fields and can run only once.
 */
package com.weather.radar.channel.free.apps.today.ui.radar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class AdapterDropMenu$DropMenuHolder_ViewBinding implements Unbinder {

    private AdapterDropMenu.DropMenuHolder target;

    public AdapterDropMenu$DropMenuHolder_ViewBinding(AdapterDropMenu.DropMenuHolder target, View view) {
        this.target = target;

        target.tvTypeMapRadar = Utils.findRequiredViewAsType(view, R.id.tv_type_map_radar, "field 'tvTypeMapRadar'", TextView.class);
        target.ivTypeMapRadar = Utils.findRequiredViewAsType(view, R.id.iv_type_map_radar, "field 'ivTypeMapRadar'", ImageView.class);
        target.viewGroupRadar = Utils.findRequiredViewAsType(view, R.id.view_type_radar_item, "field 'viewGroupRadar'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        AdapterDropMenu.DropMenuHolder target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTypeMapRadar = null;
        target.ivTypeMapRadar = null;
        target.viewGroupRadar = null;
    }
}
