package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import android.view.View;

public interface OnLockActionListener {
    /**
     * fromPage is true from the page's share, rate, settings and camera, false from the settings
     * dialog's Done.
     */
    void onLockClick(View view, boolean fromPage);
}
