/*
 * Drives the location-manager view from the weather SDK's address manager. attach loads the saved
 * addresses, hides the delete icon, shows the select icon only for a non-empty list and registers
 * for EventBus events; detach unregisters. Address-list and delete events reload the list and
 * icons and refresh widgets, while current-location events refresh only widgets.
 * setCurrentLocation saves the preference and enables or disables current location, except when
 * that would remove the only address.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.manager;

import android.content.Context;
import android.view.View;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerLocationsPresenter extends BaseActivityPresenter<ManagerLocationsContract.ManagerView>
        implements ManagerLocationsContract.ManagerPresenter {


    @Override
    public void attach(Context context) {
        super.attach(context);
        List<Address> addresses = WeatherSdk.getInstance().getAddressManager().getSavedAddresses();
        // The view may be absent, but the EventBus registration below still happens.
        if (getView() != null) {
            getView().showAddresses(addresses);
            getView().setDeleteIconVisibility(View.GONE);
            if (WeatherFormatter.isNullOrEmpty(addresses))
                getView().setSelectIconVisibility(View.GONE);
            else
                getView().setSelectIconVisibility(View.VISIBLE);
        }
        // register this class with EventBus
        EventBus.getDefault().register(this);
    }


    @Override
    public void detach() {
        // unregister bus
        EventBus.getDefault().unregister(this);
        // Each attach needs a matching detach, because EventBus throws when the same subscriber is
        // registered twice.
        super.detach();
    }

    /**
     * MAIN delivers events on the UI thread, so the view calls below touch widgets safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartEvent event) {
        if (getView() == null || event == null)
            return;
        // The list is re-read from the SDK rather than taken from the event. onSelectionDeleted
        // then fits the icons to the new count.
        if (event.action == AutoStartAction.ADDRESS_LIST_CHANGED || event.action == AutoStartAction.DELETE_ADDRESS) {
            getView().showAddresses(WeatherSdk.getInstance().getAddressManager().getSavedAddresses());
            getView().onSelectionDeleted();
            WeatherFormatter.updateWidgets(context);
        }

        // Current-location switches change only widget content; the list is not reloaded here.
        if (event.action == AutoStartAction.ACTIVE_CURRENT_LOCATION || event.action == AutoStartAction.DISABLE_CURRENT_LOCATION)
            WeatherFormatter.updateWidgets(context);
    }


    @Override
    public void setCurrentLocation(boolean isSet) {
        // the current location may not be turned off while it is the only address left
        if (!isSet) {

            // Example: with exactly one address that is the current address and isSet false, the
            // warning dialog opens and the method returns before saving anything. The dialog
            // callback turns the toggle back on. With two addresses, the change goes ahead.
            List<Address> addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();
            if (addresses != null && addresses.size() == 1) {
                Address lastLocation = addresses.get(0);
                if (lastLocation != null && lastLocation.getIsCurrentAddress()) {
                    DialogUtils.showLastLocationWarningDialog(context, dialog -> {
                        if(getView() != null){
                            getView().setCurrentLocationChecked(true);
                        }
                    });
                    return;
                }
            }
        }

        // Saved before the SDK call; onBackPressed reads this setting.
        AppPreferences.getInstance().setSettingCurrentLocation(isSet);

        if (isSet) {
            WeatherSdk.getInstance().getAddressManager().enableCurrentLocation();
        } else {
            WeatherSdk.getInstance().getAddressManager().disableCurrentLocation();
        }

        // The ongoing notification is restarted so it reflects the new setting.
        if(AppPreferences.getInstance().isOnGoingNotification()){
            NotificationUtils.startOnGoingNotification(context);
        }
    }

}
