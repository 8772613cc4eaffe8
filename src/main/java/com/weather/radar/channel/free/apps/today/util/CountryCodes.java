/*
 * Two constant lists of two-letter country codes; every code in the primary list except PW also
 * appears in the secondary list.
 */
package com.weather.radar.channel.free.apps.today.util;

public interface CountryCodes {
    String COUNTRY_CODES_PRIMARY[] = new String[]{"BS", "BZ", "KY", "PW", "US"};
    String COUNTRY_CODES_SECONDARY[] = new String[]{
            "GB", "US", "WS",
            "BS", "BZ"
            , "VG", "VI",
            "KY", "DM",
            "DO", "GD", "MM",
    };
}
