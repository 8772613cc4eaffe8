/*
 * Splits radar address selection in two: the presenter holds the selected saved address and steps
 * through the list, while the view renders one address and shows or hides its next and previous
 * buttons.
 */
package com.weather.radar.channel.free.apps.today.ui.radar;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityView;

/**
 * Contract between RadarActivity and RadarLocationPresenter: which saved address the radar map
 * shows.
 */
public interface RadarLocationContract {

    interface View extends ActivityView {

        void showAddress(Address address);

        void setNavigationButtonsVisible(boolean visible);
    }

    interface Presenter extends ActivityPresenter {

        void restoreSelection();

        void setSelectedId(long id);

        void selectAddress(Address address);

        /**
         * RadarActivity passes the ADDRESS_ID extra here, with 0 when the extra is absent.
         */
        void selectAddressById(long id);

        void selectNext();

        void selectPrevious();
    }
}
