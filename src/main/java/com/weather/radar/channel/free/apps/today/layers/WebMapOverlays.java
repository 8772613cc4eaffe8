/*
 * Maps overlay names, the OverlayType constant names such as "RAIN", to the keys, unit labels, URL
 * query parameters and localized labels used by an embedded web map, and drives that map from
 * Java. buildMapUrl composes a page address from overlayKey and buildUnitQuery. setMapView,
 * applyLayer and applyMetric instead send JavaScript calls into an already loaded WebView:
 * setMapView calls applyLayer, which calls applyMetric. Units are read from the AppPreferences
 * singleton at call time, so a changed preference takes effect on the next call.
 */
package com.weather.radar.channel.free.apps.today.layers;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.Precipitation;
import com.weather.radar.channel.free.apps.today.models.Pressure;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;
import com.weather.radar.channel.free.apps.today.models.radar.RadarType;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class WebMapOverlays {
    public static boolean enabled = true;
    /**
     * Stored as the enum's name "WIND", the same form every method here expects; overlayKey turns
     * it into "wind".
     */
    public static String defaultOverlay = OverlayType.WIND.toString();

    public enum OverlayType {
        WIND, RAIN, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS
    }

    /**
     * Turns an overlay name into the key the web map uses in the URL and in W.store and W.overlays
     * calls. WIND is matched case-sensitively while the others ignore case, so "wind" falls
     * through to the default. Any other non-null unmatched name yields "temp", and null yields "".
     */
    public static String overlayKey(String type) {
        if(type == null){
            return "";
        }
        if (type.equals(OverlayType.WIND.toString())) {
            return "wind";
        } else if (type.equalsIgnoreCase(OverlayType.RAIN.toString())) {
            return "rain";
        } else if (type.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return "temp";
        } else if (type.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return "clouds";
        } else if (type.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return "rh";
        } else if (type.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return "pressure";
        } else if (type.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return "waves";
        } else if (type.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return "currents";
        } else {
            return "temp";
        }
    }

    /**
     * Returns the unit text for an overlay, read from the current preferences; an empty result
     * makes applyMetric send nothing. HUMIDITY, CURRENTS and unmatched names give "", and
     * TEMPERATURE switches only between °F and °C.
     */
    public static String unitLabel(String overlay) {
        if (overlay == null) {
            return "";
        }
        // Read once up front with a km/h default, because the wind, cloud and wave branches all
        // test this value.
        String wsUnit = AppPreferences.getInstance().getWindSpeedUnitOrDefault(WindSpeed.Kmh.toString());
        if (overlay.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                return "°F";
            }
            return "°C";
        } else if (overlay.equalsIgnoreCase(OverlayType.WIND.toString())) {
            if (wsUnit.equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (wsUnit.equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (overlay.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            // Only a stored value matching none of the three gives "hPa".
            if (AppPreferences.getInstance().getPressureUnit().equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (AppPreferences.getInstance().getPressureUnit().equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (AppPreferences.getInstance().getPressureUnit().equalsIgnoreCase(Pressure.mBar.toString())) {
                return "mBar";
            } else {
                return "hPa";
            }
        } else if (overlay.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            // Clouds follow the wind-speed preference rather than a cloud setting: mph gives "in",
            // and any other unit gives "mm".
            if (wsUnit.equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            }
            return "mm";
        } else if (overlay.equalsIgnoreCase(OverlayType.RAIN.toString())) {
            // Rain alone uses the precipitation preference; any value other than inches gives
            // "mm".
            if (AppPreferences.getInstance().getPrecipitationUnit().equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            }
            return "mm";
        } else if (overlay.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            // Waves likewise follow the wind-speed preference: mph gives feet, and any other unit
            // gives metres.
            if (wsUnit.equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            }
            return "m";
        } else {
            return "";
        }

    }

    /**
     * Builds the unit part of the map URL as a fragment starting with "&". At most one block below
     * appends, since overlay matches only one name and WIND and CURRENTS share a block. For
     * example, TEMPERATURE with Fahrenheit set gives "&metric=F", and PRESSURE with mmHg gives
     * "&metricPressure=mmHg". HUMIDITY or an unmatched name leaves just "&", while a null context
     * or overlay gives "".
     */
    public static String buildUnitQuery(Context context, String overlay) {
        if (context == null || overlay == null) {
            return "";
        }
        StringBuilder query = new StringBuilder("&");
        if (overlay.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            query.append("metric=");
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                query.append("F");
            } else {
                query.append("C");
            }
        }
        // CURRENTS takes a wind unit here although unitLabel gives it none, so it gets a URL
        // parameter but no setMetric call.
        if (overlay.equalsIgnoreCase(OverlayType.WIND.toString()) || overlay.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            query.append("metricWind=");
            if (AppPreferences.getInstance().getWindSpeedUnit().equalsIgnoreCase(WindSpeed.Mph.toString())) {
                query.append("mph");
            } else if (AppPreferences.getInstance().getWindSpeedUnit().equalsIgnoreCase(WindSpeed.Ms.toString())) {
                query.append("ms");
            } else {
                query.append("kmh");
            }
        }
        if (overlay.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            query.append("metricPressure=");
            // These choices mirror unitLabel's pressure branch, so the URL parameter and a later
            // setMetric call name the same unit.
            if (AppPreferences.getInstance().getPressureUnit().equalsIgnoreCase(Pressure.inHg.toString())) {
                query.append("inHg");
            } else if (AppPreferences.getInstance().getPressureUnit().equalsIgnoreCase(Pressure.mmHg.toString())) {
                query.append("mmHg");
            } else if (AppPreferences.getInstance().getPressureUnit().equalsIgnoreCase(Pressure.mBar.toString())) {
                query.append("mBar");
            } else {
                query.append("hPa");
            }
        }
        if (overlay.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            query.append("metricClouds=");
            if (AppPreferences.getInstance().getWindSpeedUnit().equalsIgnoreCase(WindSpeed.Mph.toString())) {
                query.append("in");
            } else {
                query.append("mm");
            }
        }

        if (overlay.equalsIgnoreCase(OverlayType.RAIN.toString())) {
            query.append("metricRain=");
            if (AppPreferences.getInstance().getPrecipitationUnit().equalsIgnoreCase(Precipitation.in.toString())) {
                query.append("in");
            } else {
                query.append("mm");
            }
        }

        if (overlay.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            query.append("metricWaves=");
            if (AppPreferences.getInstance().getWindSpeedUnit().equalsIgnoreCase(WindSpeed.Mph.toString())) {
                query.append("ft");
            } else {
                query.append("m");
            }
        }
        return query.toString().trim();
    }

    /**
     * Builds the eight overlay choices in OverlayType order, each with a localized label, the enum
     * name as its key, and inactive and active icon ids. The labels use the same string resources
     * and the same colon stripping as getOverlayLabel, so a label looked up later matches its list
     * entry.
     */
    static List<RadarType> getOverlayTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        // "\\:" is a regex for a literal colon, so any colon in the wind label is removed.
        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind).replaceAll("\\:",""), OverlayType.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_rain_snow), OverlayType.RAIN.toString(), R.drawable.ic_type_rain, R.drawable.ic_rain_active));
        radarTypes.add(new RadarType(context.getString(R.string.settings_temperature), OverlayType.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_clouds), OverlayType.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        radarTypes.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:",""), OverlayType.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_pressure), OverlayType.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_waves), OverlayType.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        radarTypes.add(new RadarType(context.getString(R.string.lbl_currents), OverlayType.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return radarTypes;
    }

    /**
     * Returns the localized label for an overlay name, matching the entries built by
     * getOverlayTypes. An empty or null overlay, a null context, or an unmatched name gives "". As
     * in overlayKey, WIND is matched only in exact case.
     */
    public static String getOverlayLabel(Context context, String overlay) {
        if (TextUtils.isEmpty(overlay) || context == null) {
            return "";
        }
        if (overlay.equals(OverlayType.WIND.toString())) {
            return context.getString(R.string.lbl_wind).replaceAll("\\:","");
        } else if (overlay.equalsIgnoreCase(OverlayType.RAIN.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (overlay.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        } else if (overlay.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (overlay.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:","");
        } else if (overlay.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (overlay.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (overlay.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        } else {
            return "";
        }
    }

    /**
     * Address of the map page centred on a place and opened on an overlay, with the units from the
     * preferences. It is the page TabNowPresenter loads for its radar preview.
     */
    public static String buildMapUrl(Context context, String overlay, double lat, double lon) {
        // lat and lon are appended as Double.toString text, so 48.2 stays "48.2", but 0.0001
        // becomes "1.0E-4". For RAIN with millimetres the address ends
        // "&overlay=rain&metricRain=mm", and for HUMIDITY it ends "&overlay=rh&".
        return "http://radar.host.example/en/radar-mobile?lat=" + lat + "&lng=" + lon
                + "&overlay=" + overlayKey(overlay) + buildUnitQuery(context, overlay);
    }

    /**
     * Recentres the loaded map on lat and lon, then switches its overlay and units through
     * applyLayer. Nothing is sent if any argument is null. Any exception is printed and swallowed,
     * so the caller is not told of a failure.
     */
    public static void setMapView(Context context, WebView webView, String overlay, double lat, double lon) {
        if (context == null || webView == null || overlay == null) {
            return;
        }

        try {
            // The coordinates go into the script as Double.toString text, e.g.
            // "W.maps.setView([48.2,16.37])".
            String function = "W.maps.setView([" + lat + "," + lon + "])";
            webView.loadUrl("javascript:" + function);
            applyLayer(context, webView, overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends W.store.set('overlay', key) to switch the map's overlay, then always calls applyMetric
     * so the new overlay shows the preferred unit. Passing a "javascript:" address to loadUrl runs
     * the script in the current page instead of navigating away.
     */
    public static void applyLayer(Context context, WebView webView, String overlay) {
        if (context == null || webView == null || overlay == null) {
            return;
        }
        StringBuilder function = new StringBuilder();
        function.append("W.store.set('overlay', '");
        function.append(overlayKey(overlay));
        function.append("')");
        webView.loadUrl("javascript:" + function.toString());
        Logger.log("changeLayer\n" + function.toString());
        applyMetric(context, webView, overlay);
    }

    /**
     * Sends W.overlays.<key>.setMetric('<unit>') for the overlay; for example, PRESSURE with inHg
     * set gives "W.overlays.pressure.setMetric('inHg')". It returns early on any null argument.
     */
    public static void applyMetric(Context context, WebView webView, String overlay) {
        if (context == null || webView == null || overlay == null) {
            return;
        }

        String unit = unitLabel(overlay);
        // HUMIDITY, CURRENTS and unmatched names have no unit label, so no script is sent for
        // them.
        if (unit.isEmpty()) {
            return;
        }

        StringBuilder function = new StringBuilder();
        function.append("W.overlays." + overlayKey(overlay) + ".setMetric('");
        function.append(unit);
        function.append("')");
        webView.loadUrl("javascript:" + function.toString());
        Logger.log("changeMetric:\n" + function.toString());
    }
}
