/*
 * Builds the two pages of a lock screen shown from a Service. Page 0 holds the clock, current
 * conditions, an hourly strip and an unlock bar. Page 1 holds detailed conditions, hourly and
 * daily lists and ad containers. Both pages read the same WeatherEntity and timeZoneOffset given
 * at construction, and turn touches, unlocks and button clicks into LockScreenCallback and
 * OnLockActionListener calls. A minute time-tick receiver registered in the constructor refreshes
 * the banner clock, so the owner must call unregisterTimeReceiver when the lock screen goes away.
 */
package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.common.DateFormatter;
import com.common.Logger;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.Constants;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.NotificationChecker;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.customviews.UnlockBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockScreenPagerAdapter extends PagerAdapter {

    /**
     * Always a Service, since the constructor takes one, so there is no activity window; this is
     * why the settings dialog needs an overlay window type.
     */
    private Context context;
    private WeatherEntity weather;
    /**
     * Derived from the weather's timezone name. It stays 0 when the constructor gets null weather,
     * so hour lists and sunrise/sunset are then formatted with no shift.
     */
    private int timeZoneOffset = 0;
    /**
     * Set only by bindBannerLayout. Until page 0 is bound these are null and updateTime does
     * nothing.
     */
    private TextView timeView;
    private TextView ampmView;
    private String address;
    private LockScreenCallback callback;
    private OnLockActionListener listener;
    /**
     * Runs for each ACTION_TIME_TICK, which the system sends once a minute, keeping the banner
     * clock current without a timer of its own.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private ViewPager pager;

    public LockScreenPagerAdapter(Service context, WeatherEntity weather,
                                  String address, OnLockActionListener listener, LockScreenCallback callback, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.listener = listener;
        this.callback = callback;
        this.address = address;
        this.pager = pager;

        // Registered before any page exists; updateTime copes with this by returning while the
        // time views are still null.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            timeZoneOffset = WeatherFormatter.getTimezoneOffset(weather.getTimezone());
        }
    }

    /**
     * Only affects pages bound afterwards; text already set on bound pages keeps the old address.
     */
    public void setAddress(String address){
        this.address = address;
    }

    /**
     * Must be called by the owner when the lock screen is torn down. A second call, or a call
     * without a registration, throws from unregisterReceiver, and that exception is caught and
     * printed.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Fixed page count: 0 is the banner with clock and unlock bar, 1 is the detailed weather
        // page.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned only for a position other than 0 or 1, which ViewPager does not
        // request with a count of 2.
        View rootView = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                // Inflated with a null parent, so layout params come from addView. The view is
                // added before binding, so it stays in the pager even if binding fails.
                rootView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                if (container != null) {
                    container.addView(rootView, 0);

                    LockScreenViews views = new LockScreenViews();
                    try {
                        // Any exception while binding, including the one rethrown by
                        // bindBannerLayout, dismisses the lock screen through onUnlock rather than
                        // leaving a partly filled page.
                        bindBannerLayout(rootView, views);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onUnlock();
                        }
                    }
                }
                break;
            case 1:
                rootView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                if (rootView != null) {
                    // Same add-then-bind order as page 0, with the same unlock on failure.
                    container.addView(rootView, 1);

                    LockScreenViews views = new LockScreenViews();
                    try {
                        bindHomeLayout(rootView, views);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onUnlock();
                        }
                    }
                }
                break;
        }

        // The returned view is itself the page key: isViewFromObject compares it by identity and
        // destroyItem removes it by casting back.
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void bindHomeLayout(View rootView, final LockScreenViews views) {
        // With no weather the page stays as inflated: no ad, text or listeners are attached.
        if (weather != null) {
            int defaultImageResId = WeatherFormatter.getWeatherIconResId(weather.getCurrently().getIcon(),
                    weather.getCurrently().getSummary());
            boolean isFahrenheit = AppPreferences.getInstance().isFahrenheitTemperature();
            boolean is12HourFormat = AppPreferences.getInstance().isFormatTime12h();
            views.adsBanner = (LinearLayout) rootView.findViewById(R.id.ll_ads_banner_lock_screen);
            views.llNativeAdTop = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_lock_top);
            views.llNativeAdBottom = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_lock_botton);
            // The ad view is attached before the data checks below, so it appears even when the
            // method returns early.
            AdsHelper.attachAdView(views.adsBanner, Constants.bannerAdView);

            views.tvTemperatureDetails = (TextView)rootView.findViewById(R.id.tv_temperature_lock_details);
            views.tvTemperatureTypeDetails = (TextView)rootView.findViewById(R.id.tv_type_temperature_details);
            views.tvTemperatureMaxDetails = (TextView)rootView.findViewById(R.id.tv_temperature_max_lock_details);
            views.tvTemperatureMinDetails = (TextView)rootView.findViewById(R.id.tv_temperature_min_lock_details);
            views.tvWindDetails = (TextView)rootView.findViewById(R.id.tv_wind_details);
            views.tvWindSpeedDetails = (TextView)rootView.findViewById(R.id.tv_wind_speed_details);
            views.tvSummaryDetails = (TextView)rootView.findViewById(R.id.tv_summary_details);
            views.ivPrecipType = (ImageView)rootView.findViewById(R.id.iv_precip_type_lock_details);
            views.rvDayDetails = (RecyclerView) rootView.findViewById(R.id.rv_day_lock_details);
            views.rvHourDetails = (RecyclerView) rootView.findViewById(R.id.rv_hour_lock_details);

            views.tvName = (TextView) rootView.findViewById(R.id.tv_name_lock);
            views.tvHumidity = (TextView) rootView.findViewById(R.id.tvHumidity);
            views.tvPrecipitation = (TextView) rootView.findViewById(R.id.tvPrecipitation);
            views.tvApparentTemperature = (TextView) rootView.findViewById(R.id.tvWillHome);
            views.tvSunrise = (TextView) rootView.findViewById(R.id.tvSunrise);
            views.tvDewPoint = (TextView) rootView.findViewById(R.id.tvDewPoint);
            views.tvCloudCover = (TextView) rootView.findViewById(R.id.tvCloudCover);
            views.tvPressure = (TextView) rootView.findViewById(R.id.tvPressure);
            views.tvSunset = (TextView) rootView.findViewById(R.id.tvSunset);
            views.tvChanceOfRain = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);
            views.tvMoonPhase = (TextView) rootView.findViewById(R.id.tv_moon_phases);
            views.tvUvIndex = (TextView) rootView.findViewById(R.id.tv_uv_index);
            views.ivMoonPhase = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
            views.ivWeatherHome = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
            views.ivShare = (ImageView) rootView.findViewById(R.id.iv_share_details_lock);
            views.ivRate = (ImageView) rootView.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weather.getCurrently();
            List<DataDay> dailies;
            if (weather.getDaily() != null) {
                dailies = weather.getDaily().getData();
            } else {
                dailies = new ArrayList<>();
            }
            // An early return here leaves only the ad attached. Hourly data is read after this
            // check without a null test of its own.
            if (WeatherFormatter.isNullOrEmpty(dailies) || currently == null) {
                return;
            }

            // Caps the daily list at seven entries once there are eight or more: 8 days gives 7,
            // and 7 days stays 7. subList returns a view over the original list.
            dailies = !WeatherFormatter.isNullOrEmpty(dailies) && dailies.size() >= 8
                    ? dailies.subList(0, 7)
                    :dailies;
            List<DataHour> hours = weather.getHourly().getData();
            // Today is the first daily entry; the emptiness check above ensures it exists.
            DataDay today = weather.getDaily().getData().get(0);
            String timeZone = weather.getTimezone();

            views.tvName.setText(address);
            views.tvName.setSelected(true);

            // Both buttons only forward the click to the listener with fromPage true; what happens
            // next is up to the listener.
            views.ivShare.setOnClickListener(v -> listener.onLockClick(v,true));
            views.ivRate.setOnClickListener(v -> listener.onLockClick(v,true));

            // Cloud cover and humidity arrive as fractions: 0.456 gives 46, shown as "46 %".
            views.tvCloudCover.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + " %");
            views.ivPrecipType.setImageResource(defaultImageResId);
            views.ivWeatherHome.setImageResource(defaultImageResId);
            views.tvHumidity.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + " %");
            views.tvPressure.setText(
                    WeatherFormatter.formatPressure(
                            context,
                            currently.getPressure()));
            views.tvDewPoint.setText(WeatherFormatter.formatDewPoint(currently.getDewPoint()));
            views.tvSummaryDetails.setText(WeatherFormatter.getSummaryText(currently.getSummary(), context));
            views.tvWindDetails.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            // The number is truncated, not rounded: 5.7 shows as "5", followed by the level name
            // computed from the unrounded 5.7.
            views.tvUvIndex.setText(
                    String.valueOf((int) currently.getUvIndex())
                            + " (" + WeatherFormatter.getUvIndexLevel(context, currently.getUvIndex()) + ")");
            views.tvMoonPhase.setText(WeatherFormatter.getMoonPhaseName(weather.getDaily().getData().get(0).getMoonPhase(), context));
            views.ivMoonPhase.setImageResource(WeatherFormatter.getMoonPhaseIcon(weather.getDaily().getData().get(0).getMoonPhase()));

            String precipType = WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType());
            String probability =
                    WeatherFormatter.formatPrecipProbability(currently.getPrecipProbability());
            // trim removes only outer whitespace, such as the trailing space left when the
            // probability text is empty.
            views.tvChanceOfRain.setText(("(" + precipType + ") " + probability).trim());

            // Sunrise and sunset are epoch seconds. They are multiplied by 1000 to get
            // milliseconds and shifted by timeZoneOffset, so they show the forecast location's
            // time in 24-hour form or in 12-hour form with a marker.
            if (!is12HourFormat) {
                views.tvSunrise.setText(DateUtils.formatWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timeZoneOffset, "HH:mm"));

                views.tvSunset.setText(DateUtils.formatWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timeZoneOffset, "HH:mm"));
            } else {
                views.tvSunrise.setText(DateUtils.formatWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timeZoneOffset, "hh:mm a"));
                views.tvSunset.setText(DateUtils.formatWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timeZoneOffset, "hh:mm a"));
            }
            // Up to six fraction digits with trailing zeros dropped: 0.0125 formats as "0.0125"
            // and 2.0 as "2". It is handed only to formatPrecipIntensity.
            DecimalFormat df = new DecimalFormat("#0.######");
            views.tvWindSpeedDetails.setText(
                    WeatherFormatter.formatWindSpeed(
                            context,
                            currently.getWindSpeed()
                    )
            );

            views.tvPrecipitation.setText(WeatherFormatter.formatPrecipIntensity(context, currently.getPrecipIntensity(), df));
            // Weather values are held in Fahrenheit and converted only for the Celsius display;
            // the unit label is a single lowercase letter.
            if (isFahrenheit) {
                views.tvApparentTemperature.setText("" + Math.round(currently.getApparentTemperature()));
                views.tvTemperatureTypeDetails.setText("f");
                views.tvTemperatureDetails.setText("" + Math.round(currently.getTemperature()));
                views.tvTemperatureMinDetails.setText("" + Math.round(today.getTemperatureMin()));
                views.tvTemperatureMaxDetails.setText("" + Math.round(today.getTemperatureMax()));
            } else {
                views.tvApparentTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature())));
                views.tvTemperatureTypeDetails.setText("c");
                // Celsius values 1 to 9 get a leading zero, so 5 shows as "05"; 0, negatives and
                // 10 or more are shown as they are. Feels-like and min/max values are never
                // padded.
                if (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    views.tvTemperatureDetails.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    views.tvTemperatureDetails.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                }

                views.tvTemperatureMinDetails.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())));
                views.tvTemperatureMaxDetails.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())));
            }

            // Hours are formatted with the numeric offset, while days take the timezone name and
            // the unit flag, so each adapter formats its own rows.
            final AdapterWeatherHour mAdapterHour = new AdapterWeatherHour(context, hours, timeZoneOffset);
            final LinearLayoutManager mlayoutHour = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.rvHourDetails.setLayoutManager(mlayoutHour);
            views.rvHourDetails.setAdapter(mAdapterHour);
            mAdapterHour.notifyDataSetChanged();

            final AdapterWeatherDay mAdapterDay = new AdapterWeatherDay(context, dailies, timeZone, isFahrenheit, null);
            final LinearLayoutManager mlayoutDay = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.rvDayDetails.setLayoutManager(mlayoutDay);
            // Nested scrolling is off so the daily list does not scroll by itself inside its
            // parent; setHasFixedSize tells RecyclerView that item changes will not alter its
            // size.
            views.rvDayDetails.setNestedScrollingEnabled(false);
            views.rvDayDetails.setHasFixedSize(true);
            views.rvDayDetails.setAdapter(mAdapterDay);
            mAdapterDay.notifyDataSetChanged();

            // The RecyclerView's own onTouchEvent is called here and its result returned, so the
            // hour list still scrolls while every touch event also reaches onUserTouch.
            views.rvHourDetails.setOnTouchListener((v, event) -> {
                if (callback != null) {
                    callback.onUserTouch();
                }
                return views.rvHourDetails.onTouchEvent(event);
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindBannerLayout(View rootView, final LockScreenViews views) {
        try {
            boolean isFahrenheit = AppPreferences.getInstance().isFahrenheitTemperature();
            views.tvSummary = (TextView) rootView.findViewById(R.id.tv_summary_lock);
            views.tvTemperatureType = (TextView) rootView.findViewById(R.id.tv_type_temperate_lock);
            views.tvTimeHour = (TextView) rootView.findViewById(R.id.tv_time_hour_lock);
            views.tvTimeType = (TextView) rootView.findViewById(R.id.tv_type_time_lock_home);
            views.tvDay = (TextView) rootView.findViewById(R.id.tv_time_day_lock);
            views.tvTemperature = (TextView) rootView.findViewById(R.id.tv_temperature_lock);
            views.tvTemperatureMax = (TextView) rootView.findViewById(R.id.tv_temperature_max_lock);
            views.tvTemperatureMin = (TextView) rootView.findViewById(R.id.tv_temperature_min_lock);
            views.tvWindSpeed = (TextView) rootView.findViewById(R.id.tv_wind_speed);
            views.ivThumbnail = (ImageView) rootView.findViewById(R.id.iv_thumbnail_weather);
            views.rvHour = (RecyclerView) rootView.findViewById(R.id.rv_hour_weather);
            views.ivSetting = (ImageView) rootView.findViewById(R.id.iv_setting_lock);
            views.ivCamera = (ImageView) rootView.findViewById(R.id.iv_camera_lock);
            views.tvAddress = (TextView) rootView.findViewById(R.id.tv_address_lock);
            views.unlockBar = (UnlockBar) rootView.findViewById(R.id.iv_unlock);

            // Kept in fields so the time-tick receiver can update this page's clock. Each
            // rebinding of page 0 points them at the newest views.
            timeView = views.tvTimeHour;
            ampmView = views.tvTimeType;

            // init runs before the unlock listener is set; completing the unlock gesture ends in
            // callback.onUnlock.
            views.unlockBar.init();
            views.unlockBar.setOnUnlockListener(() -> {
                if (callback != null) {
                    callback.onUnlock();
                }
            });

            // Returns false so the UnlockBar still receives and handles the gesture itself; the
            // callback only learns that the bar was touched.
            views.unlockBar.setOnTouchListener((v, event) -> {
                callback.onUnlockBarTouched();
                return false;
            });

            // The listener is told first, and then the settings dialog opens with this page's
            // LockScreenViews.
            views.ivSetting.setOnClickListener(v -> {
                listener.onLockClick(v,true);
                showLockSettingsDialog(views, v);
            });

            views.ivCamera.setOnClickListener(v -> {
                listener.onLockClick(v,true);
            });

            // Without weather only the clock views, unlock bar and buttons are wired. updateTime
            // is not called in that case, so the clock stays blank until the next minute tick.
            if (weather != null) {
                Currently currently = weather.getCurrently();
                // get(0) on an empty daily list throws. The catch below logs the exception and
                // rethrows it, and instantiateItem then unlocks.
                DataDay today = weather.getDaily().getData().get(0);

                views.unlockBar.setContentDescription("Gif");
                views.tvAddress.setText(address);
                // The date comes from the device clock at bind time and is not refreshed by the
                // time tick.
                views.tvDay.setText(
                        WeatherFormatter.formatDate(context, System.currentTimeMillis()));

                views.tvSummary.setText(
                        WeatherFormatter.getSummaryText(currently.getSummary(), context));

                views.ivThumbnail.setImageResource(WeatherFormatter.getWeatherIconResId(currently.getIcon(), currently.getSummary()));
                // Fills the clock now so it is not blank until the first tick arrives.
                updateTime();
                views.tvWindSpeed.setText(
                        WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));
                if (isFahrenheit) {
                    views.tvTemperature.setText(String.valueOf(Math.round(currently.getTemperature())));
                    views.tvTemperatureMin.setText(
                            String.valueOf(Math.round(today.getTemperatureMin())));
                    views.tvTemperatureMax.setText(
                            String.valueOf(Math.round(today.getTemperatureMax())));
                    views.tvTemperatureType.setText("f");
                } else {
                    views.tvTemperatureType.setText("c");
                    // Same padding rule as the home page: 1 to 9 gets a leading zero, so 4 shows
                    // as "04".
                    long celsius = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()));
                    if ((celsius < 10 & Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                        views.tvTemperature.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        views.tvTemperature.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()))));
                    }
                    views.tvTemperatureMin.setText(
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin()))));
                    views.tvTemperatureMax.setText(
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax()))));
                }

                List<DataHour> dataHr = weather.getHourly().getData();
                final AdapterWeatherHour mAdapterHour = new AdapterWeatherHour(context, dataHr, timeZoneOffset);
                final LinearLayoutManager mlayoutHour = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.rvHour.setLayoutManager(mlayoutHour);
                views.rvHour.setItemAnimator(new DefaultItemAnimator());
                views.rvHour.setAdapter(mAdapterHour);
                mAdapterHour.notifyDataSetChanged();
            }

            // Set even without weather, so touches on an empty hour strip still reach onUserTouch.
            views.rvHour.setOnTouchListener((v, event) -> {
                if (callback != null) {
                    callback.onUserTouch();
                }
                return views.rvHour.onTouchEvent(event);
            });
        } catch (Exception e) {
            Logger.log(e);
            // Passed on so instantiateItem unlocks instead of showing a half-filled banner.
            throw e;
        }
    }

    private void showLockSettingsDialog(final LockScreenViews views, final View view) {

        // Built once per LockScreenViews and reused on later taps. A recreated page 0 gets a new
        // LockScreenViews and therefore a new dialog.
        if (views.renameDialog == null) {
            views.renameDialog = new Dialog(context);
            if (views.renameDialog.getWindow() != null) {
                views.renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            View dialogView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must be called before setContentView, and this order keeps that.
            views.renameDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service, so the dialog has no activity window token. It uses an
            // overlay window type instead: TYPE_APPLICATION_OVERLAY from Android O and
            // TYPE_SYSTEM_ALERT before it. Both need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                views.renameDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                views.renameDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            views.renameDialog.setContentView(dialogView);
            views.renameDialog.setCancelable(true);
            WeatherFormatter.resizeDialogView(context, dialogView, 90, -1);
        }

        final ToggleButton tgl_lockscreen = (ToggleButton) views.renameDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton tgl_noti = (ToggleButton) views.renameDialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView tv_Done = (TextView)views.renameDialog.findViewById(R.id.tvDoneLock);

        // Toggles are reset from preferences on every show, so changes are dropped when the dialog
        // is closed without Done.
        tgl_noti.setChecked(AppPreferences.getInstance().isOnGoingNotification());
        tgl_lockscreen.setChecked(AppPreferences.getInstance().isLockScreenEnabled());
        // The notification toggle can only be flipped while the system allows this app's
        // notifications.
        if (NotificationChecker.areNotificationsEnabled(context)) {
            tgl_noti.setClickable(true);
        }else tgl_noti.setClickable(false);
        // Listeners set again on each show replace the earlier ones, so repeated opens do not
        // stack handlers.
        tgl_noti.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (!NotificationChecker.areNotificationsEnabled(context)) {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Done dismisses the dialog and broadcasts the unlock action first, then applies the
        // toggles.
        tv_Done.setOnClickListener(v -> {
            listener.onLockClick(v,false);
            views.renameDialog.dismiss();
            sendUnlockBroadcast();
            // The ongoing-notification choice is saved only when system notifications are allowed.
            // Otherwise only a toast is shown and the preference is left unchanged.
            if (NotificationChecker.areNotificationsEnabled(context)) {
                if (tgl_noti.isChecked()) {
                    NotificationUtils.startOnGoingNotification(context);
                    AppPreferences.getInstance().setOnGoingNotification(true);
                }else {
                    NotificationUtils.cancelOnGoingNotification(context);
                    AppPreferences.getInstance().setOnGoingNotification(false);
                }
            }else {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

            // Only the off state is written. Turning the lock screen off saves false, stops
            // RegisterLockScreenService and unlocks; leaving it on writes nothing.
            if (!tgl_lockscreen.isChecked()) {
                AppPreferences.getInstance().setLockScreenEnabled(false);
                stopLockService();
                callback.onUnlock();
            }

            // Posted on every Done, whether or not anything changed, so subscribers re-read the
            // lock-screen setting.
            EventBus.getDefault().post(new MessageEventSettings(EventSettings.LOCK_SCREEN_ENABLE));
        });

        views.renameDialog.show();
    }

    private void stopLockService() {
        Intent intent = new Intent(context, RegisterLockScreenService.class);
        context.stopService(intent);
    }

    private void sendUnlockBroadcast() {
        // An implicit broadcast with an app-defined action; it reaches only receivers registered
        // for that exact action string.
        Intent unlockIntent = new Intent("com.weather.radar.channel.free.apps.today.weather.unlock");
        context.sendBroadcast(unlockIntent);
    }

    /**
     * One instance per instantiated page. The banner fills the first group of fields and the home
     * page fills the rest, so many fields stay null in any one instance.
     */
    private class LockScreenViews {
        TextView tvTimeHour;
        TextView tvTimeType;
        TextView tvDay;
        TextView tvTemperatureType;
        TextView tvTemperature;
        TextView tvTemperatureMax;
        TextView tvTemperatureMin;
        TextView tvWindSpeed;
        TextView tvAddress;
        TextView tvSummary;
        UnlockBar unlockBar;
        ImageView ivThumbnail;
        ImageView ivSetting;
        ImageView ivCamera;
        RecyclerView rvHour;

        /**
         * Settings dialog cached here, created lazily by showLockSettingsDialog.
         */
        private Dialog renameDialog;
        TextView tvName;

        TextView tvHumidity, tvPrecipitation, tvApparentTemperature, tvSunrise,
                tvDewPoint, tvCloudCover, tvPressure, tvSunset, tvChanceOfRain, tvMoonPhase, tvUvIndex, tvTemperatureDetails, tvTemperatureTypeDetails, tvTemperatureMaxDetails, tvTemperatureMinDetails, tvWindSpeedDetails, tvWindDetails, tvSummaryDetails;
        ImageView ivMoonPhase, ivPrecipType, ivWeatherHome, ivShare, ivRate;
        RecyclerView rvHourDetails, rvDayDetails;
        LinearLayout llNativeAdTop, llNativeAdBottom, adsBanner;
    }

    /**
     * Called on every minute tick and once when the banner binds with weather. It returns early
     * until page 0 has set the time views.
     */
    public void updateTime() {
        if (timeView == null || ampmView == null) {
            return;
        }

        try {
            // The preference is read on each call, so a changed 12/24-hour setting shows on the
            // next tick. The clock uses the device time, not timeZoneOffset.
            if (!AppPreferences.getInstance().isFormatTime12h()) {
                timeView.setText(DateFormatter.format((System.currentTimeMillis()), "HH:mm"));
                ampmView.setText("");
            } else {
                // The 12-hour form splits time and marker across two views: 14:05 gives "02:05"
                // plus the "a" marker text, such as "PM".
                String val = "hh:mm";
                String pm = "a";
                val = DateFormatter.format((System.currentTimeMillis()), val);
                pm = DateFormatter.format((System.currentTimeMillis()), pm);

                timeView.setText(val);
                ampmView.setText(pm);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so a failing tick does not crash the hosting service.
            Logger.log(e);
        }
    }
}
