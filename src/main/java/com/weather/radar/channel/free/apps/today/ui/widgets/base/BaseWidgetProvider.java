/*
 * Base class for the app's home-screen weather widgets. Subclasses supply the layout, the row
 * count, the provider class and the drawing of one widget, and this class runs everything around
 * that. onUpdate skips work while the screen is off, applies the locale, makes a temporary
 * WeatherSdk, loads unit and time preferences, draws each widget id, then releases the SDK. Taps
 * are sent as broadcasts back to the same provider class with an action extra, and onReceive
 * handles them. The widget's reported max height is stored per row count, and the layout-size
 * checks read it later.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.common.AppUtils;
import com.common.ConnectivityUtils;
import com.common.DateFormatter;
import com.common.Logger;
import com.common.PreferenceStore;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.customviews.BlurDrawable;
import com.weather.radar.channel.free.apps.today.services.WidgetService;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsActivity;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetAddressNavigator;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetPreferences;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.ui.widgets.items.WidgetDailyService;
import com.weather.radar.channel.free.apps.today.ui.widgets.items.WidgetHourlyService;
import com.weather.radar.channel.free.apps.today.util.AutoStartDialogUtils;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.ScreenUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.WidgetBackgrounds;

import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses implement updateWidgetInstance, getLayoutId, getRowCount and getWidgetClass; the
 * helpers here assume getRowCount returns 1 to 4.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Created on demand in onUpdate and onReceive and released and nulled at the end of each, so
     * it is only usable during those calls, including subclass rendering.
     */
    protected WeatherSdk weatherSdk;
    /**
     * "C" or "F"; loadPreferences sets it before any widget is drawn in onUpdate.
     */
    protected String temperatureUnit = "C";
    /**
     * "12h" or "24h"; the empty layouts use 12-hour format only when it equals "12h" and 24-hour
     * format otherwise.
     */
    protected String timeFormat = "12h";

    /**
     * Number of saved addresses, read from the address manager in onUpdate before rendering.
     */
    protected int itemCount = 0;

    /**
     * Built lazily from the address manager of the WeatherSdk present at the time; unlike
     * weatherSdk it is not set back to null after a call.
     */
    protected WidgetAddressNavigator navigator;


    /**
     * Handed to the navigator so that address switching can redraw widgets of the correct
     * provider.
     */
    public abstract Class getWidgetClass();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The auto-start check event is posted only when the helper says it should be shown;
        // whatever listens on the default bus handles it.
        if (AutoStartDialogUtils.shouldShowAutoStart(context))
            EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.CHECK_AUTO_START_MANAGER));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Same check as onEnabled, run again when the last widget of this provider is removed.
        if (AutoStartDialogUtils.shouldShowAutoStart(context))
            EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.CHECK_AUTO_START_MANAGER));
    }

    /**
     * Stores the new max height under a key chosen by row count, then sets the large-resolution
     * flag from a threshold per row count (100, 224, 345 or 468). For example, a two-row widget
     * reporting 230 stores 230 and sets the flag true, and 200 sets it false. A row count outside
     * 1 to 4 stores nothing and leaves the flag unchanged.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int mAppWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, mAppWidgetId, newOptions);
        context = LocaleHelper.applyLocale(context);

        // The options bundle must hold the max-height entry; the cast unboxes the stored Integer.
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        if (getRowCount() == 1) {
            PreferenceStore.put(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 2) {
            PreferenceStore.put(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 3) {
            PreferenceStore.put(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 4) {
            PreferenceStore.put(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }
        }

        // Widgets are redrawn after the height is saved so that the compact, warning and tall
        // checks read the new value.
        WeatherFormatter.updateWidgets(context);

        Logger.info("\n---------------" +
                "\nRow: " + getRowCount() +
                "\nmaxHeight: " + maxHeight +
                "\n---------------");
    }

    /**
     * Reads the last stored height, which defaults to 1 before any options change, so the answer
     * is false until a height has been reported. The compact thresholds (89, 198, 308, 417) sit
     * below the large-resolution ones. For example, a one-row height of 95 is compact but does not
     * meet the warning height. A Build.MODEL starting with the listed prefix forces true, but only
     * for one and two rows.
     */
    protected boolean shouldUseCompactLayout(Context context) {
        String deviceModel = Build.MODEL;

        if (getRowCount() == 1) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if(curMaxHeight >= 89 || deviceModel.startsWith("SM-G950F")) {
                return true;
            } else {
                return false;
            }
        } else if (getRowCount() == 2) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if(curMaxHeight >= 198 || deviceModel.startsWith("SM-G950F")) {
                return true;
            } else {
                return false;
            }
        } else if (getRowCount() == 3) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if(curMaxHeight >= 308) {
                return true;
            } else {
                return false;
            }
        } else if (getRowCount() == 4) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if(curMaxHeight >= 417) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Uses the same thresholds as the large-resolution flag set in onAppWidgetOptionsChanged, but
     * reads the stored height instead of the stored flag. It returns false for an unknown row
     * count or when no height has been stored.
     */
    protected boolean meetsWarningHeight(Context context) {
        if (getRowCount() == 1) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (curMaxHeight >= 100) return true;
        } else if (getRowCount() == 2) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (curMaxHeight >= 224) return true;
        } else if (getRowCount() == 3) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (curMaxHeight >= 345) return true;
        } else if (getRowCount() == 4) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (curMaxHeight >= 468) return true;
        }
        return false;
    }

    /**
     * These thresholds (125, 270, 415, 560) are the highest of the three checks. For example, a
     * three-row height of 400 meets the warning height (345) but not the tall height.
     */
    protected boolean meetsTallHeight(Context context) {
        if (getRowCount() == 1) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (curMaxHeight >= 125) return true;
        } else if (getRowCount() == 2) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (curMaxHeight >= 270) return true;
        } else if (getRowCount() == 3) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (curMaxHeight >= 415) return true;
        } else if (getRowCount() == 4) {
            int curMaxHeight = PreferenceStore.get(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (curMaxHeight >= 560) return true;
        }
        return false;
    }


    /**
     * Builds the date line in the given zone. The weekday is prepended only when the formatted
     * date does not already begin with it. For example, "Mon" with "3 Jun" gives "Mon, 3 Jun",
     * while "Mon, 3 Jun" is kept as it is.
     */
    protected String formatDateLine(Context context, String timezone, Currently currently) {
        StringBuilder result = new StringBuilder();

        // The weather time is in seconds and is scaled to milliseconds; with no current data the
        // device clock is used.
        long time = currently != null ? (currently.getTime() * 1000L) : System.currentTimeMillis();

        String dayOfWeek = DateFormatter.format(time, timezone, "EEE");
        String dateStr = DateUtils.formatDateInTimeZone(context, time, timezone);

        if (!dateStr.startsWith(dayOfWeek)) {
            result.append(dayOfWeek);
            result.append(", ");
        }

        result.append(dateStr);

        return result.toString().trim();
    }


    /**
     * Delegates to the formatter, passing icon first and summary second, the reverse of this
     * method's parameter order.
     */
    protected int resolveIconCode(String summary, String icon) {
        return WeatherFormatter.getWeatherIconResId(icon, summary);
    }

    /**
     * When the dark-background preference is on it overrides the icon-based background; the empty
     * views pass an empty icon.
     */
    protected int getBackgroundRes(Context context, String icon) {
        int backgroundRes = WidgetBackgrounds.getWidgetBackground(icon);
        AppPreferences appPreferences = new AppPreferences(context);
        return appPreferences.isDarkBackgroundEnabled() ? R.drawable.dark_widget_bg : backgroundRes;
    }

    /**
     * Does nothing while the screen is off, so those widgets keep their last content until a later
     * update runs with the screen on.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!ScreenUtils.isScreenOn(context)) {
            Logger.info("Return when screen is OFF");
            return;
        }
        context = LocaleHelper.applyLocale(context);

        if (weatherSdk == null) {
            weatherSdk = new WeatherSdk();
            weatherSdk.init(context, "com.weather.radar.channel.free.apps.today");
        }

        // Counted before the navigator and rendering so that subclasses see the current number of
        // addresses.
        itemCount = weatherSdk.getAddressManager().getAddresses().size();

        // Must run before rendering so that temperatureUnit and timeFormat match the user's
        // settings.
        loadPreferences(context);

        if (navigator == null) {
            navigator = new WidgetAddressNavigator(weatherSdk.getAddressManager());
        }

        // Each widget is drawn inside its own try, so an exception in one widget does not stop the
        // others from being updated.
        for (int appWidgetId : appWidgetIds) {
            Logger.log("appWidgetId: " + appWidgetId);
            try {
                updateWidgetInstance(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The SDK is released after every update pass, so each later onUpdate or onReceive creates
        // and initialises a new one.
        if (weatherSdk != null) {
            weatherSdk.release(context);
            weatherSdk = null;
        }
    }

    /**
     * Called from onUpdate once per widget id while weatherSdk, navigator, itemCount and the
     * preference fields are set.
     */
    public abstract void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Also used by showRefreshProgress to build the partial update, so it must return the layout
     * that holds both refresh views.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Selects the stored-height key and thresholds; only 1 to 4 have any effect.
     */
    public abstract int getRowCount();

    /**
     * Every button becomes a broadcast back to this provider, tagged with its action and widget
     * id. address must not be null, because its id is placed in the settings intent.
     */
    protected void bindClickIntents(Context context, RemoteViews views, int appWidgetId, Address address) {
        PendingIntent pendingNextIntent = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent pendingPrevIntent = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent pendingRefreshIntent = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");
        // The spinner and the warning icon use the fixed id 11 instead of the widget id. onReceive
        // has no branch for "fake", so a tap on the spinner goes only through super.onReceive.
        PendingIntent pendingFakeRefreshIntent = createActionIntent(context, 11, "fake");
        PendingIntent pendingPowerSaveMode = createActionIntent(context, 11, "com.weather.radar.channel.free.apps.todayWIDGET_POWER_SAVE_MODE_WARNING");

        views.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPrevIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, pendingFakeRefreshIntent);
        views.setOnClickPendingIntent(R.id.iv_widget_warning, pendingPowerSaveMode);

        PendingIntent hourlyIntent = createActionIntent(context, appWidgetId, "WIDGET_HOURLY_NEXT");
        PendingIntent dailyIntent = createActionIntent(context, appWidgetId, "WIDGET_DAILY_NEXT");

        // Taps on list rows are merged into these templates, so they reach the hourly and daily
        // paging branches of onReceive for this widget.
        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

        bindCalendarAlarmClicks(context, views, appWidgetId);

        // The widget id is used as the action so that each widget's settings PendingIntent is
        // distinct, since extras do not make intents differ. FLAG_UPDATE_CURRENT then replaces the
        // address id extra.
        Intent intentOpenSettings = new Intent(context, SettingsActivity.class);
        intentOpenSettings.setAction(String.valueOf(appWidgetId));
        intentOpenSettings.putExtra("ADDRESS_ID", address.getId());
        intentOpenSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openSettingsIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intentOpenSettings,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.rl_widget, openSettingsIntent);

        // No action is set here, so every widget shares one PendingIntent for the widget-settings
        // screen.
        Intent intentOpenWidgetSettings = new Intent(context, SettingsActivity.class);
        intentOpenWidgetSettings.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        intentOpenWidgetSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openWidgetSettingsIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intentOpenWidgetSettings,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.iv_widget_setting, openWidgetSettingsIntent);

        if (WidgetPreferences.isShowSettingOnWidget(context)) {
            views.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

        // The warning icon appears only in power-save mode, and tapping it shows the toast handled
        // in onReceive.
        if (WeatherFormatter.isPowerSaveMode(context)){
            views.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }
    }

    /**
     * Shared by the full and empty layouts, so date and time taps work even when no location is
     * shown.
     */
    private void bindCalendarAlarmClicks(Context context, RemoteViews views, int appWidgetId) {
        //onClick Date -> open Calendar
        PendingIntent pendingOpenCalendarIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        views.setOnClickPendingIntent(R.id.tv_widget_date, pendingOpenCalendarIntent);
        //onClick Time -> open Alarm
        PendingIntent pendingOpenAlarmIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        views.setOnClickPendingIntent(R.id.tv_widget_hour, pendingOpenAlarmIntent);
    }

    /**
     * Starts from the weather offset in hours converted to milliseconds; for example, 5.5 becomes
     * 19,800,000. For the current address the device zone is used, and for other addresses the
     * zone named in the weather data. TimeZone.getTimeZone returns GMT for an unknown ID, which
     * never observes DST, so the weather offset is kept. Any exception, such as a null argument,
     * yields 0.
     */
    protected int getTimezoneOffset(Address address, WeatherEntity weather) {
        try {
            int timeZoneOffset;

            timeZoneOffset = (int) (weather.getOffset() * 60 * 60 * 1000);

            // Outside daylight saving time the offset reported with the weather data is kept
            if (address.getIsCurrentAddress()) {
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    // The result is the raw offset plus DST savings; for example, raw +1h plus 1h
                    // gives 7,200,000.
                    timeZoneOffset = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
                }
            } else {
                TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    timeZoneOffset = timeZone.getRawOffset() + timeZone.getDSTSavings();
                }
            }

            return timeZoneOffset;
        } catch (Exception ex) {
            Logger.logError(ex);
            return 0;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so that the standard widget broadcasts still reach onUpdate and the
        // other callbacks. The code below reacts only to intents whose extras carry a non-empty
        // custom action.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            String action = "";
            // Stays -1 when the intent has no widget id extra.
            int mAppWidgetId = -1;
            Bundle extras = intent.getExtras();
            if (extras.containsKey("com.weather.radar.channel.free.apps.todayWIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.weather.radar.channel.free.apps.todayWIDGET_ACTION", ""));
            }
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if (!action.isEmpty()) {
                Logger.info("[" + mAppWidgetId + "]: " + action);

                if (weatherSdk == null) {
                    weatherSdk = new WeatherSdk();
                    weatherSdk.init(context, "com.weather.radar.channel.free.apps.today");
                }

                if (navigator == null) {
                    navigator = new WidgetAddressNavigator(weatherSdk.getAddressManager());
                }

                // The action names are all different, so at most one branch below runs for a given
                // intent.
                if (action.equals("WIDGET_NEXT")) {
                    navigator.showNextAddress(context, mAppWidgetId, getWidgetClass());
                }

                if (action.equals("WIDGET_PREVIOUS")) {
                    navigator.showPreviousAddress(context, mAppWidgetId, getWidgetClass());
                }

                if (action.equals("WIDGET_REFRESH")) {
                    // The widget's address is marked as updated before the request, which is the
                    // same step refreshIfStale takes. If the address no longer exists, nothing
                    // else happens.
                    long addressId = WidgetStore.loadWidgetAddressId(context, mAppWidgetId);
                    WidgetStore.markUpdated(addressId);
                    Address address = weatherSdk.getAddressManager().getAddress(addressId);
                    Logger.info("address_id: " + addressId);
                    if (address != null) {
                        // Must come before showRefreshProgress, which checks isRefreshing to pick
                        // the spinner over the refresh icon.
                        WidgetStore.setRefreshing(mAppWidgetId, String.valueOf(addressId));
                        requestRefresh(context, address);
                        showRefreshProgress(context, mAppWidgetId);
                    }
                }

                if (action.equals("WIDGET_HOURLY_NEXT")) {
                    // The widget id is recorded as a string, and the data-changed notice makes the
                    // list reload for that widget.
                    WidgetStore.hourlyPageRequests.add(String.valueOf(mAppWidgetId));
                    WeatherFormatter.notifyWidgetDataChanged(context, mAppWidgetId);
                }

                if (action.equals("WIDGET_DAILY_NEXT")) {
                    WidgetStore.dailyPageRequests.add(String.valueOf(mAppWidgetId));
                    WeatherFormatter.notifyWidgetDataChanged(context, mAppWidgetId);
                }

                if (action.equals("WIDGET_OPEN_CALENDAR")) {
                    // A preference decides whether a date tap opens the calendar or this widget's
                    // settings screen.
                    if (WidgetPreferences.isOpenCalendarWhenClickDate(context)) {
                        WeatherFormatter.openCalendar(context);
                    } else {
                        openSettingsForAddress(context, mAppWidgetId);
                    }
                }

                if (action.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetPreferences.isOpenAlarmWhenClickTime(context)) {
                        WeatherFormatter.openAlarm(context);
                    } else {
                        openSettingsForAddress(context, mAppWidgetId);
                    }
                }

                if (action.equals("com.weather.radar.channel.free.apps.todayWIDGET_POWER_SAVE_MODE_WARNING")) {
                    // The locale is applied here because this branch does not replace the context
                    // the way onUpdate does.
                    AppUtils.showToast(LocaleHelper.applyLocale(context), R.string.msg_power_save_mode_is_active);
                }

                // Runs after every handled action, so an SDK created by this call is never kept.
                if (weatherSdk != null) {
                    weatherSdk.release(context);
                    weatherSdk = null;
                }
            }
        }
    }

    /**
     * Opens settings with the address stored for this widget. Any exception, such as a failed
     * startActivity, is printed and then ignored.
     */
    private void openSettingsForAddress(Context context, int appWidgetId) {
        try {
            long addressId = WidgetStore.loadWidgetAddressId(context, appWidgetId);
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("ADDRESS_ID", addressId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout used when there is nothing to show. The date uses the device zone and the current
     * time, because a null Currently falls back to the clock. The time follows timeFormat, which
     * stays "12h" unless loadPreferences has run on this instance. Unlike bindClickIntents, the
     * settings tap carries the widget id instead of an address id.
     */
    public RemoteViews createEmptyViews(Context context, int mAppWidgetId) {
        RemoteViews emptyRemoteViews;
        emptyRemoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        emptyRemoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        emptyRemoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID(), null));
        emptyRemoteViews.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundRes(context, ""));

        if (timeFormat.equals("12h")) {
            emptyRemoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyRemoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(System.currentTimeMillis(), "HH:mm"));
        }

        bindCalendarAlarmClicks(context, emptyRemoteViews, mAppWidgetId);

        Intent intentOpenSettings = new Intent(context, SettingsActivity.class);
        intentOpenSettings.setAction(String.valueOf(mAppWidgetId));
        intentOpenSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intentOpenSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openSettingsIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intentOpenSettings,
                PendingIntent.FLAG_UPDATE_CURRENT);

        emptyRemoteViews.setOnClickPendingIntent(R.id.rl_widget, openSettingsIntent);
        return emptyRemoteViews;
    }

    /**
     * Same as createEmptyViews, except that no background resource is set; instead a dark bitmap
     * is applied using the transparent-opacity preference.
     */
    public RemoteViews createTransparentEmptyViews(Context context, int mAppWidgetId) {
        RemoteViews emptyRemoteViews;
        emptyRemoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        emptyRemoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        emptyRemoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID(), null));

        if (timeFormat.equals("12h")) {
            emptyRemoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyRemoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(System.currentTimeMillis(), "HH:mm"));
        }

        bindCalendarAlarmClicks(context, emptyRemoteViews, mAppWidgetId);
        applyBackgroundAlpha(context, emptyRemoteViews, mAppWidgetId, WidgetPreferences.getTransparentOpacity(context));

        Intent intentOpenSettings = new Intent(context, SettingsActivity.class);
        intentOpenSettings.setAction(String.valueOf(mAppWidgetId));
        intentOpenSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intentOpenSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openSettingsIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intentOpenSettings,
                PendingIntent.FLAG_UPDATE_CURRENT);

        emptyRemoteViews.setOnClickPendingIntent(R.id.rl_widget, openSettingsIntent);
        return emptyRemoteViews;
    }

    /**
     * Each adapter intent gets its own serialised form as data, so the intents for different
     * widget ids compare as different and each widget gets its own list factory. Extras alone
     * would not separate them.
     */
    @TargetApi(14)
    protected void bindRemoteAdapters(Context context, RemoteViews views, int mAppWidgetId) {
        Intent daily = new Intent(context, WidgetDailyService.class);
        daily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        daily.setData(Uri.parse(daily.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, daily);
        views.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent hourly = new Intent(context, WidgetHourlyService.class);
        hourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        hourly.setData(Uri.parse(hourly.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourly);
        views.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /*backgroundの透明度を調整*/
    protected void applyBackgroundAlpha(Context context, RemoteViews views, int mAppWidgetId, float alpha) {
        try {
            Drawable drawable = createGradient(context, ContextCompat.getColor(context, R.color.dark), ContextCompat.getColor(context, R.color.dark));
            drawable.setAlpha(Math.round(255 * alpha));
            Bitmap bitmap = BlurDrawable.toBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);
            BlurDrawable blurDrawable = new BlurDrawable(bitmap);
            blurDrawable.setRadius(50);
            blurDrawable.draw(canvas);

            views.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            Logger.logError(e);
        }
    }


    /**
     * Requests a refresh only when all three arguments are non-null, the store says an update is
     * due, the network is up and the data is at least 30 minutes old (1,800,000 ms). For example,
     * data updated 40 minutes ago is 2,400,000 ms old and triggers a refresh. The absolute value
     * treats an update time in the future as an age too.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weatherEntity) {
        if (context != null && address != null && weatherEntity != null) {
            boolean isNeed = WidgetStore.isUpdateDue(address.getId());
            if (isNeed) {
                if (ConnectivityUtils.isNetworkAvailable(context)) {
                    long age = Math.abs(System.currentTimeMillis() - weatherEntity.getUpdated());
                    if (age >= 1800000L) {
                        // Marked before the request so that another check in the same pass does
                        // not queue a second refresh for the same address.
                        WidgetStore.markUpdated(address.getId());
                        requestRefresh(context, address);
                    }
                }
            }
        }
    }

    /**
     * Left-to-right two-colour gradient with the drawable's default shape and bounds.
     */
    private GradientDrawable createGradient(Context context, int colorStart, int colorEnd) {
        GradientDrawable gradientDrawable;
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                colorStart, colorEnd});
        return gradientDrawable;
    }

    /**
     * Re-read on every update pass, so changes to the settings show up on the next redraw.
     */
    protected void loadPreferences(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);

        if (appPreferences.isFormatTime12h()) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (appPreferences.isFahrenheitTemperature()) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * An explicit intent to the runtime subclass, so the tap returns to the provider that drew it.
     * The action joins the name and the id, for example "WIDGET_NEXT42", which keeps the
     * PendingIntents distinct although the request code is always 0. onReceive reads the action
     * from the extra, not from getAction.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.weather.radar.channel.free.apps.todayWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Queues the widget service with the address id; any failure is logged, and no refresh
     * happens.
     */
    protected void requestRefresh(Context context, Address address) {
        try {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", address.getId());
            WidgetService.enqueueWidgetRefresh(context, intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * A partial update that changes only the two refresh views and leaves the rest of the widget
     * as it was drawn.
     */
    protected void showRefreshProgress(Context context, int appWidgetId) {
        final RemoteViews updateWidView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The spinner shows only while this id is marked as refreshing. Otherwise the plain
        // refresh icon is shown.
        if (WidgetStore.isRefreshing(appWidgetId)) {
            updateWidView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateWidView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            updateWidView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            updateWidView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, updateWidView);
    }

}
