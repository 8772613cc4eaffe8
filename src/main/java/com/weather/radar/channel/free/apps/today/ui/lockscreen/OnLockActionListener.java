package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import android.view.View;

public interface OnLockActionListener {
    /**
     * isShowSearch is true from share, rate, settings and camera, false from Done.
     */
    void onLockClick(View view, boolean isShowSearch);
}
