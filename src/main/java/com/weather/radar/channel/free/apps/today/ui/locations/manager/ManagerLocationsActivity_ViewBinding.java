/*
 * Looks up the activity's views from the inflated layout, assigns them to its fields and wires
 * three clicks to its handler methods. Each clicked view is kept so unbind can detach its
 * listener. unbind clears both the fields and the listeners and may run only once per binding.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.manager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class ManagerLocationsActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as cleared.
     */
    private ManagerLocationsActivity target;

    /**
     * These views are kept only so unbind can remove their listeners.
     */
    private View addLocationView;
    private View deleteLocationView;
    private View selectLocationView;

    public ManagerLocationsActivity_ViewBinding(final ManagerLocationsActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw with the given description if the id is missing or the
        // view has the wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_edit, "field 'toolbar'", Toolbar.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_edit, "field 'llBannerBottom'", LinearLayout.class);
        target.tgCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tg_current_location, "field 'tgCurrentLocation'", ToggleButton.class);
        // This view is both a field and a click target, so it is found once, cast, and then given
        // the listener.
        view = Utils.findRequiredView(source, R.id.iv_select_location, "field 'ivSelectLocation' and method 'onClickSelectImage'");
        target.ivSelectLocation = Utils.castView(view, R.id.iv_select_location, "field 'ivSelectLocation'", ImageView.class);
        selectLocationView = view;
        // DebouncingOnClickListener suppresses quick repeated clicks, so a double tap does not run
        // the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSelectImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_delete_location, "field 'ivDeleteLocation' and method 'onClickDeleteImage'");
        target.ivDeleteLocation = Utils.castView(view, R.id.iv_delete_location, "field 'ivDeleteLocation'", ImageView.class);
        deleteLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDeleteImage();
            }
        });
        target.rvMyLocation = Utils.findRequiredViewAsType(source, R.id.rv_my_location, "field 'rvMyLocation'", RecyclerView.class);
        // This view has no field; only its click is bound.
        view = Utils.findRequiredView(source, R.id.ll_add_location, "method 'onClickAddLocation'");
        addLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAddLocation();
            }
        });
    }

    @Override
    public void unbind() {
        ManagerLocationsActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the check above catches any repeated call.
        this.target = null;

        target.toolbar = null;
        target.llBannerBottom = null;
        target.tgCurrentLocation = null;
        target.ivSelectLocation = null;
        target.ivDeleteLocation = null;
        target.rvMyLocation = null;

        // Removing the listeners stops these views from holding the activity through the anonymous
        // listener classes.
        selectLocationView.setOnClickListener(null);
        selectLocationView = null;
        deleteLocationView.setOnClickListener(null);
        deleteLocationView = null;
        addLocationView.setOnClickListener(null);
        addLocationView = null;
    }
}
