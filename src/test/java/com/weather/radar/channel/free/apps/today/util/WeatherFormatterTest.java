/*
 * Checks how WeatherFormatter converts the SDK's °F, mph, hPa and inches into the units chosen in
 * AppPreferences, and how it bands wind direction, moon phase, UV index and rain chance.
 */
package com.weather.radar.channel.free.apps.today.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.weather.radar.channel.free.apps.today.models.Pressure;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import java.text.DecimalFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unit rules every screen, widget and notification shows its values with (the SDK's values are °F, mph, hPa, in). */
@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A shared singleton, so each test sets the preferences it depends on before formatting.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Test
    public void temperatureFollowsTheChosenUnit() {
        prefs.setFahrenheitTemperature(false);
        // (71.6 − 32) / 1.8 = 22, printed without a unit. A dew point adds °C, and −0.4 °F gives
        // −18.
        assertEquals("22", WeatherFormatter.formatTemperature(71.6));
        assertEquals("-18°C", WeatherFormatter.formatDewPoint(-0.4));
        prefs.setFahrenheitTemperature(true);
        assertEquals("72°F", WeatherFormatter.formatDewPoint(71.6));
    }

    @Test
    public void windSpeedIsConvertedFromMphToEachUnitInTheDialogsOrder() {
        // 10 mph is 16.09 km/h, 4.47 m/s, 8.69 knots and 14.67 ft/s, rounded to one decimal. The
        // array follows WindSpeed.values(), so a reordered enum fails here.
        String[] expected = {"10 mph", "16.1 km/h", "4.5 m/s", "8.7 knot", "14.7 ft/s"};
        WindSpeed[] units = WindSpeed.values();
        for (int i = 0; i < units.length; i++) {
            prefs.setWindSpeedUnit(units[i].toString());
            assertEquals(expected[i], WeatherFormatter.formatWindSpeed(context, 10));
            // getList must give the unit labels in the same order, for example km/h at index 1.
            assertEquals(WindSpeed.getList(context).get(i), expected[i].substring(expected[i].indexOf(' ') + 1));
        }
    }

    @Test
    public void pressureAndPrecipitationAreConverted() {
        prefs.setPressureUnit(Pressure.mmHg.toString());
        // 1013.25 hPa is 760.0 mmHg and 29.92 inHg.
        assertEquals("760 mmHg", WeatherFormatter.formatPressure(context, 1013.25));
        prefs.setPressureUnit(Pressure.inHg.toString());
        assertEquals("29.92 inHg", WeatherFormatter.formatPressure(context, 1013.25));
        prefs.setPrecipitationUnit("mm");
        // 0.1 in × 25.4 = 2.54 mm, printed with the pattern #0.###.
        assertEquals("2.54 mm", WeatherFormatter.formatPrecipIntensity(context, 0.1, new DecimalFormat("#0.###")));
    }

    @Test
    public void directionsMoonAndUvFallIntoTheirBands() {
        // 355° lands in the same band as 0°, so the band around 0° wraps past 360.
        assertEquals(WeatherFormatter.getWindDirection(0, context), WeatherFormatter.getWindDirection(355, context));
        assertEquals(WeatherFormatter.getMoonPhaseName(0.5, context), WeatherFormatter.getMoonPhaseName(0.52, context));
        // The step from Moderate to High falls between 5.4 and 5.6.
        assertEquals("Moderate", WeatherFormatter.getUvIndexLevel(context, 5.4));
        assertEquals("High", WeatherFormatter.getUvIndexLevel(context, 5.6));
        assertEquals("35%", WeatherFormatter.formatPrecipProbability(0.346));
    }
}
