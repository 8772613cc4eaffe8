/*
 * Presents one saved address at a time on the radar screen and moves between the addresses in the
 * address manager's list. Each method that changes the selection rereads the list from WeatherSdk
 * and updates selectedIndex, and most of them end in showSelectedAddress. That method clamps the
 * index, syncs selectedId to the address at that index and hands the address to the view. Between
 * attach and detach the presenter is registered on the default EventBus, so settings changes
 * redraw the current address. setSelectedId only stores an id; restoreSelection then turns it into
 * an index and shows it.
 */
package com.weather.radar.channel.free.apps.today.ui.radar;

import android.content.Context;

import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the radar screen on one saved address, tracked both by id and by its index in the list
 * read from the address manager.
 */
public class RadarLocationPresenter extends BaseActivityPresenter<RadarLocationContract.View> implements RadarLocationContract.Presenter {

    /**
     * The last list read from the address manager; each read replaces it instead of updating it.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * selectedId and selectedIndex describe the same address, and showSelectedAddress re-derives
     * the id from the index, so the index decides when the list has changed.
     */
    private long selectedId = 0;
    private int selectedIndex = 0;

    @Override
    public void attach(Context context) {
        super.attach(context);
        // Must be paired with the unregister in detach, or the bus keeps this presenter and keeps
        // delivering settings events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        // Unregistered before the base detach, so event delivery stops before the base class
        // releases the view.
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    @Override
    public void restoreSelection() {
        // Also refreshes the navigation buttons' visibility.
        loadAddresses();

        if (addresses != null) {

            // Only the first address whose id equals selectedId is shown; if none matches, nothing
            // is shown and the index keeps its old value. Example: ids [4, 9, 12] with selectedId
            // 9 give index 1.
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                try {
                    if (address != null && address.getId() == selectedId) {
                        selectedIndex = i;
                        showSelectedAddress();
                        return;
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    }

    @Override
    public void setSelectedId(long id) {
        // Changes neither the index nor the view; restoreSelection applies it later.
        selectedId = id;
    }

    @Override
    public void selectAddress(Address address) {
        if (address == null) {
            return;
        }

        addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();

        int count = addresses.size();
        // There is no break, so with duplicate ids the last match sets the index. If the address
        // is not in the list, the index keeps its old value while selectedId still takes the new
        // id.
        for (int i = 0; i < count; i++) {
            Address item = addresses.get(i);
            if (item != null && Long.compare(address.getId(), item.getId()) == 0) {
                selectedIndex = i;
            }
        }

        selectedId = address.getId();

        if (getView() != null) {
            // Shows the passed object itself, not the list entry at selectedIndex.
            getView().showAddress(address);
        }
    }

    private void loadAddresses() {
        addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();

        // Without a view the list is still refreshed; only the button visibility is skipped.
        if (getView() == null || addresses == null) {
            return;
        }

        // Switching between locations only makes sense with more than one address
        if (addresses.size() > 1) {
            getView().setNavigationButtonsVisible(true);
        } else {
            getView().setNavigationButtonsVisible(false);
        }
    }

    private void showSelectedAddress() {
        try {
            addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();
            if (addresses.isEmpty()) {
                return;
            }

            // An index left past the end by a shrunk list is clamped to the last entry: index 5
            // with 3 addresses becomes 2.
            if (selectedIndex >= addresses.size()) {
                selectedIndex = addresses.size() - 1;
            }

            Address address = addresses.get(selectedIndex);
            selectedId = address.getId();

            if (getView() != null) {
                getView().showAddress(address);
            }
        } catch (Exception e) {
            // The exception is logged instead of thrown, so callers such as the settings handler
            // never see the failure.
            Logger.log(e);
        }
    }

    @Override
    public void selectAddressById(long id) {
        loadAddresses();

        if (addresses == null || getView() == null) {
            return;
        }

        // If the id is not found, the old index is kept and that address is shown again.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == id) {
                selectedIndex = i;
                break;
            }
        }

        showSelectedAddress();
    }

    @Override
    public void selectNext() {
        addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();

        if (addresses == null || addresses.isEmpty() || getView() == null) {
            return;
        }

        // Wraps forward: with 3 addresses, index 2 goes to 0.
        if (selectedIndex < addresses.size() - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }

        showSelectedAddress();
    }

    @Override
    public void selectPrevious() {
        addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();

        if (addresses == null || addresses.isEmpty() || getView() == null) {
            return;
        }

        // Wraps backward: index 0 goes to size - 1, which is 2 with 3 addresses.
        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = addresses.size() - 1;
        }

        showSelectedAddress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings messageEventSettings) {
        if (messageEventSettings != null) {
            // Each of the four unit and format changes redraws the current address so the view can
            // pick up the new setting; other events are ignored.
            switch (messageEventSettings.event) {
                case PRESSURE_FORMAT_CHANGED:
                    showSelectedAddress();
                    break;
                case PRECIPITATION_FORMAT_CHANGED:
                    showSelectedAddress();
                    break;
                case TEMPERATURE_UNIT_CHANGED:
                case WIND_SPEED_UNIT_CHANGED:
                    showSelectedAddress();
                    break;
            }
        }
    }
}
