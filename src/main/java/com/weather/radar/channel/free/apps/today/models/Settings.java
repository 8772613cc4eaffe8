package com.weather.radar.channel.free.apps.today.models;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so renaming or retyping a field can stop earlier
 * serialized instances from being read back.
 */
public class Settings implements Serializable {

    //False: 24h(default)  -  True: 12h
    public boolean isTimeFormat12 = false;

    //False: °C(default)  -  True: °F
    public boolean isTemperatureF = false;

    //True: km(default)  -  False: mile
    public boolean isDistanceKm = true;

    //False: Off (default)  -  True: On
    public boolean isLockScreen = false;

    //False: Off (default)  -  True: On
    public boolean isDailyNotification = false;

    //False: Off (default)  -  True: On
    public boolean isOngoingNotification = false;

}
