/*
 * Receives the radar type that a user taps in the drop menu.
 */
package com.weather.radar.channel.free.apps.today.ui.radar.menu;

import com.weather.radar.channel.free.apps.today.models.radar.RadarType;

public interface RadarTypeSelectListener {

    void onRadarTypeSelected(RadarType radarType);
}
