/*
 * Splits the location-manager screen into a presenter that handles the current-location switch and
 * a view that shows the list, the toggle and the edit icons.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.manager;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityView;

import java.util.List;

public interface ManagerLocationsContract {
    interface ManagerPresenter extends ActivityPresenter {
        void setCurrentLocation(boolean isSet);
    }


    interface ManagerView extends ActivityView {
        void setCurrentLocationChecked(boolean checked);

        void showAddresses(List<Address> data);

        void setDeleteIconVisibility(int visibility);

        /**
         * Lets the view recompute its edit icons after the list changes.
         */
        void onSelectionDeleted();

        void setSelectIconVisibility(int visibility);
    }
}
