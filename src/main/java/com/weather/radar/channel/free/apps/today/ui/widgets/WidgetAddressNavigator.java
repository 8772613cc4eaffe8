/*
 * Tracks which saved address each home-screen widget shows and lets the user step through the
 * list, wrapping at both ends. Positions index the list returned by the repository at the moment
 * of each call. For every widget id, both the chosen address id and its position are written
 * through WidgetStore. Stepping forward or back reads the stored position, computes the new one,
 * saves it and then broadcasts an update so all widgets of the given class redraw.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.common.Logger;
import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.models.Address;

import java.util.List;

public class WidgetAddressNavigator {
    /**
     * Read fresh on every call, so a position always refers to the current list order rather than
     * a cached copy.
     */
    private AddressRepository repository;

    public WidgetAddressNavigator(AddressRepository repository) {
        this.repository = repository;
    }

    /**
     * Clamps the requested position into the list and stores it, for example with 3 addresses a
     * position of 5 becomes 2 and -2 becomes 0; an empty list stores id -1 at position 0 and
     * returns null.
     */
    public Address selectAddress(Context context, int appWidgetId, int position) {
        List<Address> addresses = repository.getAddresses();
        Address address = null;

        if (!addresses.isEmpty()) {
            if (position < 0) position = 0;
            if (position >= addresses.size()) position = addresses.size() - 1;

            address = addresses.get(position);
            WidgetStore.saveWidgetAddress(context, appWidgetId, address.getId(), position);
        } else {
            WidgetStore.saveWidgetAddress(context, appWidgetId, -1, 0);
        }

        return address;
    }

    public void showNextAddress(Context context, int appWidgetId, @SuppressWarnings("rawtypes") Class widgetClass) {
        List<Address> addresses = repository.getAddresses();
        // Returns -1 when this widget has no stored entry.
        int position = WidgetStore.loadWidgetAddressPosition(context, appWidgetId);
        Logger.log("[" + appWidgetId + "]: " + position);

        if (!addresses.isEmpty()) {
            // An unset position of -1 passes this test and advances to 0; from the last index,
            // e.g. 2 of 3, it wraps to 0.
            if (position < addresses.size() - 1) {
                position++;
                Address nextAddress = addresses.get(position);
                WidgetStore.saveWidgetAddress(context, appWidgetId, nextAddress.getId(), position);
            } else {
                Address firstAddress = addresses.get(0);
                WidgetStore.saveWidgetAddress(context, appWidgetId, firstAddress.getId(), 0);
            }
        }

        // Runs even when the list is empty, so widgets still redraw with nothing saved.
        updateWidgets(context, widgetClass);
        Logger.log("-> [" + appWidgetId + "]: " + WidgetStore.loadWidgetAddressPosition(context, appWidgetId));
    }

    public void showPreviousAddress(Context context, int appWidgetId, @SuppressWarnings("rawtypes") Class widgetClass) {
        List<Address> addresses = repository.getAddresses();
        int position = WidgetStore.loadWidgetAddressPosition(context, appWidgetId);
        Logger.log("[" + appWidgetId + "]: " + position);

        if (!addresses.isEmpty()) {
            // Position 0, an unset -1, or an index left past the end after addresses were removed
            // all fall to the else branch; with 3 addresses, 0 or 4 both become 2.
            if (position > 0 && position <= addresses.size() - 1) {
                position--;
                Address prevAddress = addresses.get(position);
                WidgetStore.saveWidgetAddress(context, appWidgetId, prevAddress.getId(), position);
            } else {
                Address lastAddress = addresses.get(addresses.size() - 1);
                WidgetStore.saveWidgetAddress(context, appWidgetId, lastAddress.getId(), addresses.size() - 1);
            }
        }

        updateWidgets(context, widgetClass);
        Logger.log("-> [" + appWidgetId + "]: " + WidgetStore.loadWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Sends an explicit update broadcast to the given provider class carrying the ids of all its
     * placed instances; nothing is sent when none are placed.
     */
    public void updateWidgets(Context context, @SuppressWarnings("rawtypes") Class widgetClass) {
        Intent intent = new Intent(context, widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] widgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, widgetClass));

        if (widgetIds != null && widgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(intent);
        }
    }
}
