/*
 * Events the lock-screen pager raises: list touches, unlock-bar touches and unlock requests.
 */
package com.weather.radar.channel.free.apps.today.ui.lockscreen;

public interface LockScreenCallback {
    void onUserTouch();
    void onUnlockBarTouched();
    void onUnlock();
}
