// Stands in for the weather SDK's event kinds, posted on EventBus alone or inside an AutoStartEvent.
package com.maryuvarova.weathersdk.events;

public enum AutoStartAction {
    ADDRESS_LIST_CHANGED,
    DELETE_ADDRESS,
    DATA_CHANGED,
    WEATHER_DATA_CHANGED,
    CURRENT_LOCATION_DATA_CHANGED,
    ACTIVE_CURRENT_LOCATION,
    DISABLE_CURRENT_LOCATION,
    CHECK_AUTO_START_MANAGER,
    HOME_SCREEN_READY,
    HIDE_RATE,
    SHOW_ICON_WARNING,
    HIDE_ICON_WARNING,
    OPEN_NAV_MENU,
    DARK_BACKGROUND_ENABLE,
    FINISH_APP,
    RECREATE_APP
}
