/*
 * Callbacks that report a chosen address with a drawer flag, and the start and end of loading.
 */
package com.weather.radar.channel.free.apps.today.ui.home.main;

import com.maryuvarova.weathersdk.models.Address;

public interface AddressListener {

    void onAddressSelected(Address address, boolean openDrawer);

    void onLoadingStarted();

    void onLoadingFinished();
}
