/*
 * Builds a fixed list of eleven radar layer choices, one per RadarLayer constant in declaration
 * order. Each entry pairs a localized label, the constant's name as its key, and inactive and
 * active icon ids. RadarTypeProvider returns this list only when useOverlayTypes is false.
 */
package com.weather.radar.channel.free.apps.today.layers;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class DefaultRadarTypes {
    /**
     * Only the constant names are used, through toString, so PRECIPITATION_RATE becomes the key
     * "PRECIPITATION_RATE". Renaming a constant changes the key passed to RadarType.
     */
    enum RadarLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }

    public static List<RadarType> getDefaultRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        radarTypes.add(new RadarType(context.getString(R.string.lbl_temperature), RadarLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_fell_live), RadarLayer.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        // RADAR and PRECIPITATION_RATE share the same rain icons, so only their labels tell them
        // apart in the list.
        radarTypes.add(new RadarType(context.getString(R.string.lbl_radar), RadarLayer.RADAR.toString(), R.drawable.ic_type_rain, R.drawable.ic_rain_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_forecast), RadarLayer.PRECIPITATION_RATE.toString(), R.drawable.ic_type_rain, R.drawable.ic_rain_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind_speed), RadarLayer.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind_gust), RadarLayer.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_dew_point), RadarLayer.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_index_uv), RadarLayer.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_msl_pressure), RadarLayer.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // replaceAll takes a regex, and "\\:" matches a literal colon, so every colon is removed
        // from the ozone label.
        radarTypes.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:",""), RadarLayer.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_emoji), RadarLayer.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return radarTypes;
    }

}
