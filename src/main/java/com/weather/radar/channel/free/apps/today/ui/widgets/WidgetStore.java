/*
 * Holds widget state shared process-wide through static members. In-memory maps track which
 * widgets are refreshing and when each address was last updated; these live only as long as the
 * process. The widget-to-address choice is persisted as one JSON object in PreferenceStore, keyed
 * by widget id, so it survives restarts. It also stores a large-resolution flag and registers or
 * unregisters the clock-tick and power-save receivers, keeping the registered instances so the
 * same objects can later be removed.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.PowerManager;

import com.common.Logger;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.receivers.ClockReceiver;
import com.weather.radar.channel.free.apps.today.receivers.PowerSaveModeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStore {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps a widget id to the address id string it is refreshing; each widget holds at most one
     * entry.
     */
    private static Map<Integer, String> refreshingWidgets = new HashMap<>();

    // Receivers currently registered, kept so the same instances can be unregistered
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveModeReceiver;

    public static boolean isRefreshing(int widgetId){
        if (refreshingWidgets.containsKey(widgetId)) {
            String value = refreshingWidgets.get(widgetId);
            // A widget mapped to an empty address id counts as not refreshing.
            return !value.isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Address id to wall-clock milliseconds of its last completed update, set by markUpdated.
     */
    private static Map<Long, Long> updateTimes = new HashMap<>();

    /**
     * An address never marked, or cleared with clearUpdated, is always due.
     */
    public static boolean isUpdateDue(Long addressId){
        if (updateTimes.containsKey(addressId)) {
            long lastUpdate = updateTimes.get(addressId);
            long now = System.currentTimeMillis();
            // The interval is 120000 ms, two minutes; e.g. marked at t and checked at t + 90000
            // gives false, at t + 120000 gives true.
            return (now - lastUpdate) >= (2 * 60 * 1000);
        }
        return true;
    }

    public static void markUpdated(Long addressId) {
        updateTimes.put(addressId, System.currentTimeMillis());
    }

    public static void clearUpdated(Long addressId) {
        if (updateTimes.containsKey(addressId)) {
            updateTimes.remove(addressId);
        }
    }

    /**
     * Only the first widget found with the address id is cleared. The break is needed because the
     * next step of a HashMap keySet loop after a remove throws ConcurrentModificationException.
     */
    public static void clearRefreshing(String addressId){
        for (int id: refreshingWidgets.keySet()) {
            if (refreshingWidgets.get(id).equals(addressId)) {
                refreshingWidgets.remove(id);
                break;
            }
        }
    }

    /**
     * Replaces any earlier entry for this widget; storing an empty id makes isRefreshing report
     * false.
     */
    public static void setRefreshing(int widgetId, String addressId){
        refreshingWidgets.put(widgetId, addressId);
    }

    public static List<String> hourlyPageRequests = new ArrayList<>();
    public static List<String> dailyPageRequests = new ArrayList<>();

    /**
     * Rewrites the whole JSON object but replaces only this widget's entry, so entries for other
     * widgets are kept; e.g. saving id 7 at position 1 for widget 12 yields
     * {"12":{"address_id":7,"address_position":1}} alongside the rest.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, long addressId, int addressPosition) {
        try {
            String key = "com.weather.radar.channel.free.apps.today.WIDGET_APP_IDS";
            String json = PreferenceStore.get(context, key, "");
            // An unset preference yields an empty string, which JSONObject cannot parse, so it is
            // replaced with an empty object.
            if (json.isEmpty()) json = "{}";

            JSONObject jsonObject = new JSONObject(json);

            JSONObject item = new JSONObject();
            item.put("address_id", addressId);
            item.put("address_position", addressPosition);

            String appWidgetKey = String.valueOf(appWidgetId);
            jsonObject.put(appWidgetKey, item);
            PreferenceStore.put(context, key, jsonObject.toString());
        } catch (Exception e) {
        }
    }

    public static long loadWidgetAddressId(Context context, int appWidgetId) {
        try {
            String key = "com.weather.radar.channel.free.apps.today.WIDGET_APP_IDS";
            String json = PreferenceStore.get(context, key, "");
            if (json.isEmpty()) json = "{}";

            JSONObject jsonObject = new JSONObject(json);
            // Throws JSONException when this widget has no entry, which lands in the catch and
            // yields -1.
            JSONObject item = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            return item.getLong("address_id");
        } catch (Exception e) {
            Logger.logError(e);
        }
        // -1 means no stored address for this widget, matching the id selectAddress saves for an
        // empty list.
        return -1;
    }

    /**
     * Same lookup as loadWidgetAddressId but returns -1 without logging, which the navigator
     * treats as an unset position.
     */
    public static int loadWidgetAddressPosition(Context context, int appWidgetId) {
        try {
            String key = "com.weather.radar.channel.free.apps.today.WIDGET_APP_IDS";
            String json = PreferenceStore.get(context, key, "");
            if (json.isEmpty()) json = "{}";

            JSONObject jsonObject = new JSONObject(json);
            JSONObject item = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            return item.getInt("address_position");
        } catch (Exception e) {
        }
        return -1;
    }


    // CONFIGS
    public static void setLargeResolution(Context context, boolean largeResolution) {
        PreferenceStore.put(context, "com.weather.radar.channel.free.apps.todayLARGE_RESOLUTION", largeResolution);
    }

    public static boolean isLargeResolution(Context context) {
        return PreferenceStore.get(context, "com.weather.radar.channel.free.apps.todayLARGE_RESOLUTION", false);
    }


    /**
     * Unregistering any earlier instance first keeps a single clock receiver registered across
     * repeated calls.
     */
    public static void registerClockReceiver(Context context){
        try {
            unregisterClockReceiver(context);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.setPriority(989);

            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            if (clockReceiver != null) {
                ClockReceiver receiver = clockReceiver;
                // The field is cleared before unregistering, so if unregisterReceiver throws the
                // stale instance is still dropped and the next register call does not try to
                // remove it again.
                clockReceiver = null;
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and registers a new receiver for power-save mode changes, storing it so
     * unregisterPowerSaveReceiver can remove that instance.
     */
    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            powerSaveModeReceiver = new PowerSaveModeReceiver();
            context.registerReceiver(powerSaveModeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            if (powerSaveModeReceiver != null) {
                PowerSaveModeReceiver receiver = powerSaveModeReceiver;
                // Cleared before the call for the same reason as in unregisterClockReceiver.
                powerSaveModeReceiver = null;
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
