package com.weather.radar.channel.free.apps.today.ui.radar;

import com.weather.radar.channel.free.apps.today.models.radar.RadarType;

/**
 * Told by RadarDropMenuView when the user has picked a radar type and it has been stored.
 */
public interface RadarTypeListener {

    void onRadarTypeSelected(RadarType radarType);
}
