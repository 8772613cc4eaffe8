/*
 * Compile-time switches parsed from string literals; with these values debug and test modes are
 * off while the radar tab and ads are on.
 */
package com.weather.radar.channel.free.apps.today;

public final class BuildFlags {
    public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");
    public static final boolean RADAR_TAB_ENABLED = Boolean.parseBoolean("true");
    public static final boolean ADS_ENABLED = Boolean.parseBoolean("true");
    public static final boolean TEST_MODE = Boolean.parseBoolean("false");
}
