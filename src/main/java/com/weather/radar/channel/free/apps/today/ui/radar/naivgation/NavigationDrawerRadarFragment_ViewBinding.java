/*
 * Binds the radar drawer's extra views on top of the base drawer binding and releases them again
 * in unbind. The constructor lets the base class bind its views first, then finds the radar row
 * and sends home-row clicks through a debouncing listener to onClickHome. unbind clears this
 * class's fields and listener before calling the base unbind.
 */
package com.weather.radar.channel.free.apps.today.ui.radar.naivgation;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.NavigationDrawerFragment_ViewBinding;

public class NavigationDrawerRadarFragment_ViewBinding extends NavigationDrawerFragment_ViewBinding {

    private NavigationDrawerRadarFragment target;

    private View viewHome;

    public NavigationDrawerRadarFragment_ViewBinding(final NavigationDrawerRadarFragment target, View source) {
        super(target, source);

        this.target = target;

        target.lnlWeatherRadar = Utils.findRequiredViewAsType(source, R.id.lnl_weatherRadar, "field 'lnlWeatherRadar'", LinearLayout.class);

        View view = Utils.findRequiredView(source, R.id.lnl_home, "method 'onClickHome'");
        viewHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickHome();
            }
        });
    }

    @Override
    public void unbind() {
        NavigationDrawerRadarFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lnlWeatherRadar = null;

        // Removing the click listener stops the home row from reaching the fragment after
        // unbinding.
        viewHome.setOnClickListener(null);
        viewHome = null;

        super.unbind();
    }
}
