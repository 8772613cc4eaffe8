/*
 * Chooses which list of radar choices the app shows. It returns the web-map overlay list while the
 * static flag useOverlayTypes is true, its initial value, and otherwise the fixed layer list.
 */
package com.weather.radar.channel.free.apps.today.layers;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.models.radar.RadarType;

import java.util.List;

public class RadarTypeProvider {
    public static boolean useOverlayTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useOverlayTypes) {
            return WebMapOverlays.getOverlayTypes(context);
        } else {
            return DefaultRadarTypes.getDefaultRadarTypes(context);
        }
    }
}
