/*
 * Drives the home navigation drawer, keeping the view in step with the saved addresses held by the
 * weather SDK's address manager and with the stored settings behind its switches. It keeps five
 * pieces of state: the cached address list, the selected address, a collapsed or expanded flag, a
 * pending-selection flag and a home-screen-ready flag. EventBus handlers and the view's calls both
 * read and change that state. attach registers the presenter on EventBus and detach unregisters
 * it, so SDK and settings events reach it only between those calls. Switch changes write
 * preferences, then start or stop services and jobs. The language item looks up a country code on
 * a background thread, shows a choice dialog and restarts the process when the language changes.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.job.OngoingNotificationJob;
import com.weather.radar.channel.free.apps.today.net.HttpFetcher;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.NavigationContract;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.util.AutoStartDialogUtils;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.LockScreenHelper;
import com.weather.radar.channel.free.apps.today.util.NotificationChecker;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.services.LocationService;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeNavigationPresenter extends BaseFragmentPresenter<NavigationContract.View> implements NavigationContract.Presenter {

    /**
     * Set by setPendingAddressId and cleared by the runnable posted in refreshAddresses. While it
     * is true, the next refresh reselects currentAddress instead of resetting to the first entry.
     */
    private boolean addressChangePending;

    /**
     * False means collapsed, with at most three rows pushed to the view. expandAddresses sets it
     * and collapseAddresses clears it, and both refreshAddresses and the list-change event branch
     * read it to decide what the view gets.
     */
    private boolean showingAllAddresses = false;
    /**
     * Last list read from the address manager, reloaded by refreshAddresses and by list-change
     * events; replaceAddress swaps single entries by index. It is null until the first of those
     * runs.
     */
    protected List<Address> addresses;
    /**
     * The selected address, or null. getCurrentAddressId falls back to the manager's first
     * address, or to 0, while it is null.
     */
    protected Address currentAddress;
    /**
     * Becomes true on the HOME_SCREEN_READY event and is never cleared here. Until then, settings
     * changes and auto-start checks skip the view's onPause call.
     */
    private boolean homeScreenReady = false;

    @Override
    public void attach(Context context) {
        super.attach(context);

        if (getView() != null) {
            getView().setOngoingNotificationEnabledState(NotificationChecker.areNotificationsEnabled(this.context));
            getView().showVersion(
                    ResourceUtils.getString(this.context, R.string.app_version) + " 3.0");
        }
        // EventBus rejects a second registration of the same subscriber, so attach and detach must
        // alternate. Handlers then run on the main thread until detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refreshAddresses(final boolean selectFirst) {
        if (getView() == null) return;
        // The "more" control stays hidden unless there are more than
        // three addresses, the same rule as in the address-list event handler.
        int visibility = View.GONE;
        // The list is re-read on every call, so collapse, expand and the posted selection below
        // all work on the current contents. Example: with five addresses in the collapsed state,
        // the view gets the first three and the more control becomes visible.
        addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();
        if (!WeatherFormatter.isNullOrEmpty(addresses)) {
            // In the collapsed state with more than three addresses, collapseAddresses pushes only the
            // first three. Otherwise the full list is set.
            if (!showingAllAddresses && addresses.size() > 3) {
                collapseAddresses();
            } else {
                getView().setAddresses(addresses);
            }
            if (addresses.size() > 3) {
                visibility = View.VISIBLE;
            }
            // Selection is posted to the main looper so it runs after the list set above has been
            // handled. The posted code reads the addresses field when it runs, not when it is
            // posted.
            new Handler().post(() -> {
                // A choice recorded by setPendingAddressId wins over the selectFirst reset to the first
                // entry. The flag is consumed here, so it applies to one run only.
                if (addressChangePending) {
                    getView().setAddressSelected(currentAddress, false);
                    addressChangePending = false;
                } else if (getView() != null && selectFirst) {
                    currentAddress = addresses.get(0);
                    getView().setAddressSelected(currentAddress, false);
                    EventBus.getDefault().post(new MessageEventSettings(EventSettings.SCROLL_TAB_NOW_TO_TOP));
                }
            });
        } else {
            // With no addresses nothing is selected here. The manager is asked to load them, and
            // the more control stays hidden.
            WeatherSdk.getInstance().getAddressManager().loadAddresses();
        }
        getView().setMoreVisibility(visibility);
    }

    @Override
    public void setCurrentAddress(Address address) {
        // Only stores the address; the view is not told, unlike in the result handlers below.
        currentAddress = address;
    }

    @Override
    public void onLocationsResult(Intent data, int requestCode) {
        boolean openDrawer = true;
        if (data != null) {
            if (data.hasExtra("ADDRESS_ID")) {
                // The fallback for a missing long value is the current id, which then matches and
                // keeps the held object. With no selection the fallback is 0, and that id is
                // looked up. Example: current id 7 and extra 9 means address 9 is fetched; extra 7
                // keeps the object already held.
                long addressId = data.getLongExtra("ADDRESS_ID",
                        currentAddress != null ? currentAddress.getId() : 0);
                if ((currentAddress == null) || (addressId != currentAddress.getId())) {
                    currentAddress = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
                }
            }
            // ON_CLICK_ADDRESS set to true means the address is selected without opening the drawer.
            openDrawer = !data.getBooleanExtra("ON_CLICK_ADDRESS", false);
        }
        // Request code 112 never opens the drawer, whatever the extras say.
        if (requestCode == 112) {
            openDrawer = false;
        }
        // The view is updated even when data is null; in that case the drawer opens unless the
        // request code forbids it.
        getView().setAddressSelected(currentAddress, openDrawer);
    }

    /**
     * concat subscribes to the server lookup only if the SIM lookup completes without a non-empty
     * code, because first takes the first value that passes the filter and then disposes. Both
     * sources emit an empty string on an exception, and the filter drops it. Work runs on the io
     * scheduler, so the network fetch stays off the main thread. The dialog opens on the main
     * thread with "US" on an error or when nothing is found.
     */
    @SuppressLint("CheckResult")
    @Override
    public void chooseLanguage() {
        // Country code from the SIM first, then from the server, "US" as fallback
        Observable.concat(getCountryFromSim(), getCountryFromServer())
                .filter(s -> !TextUtils.isEmpty(s))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLanguageDialog, throwable -> showLanguageDialog("US"));
    }

    @Override
    public void selectFirstAddress() {
        // This id is sent to the view when the cached list is empty or null; currentAddress is
        // then left unchanged. The cached list is used as it stands and is not re-read here.
        long addressId = 1;
        if (!WeatherFormatter.isNullOrEmpty(addresses)) {
            currentAddress = addresses.get(0);
            if (currentAddress != null) {
                addressId = currentAddress.getId();
            }
        }
        if (getView() != null) {
            getView().setAddressId(addressId);
        }
    }

    @Override
    public void setPendingAddressId(long addressId) {
        // Only records the choice. The next refreshAddresses run applies it through the
        // pending flag.
        currentAddress = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
        addressChangePending = true;
    }

    @Override
    public void onRadarResult(Intent intent) {
        // Same id handling as onLocationsResult, but the view is touched only when the id
        // changes.
        if (intent != null && intent.hasExtra("ADDRESS_ID")) {
            long addressId = intent.getLongExtra("ADDRESS_ID",
                    currentAddress != null ? currentAddress.getId() : 0);
            if ((currentAddress == null) || (addressId != currentAddress.getId())) {
                currentAddress = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
                // The view is reselected without opening the drawer, and only when the id differs
                // from the held address.
                getView().setAddressSelected(currentAddress, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartEvent event) {
        Address address;
        if (getView() == null || event == null) return;
        AutoStartAction eventAction = event.action;
        long addressId = event.addressId;
        switch (eventAction) {
            // Single-address updates patch the cached list and the selection in place, without
            // reloading the list. Events for ids the manager no longer knows are ignored.
            case DATA_CHANGED:
            case WEATHER_DATA_CHANGED:
                address = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
                if (address == null) return;
                if (currentAddress != null && Long.compare(currentAddress.getId(), addressId) == 0) {
                    currentAddress = address;
                    getView().setAddressSelected(currentAddress, false);
                }
                replaceAddress(addressId, address);
                break;
            case ADDRESS_LIST_CHANGED:
            case DELETE_ADDRESS:
            case CURRENT_LOCATION_DATA_CHANGED:
            case DISABLE_CURRENT_LOCATION:
            case ACTIVE_CURRENT_LOCATION:
                // List-level changes reload the whole list and start a forecast fetch for the
                // event's address, which fetchWeatherForAddress skips for deletions. They then
                // apply the collapse rule and repair the selection. Example: four addresses while
                // collapsed sends the first three and shows more; three addresses sends all three
                // and hides it.
                addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();
                fetchWeatherForAddress(event);
                int visibility = addresses == null || addresses.size() <= 3 ? View.GONE : View.VISIBLE;
                if (showingAllAddresses) {
                    getView().setAddresses(addresses);
                } else if (!WeatherFormatter.isNullOrEmpty(addresses) && addresses.size() > 3) {
                    getView().setAddresses(addresses.subList(0, 3));
                } else {
                    getView().setAddresses(addresses);
                }
                getView().setMoreVisibility(visibility);
                if (eventAction == AutoStartAction.ACTIVE_CURRENT_LOCATION) {
                    // Activating the current location always selects that address, without opening
                    // the drawer.
                    currentAddress = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
                    getView().setAddressSelected(currentAddress, false);
                } else if (currentAddress == null || (eventAction == AutoStartAction.DELETE_ADDRESS
                        && Long.compare(currentAddress.getId(), event.addressId) == 0)
                        || (eventAction == AutoStartAction.DISABLE_CURRENT_LOCATION &&
                        currentAddress.getIsCurrentAddress())) {
                    // Falls back to the first entry in three cases: nothing is selected, the
                    // selected address was deleted, or it was the current location and that was
                    // just disabled. The drawer opens only if something was selected before.
                    // This reads the list refreshed above.
                    boolean openDrawer = currentAddress != null;
                    currentAddress = addresses.get(0);
                    getView().setAddressSelected(currentAddress, openDrawer);
                } else {
                    // Otherwise the held object is refreshed only when this event concerns it, and
                    // it is reselected without opening the drawer.
                    if (currentAddress != null && Long.compare(currentAddress.getId(), addressId) == 0) {
                        currentAddress = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
                    }
                    getView().setAddressSelected(currentAddress, false);
                }
                break;
            case CHECK_AUTO_START_MANAGER:
                // The view's onPause is called only once the home screen has reported ready.
                if (getView() != null && homeScreenReady) {
                    getView().onPause();
                }
                break;
            case HIDE_RATE:
                if (getView() != null) {
                    getView().onResume();
                }
                break;
            case HOME_SCREEN_READY:
                // The flag is set before anything else in this case, so the onPause check at the
                // end of the case passes.
                homeScreenReady = true;
                // Selects the first address unless setPendingAddressId left a pending choice.
                refreshAddresses(true);
                // LocationService is started 2000 ms later, and only if it is not already running.
                // context is checked again when the delay ends.
                if (context != null && !WeatherFormatter.isServiceRunning(context, LocationService.class)) {
                    new Handler().postDelayed(() -> {
                        if (context != null) {
                            context.startService(new Intent(context, LocationService.class));
                        }
                    }, 2000);
                }
                // The home screen being ready also triggers the auto start manager check
                if (getView() != null && homeScreenReady) {
                    getView().onPause();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings event) {
        if (event != null && getView() != null) {
            switch (event.event) {
                case LOCK_SCREEN_ENABLE:
                    // An event with the navigation flag was posted by postLockScreenSettings in
                    // this presenter. Skipping it keeps the switch the user just changed from
                    // being reset by its own echo.
                    if (!event.isFromNavigation()) {
                        getView().setLockScreenChecked(AppPreferences.getInstance().isLockScreenEnabled());
                        getView().setDailyNotificationChecked(AppPreferences.getInstance().isDailyNotification());
                        if (homeScreenReady) {
                            getView().onPause();
                        }
                    }
                    // These cases return, so the pages are not refreshed for lock screen or news
                    // changes.
                    return;
                case DAILY_WEATHER_NEWS_ENABLE:
                    getView().setDailyWeatherNewsEnabledState(WeatherNewsPrefs.isNewsEnabled(context));
                    return;
                case WIND_SPEED_UNIT_CHANGED:
                case PRESSURE_FORMAT_CHANGED:
                case PRECIPITATION_FORMAT_CHANGED:
                case DATE_FORMAT_CHANGED:
                case TIME_FORMAT_CHANGED:
                    break;
                // Temperature changes also redraw the address rows before the shared page refresh
                // below. The other unit and format changes refresh only the pages, and unlisted
                // events return with no refresh.
                case TEMPERATURE_UNIT_CHANGED:
                    getView().refreshAddressRows();
                    break;
                default:
                    return;
            }
            getView().refreshPages();
        }
    }

    /**
     * Linear search by id. Only the first matching entry is replaced and only its row is updated.
     * When nothing matches, neither the list nor the view changes.
     */
    private void replaceAddress(long addressId, Address address) {
        int size = addresses.size();
        for (int i = 0; i < size; i++) {
            Address item = addresses.get(i);
            if (item != null && Long.compare(addressId, item.getId()) == 0) {
                addresses.set(i, address);
                getView().updateAddress(address);
                return;
            }
        }
    }

    private void fetchWeatherForAddress(AutoStartEvent event) {
        // A deleted address has nothing to fetch for, so deletions return at once.
        if (event == null || event.action == AutoStartAction.DELETE_ADDRESS) return;
        Address address = WeatherSdk.getInstance().getAddressManager().getAddress(event.addressId);
        if (address != null) {
            // The loader's outcome is only logged. The list and selection are updated separately
            // by the events handled above.
            ForecastLoader forecastLoader = new ForecastLoader(context, new ForecastListener() {
                @Override
                public void onSuccess(String message, long mid) {
                    Logger.log(message);
                }

                @Override
                public void onFailure(String message, long mid) {
                    Logger.logError(message);
                }
            });
            forecastLoader.load(address.getLatitude(), address.getLongitude(), address.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Every switch is re-read from storage on resume, so changes made while the drawer was
            // hidden show up.
            getView().setDailyNotificationChecked(AppPreferences.getInstance().isDailyNotification());
            getView().setOngoingNotificationChecked(AppPreferences.getInstance().isOnGoingNotification());
            getView().setLockScreenChecked(AppPreferences.getInstance().isLockScreenEnabled());
            getView().setDarkBackgroundChecked(AppPreferences.getInstance().isDarkBackgroundEnabled());
            getView().setDailyWeatherNewsEnabledState(WeatherNewsPrefs.isNewsEnabled(context));
        }
    }

    @Override
    public void detach() {
        // After this no EventBus handler runs for this presenter; a later attach registers it
        // again.
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    @Override
    public void onOverlayPermissionResult() {
        // Called on return from the overlay permission request. A grant turns the feature on; a
        // refusal unchecks the switch, since the preference was never set.
        if (LockScreenHelper.getInstance().hasPermission(context)) {
            setEnableLockScreen(true);
        } else {
            if (getView() != null) {
                getView().setLockScreenChecked(false);
            }
        }
    }

    @Override
    public void setLockScreenEnabled(final boolean enabled) {
        final boolean currentEnabled = AppPreferences.getInstance().isLockScreenEnabled();
        // Three cases: no change returns; turning on from off needs the overlay permission first;
        // turning off needs confirmation. Example: stored off, requested on, no permission means
        // only the permission request runs, and onOverlayPermissionResult finishes the job later.
        if (currentEnabled == enabled) {
            return;
        } else if (!currentEnabled) {
            if (LockScreenHelper.getInstance().hasPermission(context)) {
                setEnableLockScreen(enabled);
            } else {
                LockScreenHelper.getInstance().requestPermission(context);
            }
        } else {
            // disable lock screen
            DialogUtils.showLockScreenDialog(context, (dialog, which) -> {
                        // Confirmation stores the new value, tells other subscribers, and stops
                        // the lock screen service.
                        AppPreferences.getInstance().setLockScreenEnabled(false);
                        postLockScreenSettings();
                        context.stopService(new Intent(context, RegisterLockScreenService.class));
                        if (getView() != null && homeScreenReady) {
                            getView().onPause();
                        }
                    },
                    (dialog, which) -> {
                        if (getView() != null) {
                            // Cancelling puts the switch back to checked, because the stored value
                            // stays enabled.
                            getView().setLockScreenChecked(true);
                        }
                    });
        }
    }

    @Override
    public void setDailyNotificationEnabled(boolean enabled) {
        // The preference is written before the jobs are scheduled or cancelled.
        AppPreferences.getInstance().setDailyNotification(enabled);
        if (enabled) {
            NotificationUtils.scheduleDailyNotificationJobs();
        } else {
            NotificationUtils.cancelDailyNotificationJobs();
        }
        if (getView() != null && homeScreenReady) {
            getView().onPause();
        }
    }

    @Override
    public void setOngoingNotificationEnabled(boolean enabled) {
        if (enabled) {
            // When enabling and auto start is not enabled, a job is scheduled as well as the
            // notification started below.
            if (!AutoStartDialogUtils.isAutoStartEnabled(context)) {
                OngoingNotificationJob.schedule();
            }
        }
        AppPreferences.getInstance().setOnGoingNotification(enabled);
        if (enabled) {
            NotificationUtils.startOnGoingNotification(context);
        } else {
            NotificationUtils.cancelOnGoingNotification(context);
        }
        if (getView() != null && homeScreenReady) {
            getView().onPause();
        }
    }

    @Override
    public void setDailyWeatherNewsEnabled(boolean enabled) {
        // Enabling writes true at once and shows the permission dialog only if news was off.
        // Disabling is left to the dialog. Asking for the state already stored does nothing.
        if (enabled) {
            if (!WeatherNewsPrefs.isNewsEnabled(context)) {
                WeatherNewsPrefs.setNewsEnabled(context, true);
                DialogUtils.showNewsPermissionDialog(context, true);
            }
        } else {
            if (WeatherNewsPrefs.isNewsEnabled(context)) {
                // The dialog decides, and on dismissal the switch is synced with the stored
                // value.
                DialogUtils.showDailyNewsDialog(context, dialog -> {
                    if (getView() != null) {
                        getView().setDailyWeatherNewsEnabledState(WeatherNewsPrefs.isNewsEnabled(context));
                    }
                });
            }
        }
    }

    @Override
    public void setDarkBackgroundEnabled(boolean enabled) {
        AppPreferences.getInstance().setDarkBackgroundEnabled(enabled);
        // The enum value itself is posted, not an AutoStartEvent, so onMessageEvent in this
        // presenter does not receive it.
        EventBus.getDefault().post(AutoStartAction.DARK_BACKGROUND_ENABLE);
        WeatherFormatter.updateWidgets(context);
        if (getView() != null) {
            getView().refreshAddressRows();
        }
    }

    /**
     * The fallback reads the manager's list, not the cached field, so it works before any refresh.
     * It gives 0 when no address exists.
     */
    @Override
    public long getCurrentAddressId() {
        if (currentAddress != null) {
            return currentAddress.getId();
        } else {
            List<Address> list = WeatherSdk.getInstance().getAddressManager().getAddresses();
            if (!WeatherFormatter.isNullOrEmpty(list)) {
                return list.get(0).getId();
            }
        }
        return 0;
    }

    @Override
    public void expandAddresses() {
        if (getView() != null) {
            // Expanded state: the full list is shown until collapseAddresses collapses it again.
            showingAllAddresses = true;
            // The full cached list is pushed. If nothing has been loaded yet, that list is still
            // null.
            getView().setAddresses(addresses);
        }
    }

    @Override
    public void collapseAddresses() {
        if (getView() != null) {
            showingAllAddresses = false;
            // Example: five addresses give a sublist of entries 0 to 2; three or fewer, or an
            // empty list, are pushed as they are.
            if (!WeatherFormatter.isNullOrEmpty(addresses) && addresses.size() > 3) {
                getView().setAddresses(addresses.subList(0, 3));
            } else {
                getView().setAddresses(addresses);
            }
        }
    }

    private void setEnableLockScreen(final boolean enabled) {
        // The value is stored and the switch updated before the service starts and before the
        // settings event goes out.
        AppPreferences.getInstance().setLockScreenEnabled(enabled);
        if (getView() != null) {
            getView().setLockScreenChecked(enabled);
        }
        if (enabled) {
            Toast.makeText(context, R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
            context.startService(new Intent(context, RegisterLockScreenService.class));
        } else {
            LockScreenHelper.getInstance().requestPermission(context);
        }
        postLockScreenSettings();
        if (getView() != null && homeScreenReady) {
            getView().onPause();
        }
    }

    private void postLockScreenSettings() {
        MessageEventSettings settings = new MessageEventSettings(EventSettings.LOCK_SCREEN_ENABLE);
        // The navigation flag lets onMessageEventSettings here ignore this event while other
        // subscribers still react to it.
        settings.setFromNavigation(true);
        EventBus.getDefault().post(settings);
    }

    private Observable<String> getCountryFromServer() {
        return Observable.create((ObservableOnSubscribe<String>) e -> {
            try {
                // A code stored by an earlier lookup is emitted as it is, with no network call.
                String defCountry = AppPreferences.getInstance().getCountryCodeByIp();
                if (defCountry.isEmpty()) {
                    try {
                        // The fetched code is stored only when it is non-empty and emitted
                        // lower-cased. A failed fetch is logged and emits nothing, so the chain
                        // falls back to "US".
                        String countryCode = new HttpFetcher().fetch("http://gsp1.apple.com/pep/gcc");
                        if (countryCode != null && !countryCode.isEmpty()) {
                            AppPreferences.getInstance().setCountryCodeByIp(countryCode);
                        }
                        if (countryCode != null) {
                            e.onNext(countryCode.toLowerCase());
                        }
                    } catch (Exception e1) {
                        Logger.logError(e1);
                    }
                } else {
                    e.onNext(defCountry);
                }
            } catch (Exception e1) {
                e.onNext("");
            }
            // Both paths complete the stream, which lets concat and first finish.
            e.onComplete();
        });
    }

    private Observable<String> getCountryFromSim() {
        return Observable.create((ObservableOnSubscribe<String>) e -> {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // The SIM country is used when it is exactly two letters. Otherwise the
                    // network country is tried, except on CDMA phones. When neither applies
                    // nothing is emitted, and concat moves on to the server lookup.
                    String countryCode = tm.getSimCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        e.onNext(countryCode.toLowerCase(Locale.US));
                    } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        countryCode = tm.getNetworkCountryIso();
                        if (countryCode != null && countryCode.length() == 2) {
                            e.onNext(countryCode.toLowerCase(Locale.US));
                        }
                    }
                }
            } catch (Exception e1) {
                e.onNext("");
            }
            e.onComplete();
        });
    }

    private void showLanguageDialog(String defaultCountry) {
        String[] keyLanguages = ResourceUtils.getStringArray(context, R.array.key_language_support);
        List<String> values = new ArrayList<>();
        // Starts as the auto label, so a stored language that matches no key selects index 0. The
        // search below ignores case, so capitalizing the auto label does not matter.
        String currentLanguage = context.getString(R.string.lbl_auto);
        int defIndex = 0;
        String deviceLanguage = WeatherFormatter.getDeviceLanguage(context, defaultCountry);
        boolean contains = false;
        for (String key : keyLanguages) {
            // A key such as "pt-BR" becomes language and country; a key with no dash is a bare
            // language. Each label is the locale's name in its own language.
            String[] languageArr = key.split("-");
            Locale locale = languageArr.length > 1 ? new Locale(languageArr[0], languageArr[1]) : new Locale(key);
            if (key.equalsIgnoreCase(LocaleHelper.getLanguage(context))) {
                currentLanguage = locale.getDisplayName(locale);
            }
            // English is kept out of the sorted part because it is inserted near the top below.
            if (!key.equalsIgnoreCase("en")) {
                if (key.equalsIgnoreCase(deviceLanguage)) contains = true;
                values.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
            }
        }
        Collections.sort(values);
        // Order: auto, English, device language (if supported), then the rest alphabetically
        if (!"en".equalsIgnoreCase(deviceLanguage) && contains) {
            Locale defaultLocale = Locale.forLanguageTag(deviceLanguage);
            values.add(0, WeatherFormatter.capitalize(defaultLocale.getDisplayName(defaultLocale)));
        }
        values.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        values.add(0, WeatherFormatter.capitalize(context.getString(R.string.lbl_auto)));
        int size = values.size();
        for (int i = 0; i < size; i++) {
            if (values.get(i).equalsIgnoreCase(currentLanguage)) {
                defIndex = i;
                break;
            }
        }
        LocaleHelper.getLanguage(context);
        final int selectedIndex = defIndex;
        // The chosen index is compared with the preselected one, so choosing the current entry
        // changes nothing.
        DialogUtils.showLanguageDialog(context, values, defIndex, (dialog, view, which, text) -> {
            if (which != selectedIndex) {
                if (which == 0) {
                    LocaleHelper.setLanguage(context, "auto");
                    showRestartDialog();
                } else {
                    String language = values.get(which);
                    // A label is mapped back to its key by comparing display names
                    // case-insensitively, which absorbs the capitalization. If no key matches,
                    // nothing is saved and no restart happens.
                    for (String key : keyLanguages) {
                        String[] languageArr = key.split("-");
                        Locale locale = languageArr.length > 1 ? new Locale(languageArr[0], languageArr[1]) : new Locale(key);
                        if (language.equalsIgnoreCase(locale.getDisplayName(locale))) {
                            LocaleHelper.setLanguage(context, key);
                            showRestartDialog();
                            break;
                        }
                    }
                }
            }
            return false;
        });
    }

    private void showRestartDialog() {
        // The dialog cannot be dismissed by the user; it stays up for 3000 ms before the restart
        // steps run.
        MaterialDialog dialog = new MaterialDialog.Builder(context).content(R.string.msg_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();

        new Handler().postDelayed(() -> {
            dialog.dismiss();
            // The ongoing notification and the widgets are refreshed before the process is killed.
            if (AppPreferences.getInstance().isOnGoingNotification()) {
                NotificationUtils.startOnGoingNotification(context);
            }
            WeatherFormatter.updateWidgets(context);
            restartApp(context);
        }, 3000);
    }

    // Schedules a relaunch of the launcher activity and then kills the process
    private void restartApp(final Context context) {
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    Intent mStartActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT replaces any pending intent left with the same
                        // request code. The RTC alarm fires 100 ms later, after System.exit has
                        // ended the process, and relaunches the app.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (mgr != null) {
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        }
                        System.exit(0);
                    } else {
                        // Each missing piece is logged and the method returns without exiting, so
                        // the app keeps running with the new setting stored.
                        Logger.logError("Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Logger.logError("Was not able to restart application, PM null");
                }
            } else {
                Logger.logError("Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Logger.logError("Was not able to restart application");
        }
    }
}
