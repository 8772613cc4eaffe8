/*
 * Collects the first-run settings in memory, fills in defaults from the device and the current
 * address, and writes them to AppPreferences when the user finishes. loadSettings reads the system
 * date and time formats and the stored wind speed unit. An address sync in onResume, like an
 * ADDRESS_LIST_CHANGED event from EventBus, can switch the defaults to Fahrenheit or mph based on
 * the address country code. Toggle changes and the wind speed dialog update the in-memory state,
 * which saveSettings persists and uses for notification jobs; attach and detach must stay paired
 * for the event registration.
 */
package com.weather.radar.channel.free.apps.today.ui.settings;

import com.common.ConnectivityUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.common.DateFormatter;
import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.network.callback.ApiCallback;
import com.maryuvarova.weathersdk.network.task.AddressSyncTask;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.Settings;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;
import com.weather.radar.channel.free.apps.today.net.HttpFetcher;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsContract.SettingsPresenterContract;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsContract.SettingsViewContract;
import com.weather.radar.channel.free.apps.today.util.CountryCodes;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.NotificationChecker;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.DateFormatOptions;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsPresenter extends BaseActivityPresenter<SettingsViewContract> implements SettingsPresenterContract {
    /**
     * Name of a WindSpeed constant; loadSettings fills it from preferences, and until then it is
     * null.
     */
    private String windSpeedUnit;
    /**
     * Holds toggle values until saveSettings writes them.
     */
    private Settings settings = new Settings();
    /**
     * Set once an ADDRESS_LIST_CHANGED event arrives; from then on address sync results no longer
     * reapply the units.
     */
    private boolean addressListChanged;

    @Override
    public void attach(Context c) {
        super.attach(c);
        // Registration lets onMessageEvent receive AutoStartEvent; detach unregisters to balance
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadSettings(Context context) {
        if (context == null) return;
        // The context stored here is later used by the wind speed dialog, the formatters and
        // saveSettings.
        this.context = context;

        // Detect date format
        detectDateFormat();

        // Detect time format
        detectTimeFormat();

        // get unit
        windSpeedUnit = AppPreferences.getInstance().getWindSpeedUnit();

        if (getView() != null) {
            // WindSpeed.valueOf throws IllegalArgumentException unless the stored string names a
            // WindSpeed constant.
            getView().showWindSpeedText(WeatherFormatter.getUnitName(context, WindSpeed.valueOf(windSpeedUnit)));
            getView().setNotificationsEnabled(NotificationChecker.areNotificationsEnabled(context));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync only starts with a network available, and its failure callback does nothing,
        // leaving the current defaults.
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            new AddressSyncTask(context, new ApiCallback() {
                @Override
                public void onSuccess(String result, long time) {
                    // After an address-list event has already applied the units, a later sync
                    // result skips applying them again.
                    if (!addressListChanged) {
                        applyAddressUnits();
                    }
                }

                @Override
                public void onFailure(String message) {

                }
            }).start();
        }
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartEvent event) {
        if (event == null) return;
        // Other AutoStart actions are ignored here.
        if (event.action == AutoStartAction.ADDRESS_LIST_CHANGED) {
            addressListChanged = true;
            applyAddressUnits();
        }
    }

    private void applyAddressUnits() {
        // Without a current address nothing changes.
        Address address = WeatherSdk.getInstance().getAddressManager().getCurrentAddress();
        if (address == null) return;
        // The two lists are checked independently: a code in the primary list selects Fahrenheit,
        // a code in the secondary list selects mph, and a code in both gets both. Each loop stops
        // at its first match, and units are only ever switched on here, never back.
        for (int i = 0; i < CountryCodes.COUNTRY_CODES_PRIMARY.length; i++) {
            if (CountryCodes.COUNTRY_CODES_PRIMARY[i].equals(address.getCountry_code())) {
                settings.isTemperatureF = true;
                if (getView() != null) {
                    // Checking the toggle also fires its listener, which sets the same field again
                    // through onToggleChanged.
                    getView().setTemperatureChecked(true);
                }
                break;
            }
        }
        for (int i = 0; i < CountryCodes.COUNTRY_CODES_SECONDARY.length; i++) {
            if (CountryCodes.COUNTRY_CODES_SECONDARY[i].equals(address.getCountry_code())) {
                windSpeedUnit = WindSpeed.Mph.toString();
                if (getView() != null) {
                    getView().showWindSpeedText(WeatherFormatter.getUnitName(context, WindSpeed.valueOf(windSpeedUnit)));
                }
                break;
            }
        }
    }

    @Override
    public void detectCountryCode() {
        // The fetch runs on an IO thread and the result is delivered on the main thread, where it
        // is only logged.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                HttpFetcher fetcher = new HttpFetcher();
                String code = fetcher.fetch("http://gsp1.apple.com/pep/gcc");

                // Only a non-empty code is stored, so an empty reply keeps any earlier stored
                // code.
                if (!TextUtils.isEmpty(code)) {
                    AppPreferences.getInstance().setCountryCodeByIp(code);
                    Logger.log("CountryCodeByIP: " + code);
                }

                // An exception from the fetch, or from lowercasing a null code, goes to the catch,
                // which emits an empty string, so the stream emits exactly one value and then
                // completes.
                emitter.onNext(code.toLowerCase());
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) result -> {
            Logger.log(result);
        });
    }

    @Override
    public void onToggleChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == null) return;
        // Each case copies the new checked state into the matching settings field; ids not listed
        // are ignored.
        switch (compoundButton.getId()) {
            case R.id.tgLock_settings:
                settings.isLockScreen = b;
                break;
            case R.id.tgNotifi_settings:
                settings.isDailyNotification = b;
                break;
            case R.id.tgTemperature_setting:
                settings.isTemperatureF = b;
                break;
            case R.id.tg_notifi_on_going_settings:
                settings.isOngoingNotification = b;
                break;
            case R.id.tg_format_time_setting:
                settings.isTimeFormat12 = b;
                break;
        }
    }

    @Override
    public void showWindSpeedPicker() {
        // Positions 0 to 4 map in order to Mph, Kmh, Ms, Knot and Fts; choosing position 2, for
        // example, stores the Ms constant name and shows its display name. Any other position
        // leaves the unit unchanged and windSpeed null, so the label stays as it was.
        DialogUtils.showWindSpeedDialog(context, windSpeedUnit, (dialog, view, position, text) -> {
            String windSpeed = null;
            if (position == 0) {
                windSpeedUnit = WindSpeed.Mph.toString();
                windSpeed = WeatherFormatter.getUnitName(context, WindSpeed.Mph);
            } else if (position == 1) {
                windSpeedUnit = WindSpeed.Kmh.toString();
                windSpeed = WeatherFormatter.getUnitName(context, WindSpeed.Kmh);
            } else if (position == 2) {
                windSpeedUnit = WindSpeed.Ms.toString();
                windSpeed = WeatherFormatter.getUnitName(context, WindSpeed.Ms);
            } else if (position == 3) {
                windSpeedUnit = WindSpeed.Knot.toString();
                windSpeed = WeatherFormatter.getUnitName(context, WindSpeed.Knot);
            } else if (position == 4) {
                windSpeedUnit = WindSpeed.Fts.toString();
                windSpeed = WeatherFormatter.getUnitName(context, WindSpeed.Fts);
            }

            if (getView() != null && !TextUtils.isEmpty(windSpeed)) {
                getView().showWindSpeedText(windSpeed);
            }
            return true;
        });
    }

    @Override
    public void saveSettings() {
        // All preferences are written before any notification work, so they are saved even when
        // notifications are blocked.
        AppPreferences.getInstance().setFirstSetting(true);
        AppPreferences.getInstance().setMember(true);
        AppPreferences.getInstance().setFormatTime12h(settings.isTimeFormat12);
        AppPreferences.getInstance().setLockScreenEnabled(settings.isLockScreen);
        AppPreferences.getInstance().setOnGoingNotification(settings.isOngoingNotification);
        AppPreferences.getInstance().setFahrenheitTemperature(settings.isTemperatureF);
        AppPreferences.getInstance().setSettingCurrentLocation(true);
        AppPreferences.getInstance().setWindSpeedUnit(windSpeedUnit);
        AppPreferences.getInstance().setDailyNotification(settings.isDailyNotification);

        // Jobs are scheduled or cancelled only when system notifications are allowed; otherwise a
        // toast asks the user to enable them and existing jobs are left alone.
        if (NotificationChecker.areNotificationsEnabled(context)) {
            // daily notification
            if (settings.isDailyNotification) {
                NotificationUtils.scheduleDailyNotificationJobs();
            } else {
                NotificationUtils.cancelDailyNotificationJobs();
            }

            // on going notification
            if (settings.isOngoingNotification) {
                NotificationUtils.startOnGoingNotification(context);
            } else {
                NotificationUtils.cancelOnGoingNotification(context);
            }
        }else{
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void detectTimeFormat() {
        try {
            // A 12-hour system format usually separates the time from its AM/PM marker with a
            // space, as in "9:30 PM", while a 24-hour one gives "21:30"; only the space case
            // switches on the 12-hour setting, and trim() keeps edge spaces from counting.
            String defaultTimeFormat = android.text.format.DateFormat.getTimeFormat(context).format(System.currentTimeMillis()).trim();
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                if (getView() != null) {
                    getView().setTimeFormatChecked(true);
                }
            }
            Logger.log("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void detectDateFormat() {
        try {
            // The DATE_FORMAT system setting may be empty, in which case the locale's medium date
            // format is used.
            String format = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

            java.text.DateFormat dateFormat;
            if (TextUtils.isEmpty(format)) {
                dateFormat = DateFormat.getMediumDateFormat(context);
            } else {
                dateFormat = new SimpleDateFormat(format);
            }

            String currentTime = dateFormat.format(System.currentTimeMillis()).trim();

            Logger.log("currentTime: " + currentTime);
            // The current time is formatted with each option and compared with the system's
            // output; the first identical string decides the stored pattern, and if none matches
            // the stored date format is left unchanged.
            for (int i = 0; i < DateFormatOptions.DATE_FORMATS.length; i++) {
                String optionDate = DateFormatter.format(System.currentTimeMillis(), DateFormatOptions.DATE_FORMATS[i]).trim();
                if (optionDate.equals(currentTime)) {
                    AppPreferences.getInstance().setDateFormat(DateFormatOptions.DATE_FORMATS[i]);
                    Logger.log("Date pattern: " + DateFormatOptions.DATE_FORMATS[i]);
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so loadSettings goes on to detect the time format and the
            // wind speed unit.
            Logger.log(e);
        }
    }
}
