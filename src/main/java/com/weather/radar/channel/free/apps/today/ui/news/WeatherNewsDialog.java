/*
 * Shows a daily weather card as a floating overlay dialog and fills it from a WeatherEntity.
 * show() inflates the layout, binds the views through ButterKnife, builds the window and calls
 * updateWeather() to fill today's temperatures, wind and precipitation. It then shows the card and
 * records the display in WeatherNewsPrefs. The click handlers and the back-key listener all end in
 * dismissDialog(), which lets the caller's dismiss listener fire, while the public dismiss()
 * closes the card silently. Views, dialog, context and preferences live in fields shared by these
 * methods, so show() must run before updateWeather(), showAds() or any handler can do useful work,
 * and unbind() releases the view fields once the card is done with.
 */
package com.weather.radar.channel.free.apps.today.ui.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.common.AppUtils;
import com.html.text.builder.HtmlTextBuilder;
import com.common.DateFormatter;
import com.common.Logger;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.BaseApplication;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.WidgetBackgrounds;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.services.LockScreenService;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsDialog {

    /**
     * Filled by WeatherNewsDialog_ViewBinding when show() binds the layout and set back to null by
     * unbind(), so every view field is null before show() and after unbind().
     */
    @BindView (R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;

    @BindView (R.id.tv_address_name)
    TextView tvAddressName;

    @BindView (R.id.tvDate)
    TextView tvDate;

    @BindView (R.id.tvHour)
    TextView tvHour;

    @BindView (R.id.tvHourType)
    TextView tvHourType;

    @BindView (R.id.tv_temp_min)
    TextView tvTempMin;

    @BindView (R.id.tv_temp_min_unit)
    TextView tvTempMinUnit;

    @BindView (R.id.tv_temp_max)
    TextView tvTempMax;

    @BindView (R.id.tv_temp_max_unit)
    TextView tvTempMaxUnit;

    /**
     * Despite the id it is bound to, this view shows the summary icon chosen in updateWeather().
     */
    @BindView (R.id.ivPrecipType)
    ImageView ivSummary;

    @BindView (R.id.tvSummary)
    TextView tvSummary;

    @BindView (R.id.tvWind)
    TextView tvWind;

    @BindView (R.id.tv_rain_probability)
    TextView tvRainProbability;

    /**
     * Gets a bare number through "%d" in both unit modes, while tvTempMax goes through
     * formatTemperature() in Celsius mode.
     */
    @BindView (R.id.tvMaxTemperature)
    TextView tvMaxTemperature;

    @BindView (R.id.tvMinTemperature)
    TextView tvMinTemperature;

    @BindView (R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;

    @BindView (R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;

    @BindView (R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;

    @BindView (R.id.ll_content_news)
    LinearLayout llContentNews;

    @BindView (R.id.container_weather_news)
    CardView containerWeatherNews;

    @BindView (R.id.rl_container)
    RelativeLayout rlContainer;

    @BindView (R.id.cb_never_show_again)
    CheckBox cbNeverShowAgain;

    /**
     * Set by show() and used by the handlers to start activities, stop the service and write
     * preferences; activity launches add FLAG_ACTIVITY_NEW_TASK so they also work from a
     * non-Activity context such as a service.
     */
    private Context context;

    private Address address;

    private Unbinder unbinder;

    /**
     * Null until show() creates it and again after dismissDialog(); dismiss() leaves the reference
     * in place.
     */
    private Dialog dialog;

    /**
     * Last entity passed to show() or updateWeather(); findTodayData() reads its daily list and
     * time zone from here.
     */
    private WeatherEntity weatherEntity;

    /**
     * Card width in dp, converted to pixels by AppUtils.dpToPx() at the end of show().
     */
    private final int cardWidth = 326;

    /**
     * Taps on the background image, never reset, so the second tap in this instance's life acts:
     * tap 1 gives 1 and nothing happens, tap 2 gives 2 and the app opens and the card closes.
     */
    private int containerClickCount = 0;

    /**
     * Counts back-key events. Each press sends a down and an up event, so the first press shows
     * the hint to press again and the second closes the dialog.
     */
    private int exitKeyCount = 0;

    /**
     * Created in show(); updateWeather() reads the dark background, 12-hour and Fahrenheit
     * settings from it.
     */
    private AppPreferences prefs;

    /**
     * Does nothing when any argument is null. Any failure while building or showing is logged and
     * swallowed; when the card could not be shown, the caller's dismiss listener fires at once.
     */
    public void show(Context context, Address address, WeatherEntity weatherEntity, DialogInterface.OnDismissListener onDismissListener) {
        if (context == null || address == null || weatherEntity == null) {
            return;
        }

        try {
            // Stored before anything can fail so the handlers and updateWeather() work on this
            // call's values.
            this.context = context;
            this.address = address;
            this.weatherEntity = weatherEntity;

            prefs = new AppPreferences(this.context);

            View view = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);

            // Binding fills every @BindView field and wires the @OnClick handlers; an id missing
            // from the layout throws here and ends in the catch.
            unbinder = ButterKnife.bind(this, view);

            // Description text followed by the app settings link
            HtmlTextBuilder textBuilder = new HtmlTextBuilder();
            // The HTML holds two font runs: white description text, a space, then the bold
            // settings label in the link color; a click anywhere on the TextView reaches
            // onOpenAppSettings().
            textBuilder.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description)).close().append(" ");
            textBuilder.bold().font().color(Color.parseColor("#42A8D0")).text(context.getString(R.string.lbl_app_settings)).close();

            // API 24 and later need the flags overload of Html.fromHtml; older releases only have
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(textBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(textBuilder.toString()));
            }

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the card's own drawing visible instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Neither the back key nor outside taps close the card on their own; the back key is
            // handled by the counting listener below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);

            // An overlay window type lets the card appear over other apps and from a non-Activity
            // context; API 26 and later require TYPE_APPLICATION_OVERLAY, earlier releases use
            // TYPE_SYSTEM_ALERT, and both need the overlay permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            dialog.setOnDismissListener(onDismissListener);

            // Copies the current window attributes so only size and placement change: full width,
            // height from content, centered.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // Filled before dialog.show() so the first frame already has data and the background
            // sizing is queued.
            updateWeather(weatherEntity);

            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    exitKeyCount++;

                    if (exitKeyCount == 2) {
                        AppUtils.showToast(context, R.string.msg_press_again_to_exit_dialog);
                    }

                    if (exitKeyCount == 4) dismissDialog();
                }

                // Leaving the event unconsumed does not close the card, because
                // setCancelable(false) already stops the default back handling.
                return false;
            });

            dialog.show();

            llTurnOffFeature.setVisibility(View.GONE);

            // Checked means "never show again", so the stored enabled flag is the inverse; the
            // change is then announced to EventBus subscribers of MessageEventSettings.
            cbNeverShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
                WeatherNewsPrefs.setNewsEnabled(WeatherNewsDialog.this.context, !isChecked);

                EventBus.getDefault().post(new MessageEventSettings(EventSettings.DAILY_WEATHER_NEWS_ENABLE));
            });

            // The cast holds only while the card's parent in the layout is a RelativeLayout;
            // otherwise the ClassCastException lands in the catch.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
            layoutParams.width = AppUtils.dpToPx(this.context, cardWidth);
            containerWeatherNews.setLayoutParams(layoutParams);

            // Reached only when every step above succeeded; markShownToday() stores today's date
            // so WeatherNewsPrefs.shouldShowNews() returns false for the rest of the day.
            WeatherNewsPrefs.incrementTurnOffCount(this.context);
            WeatherNewsPrefs.markShownToday(this.context);

        } catch (Exception e) {
            Logger.logError(e);
            // onDismiss gets null because no dialog may exist; a card that did show keeps its own
            // listener, so the caller is not told twice.
            if (dialog == null || !dialog.isShowing()) onDismissListener.onDismiss(null);
        }
    }

    /**
     * Removes the listener first so the caller's onDismissListener does not fire for this close,
     * and, unlike dismissDialog(), keeps the dialog reference.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    /**
     * Does nothing before show() has bound the views; a second call after binding throws from the
     * binding's unbind(), whose target is already cleared.
     */
    public void unbind() {
        if (unbinder != null) unbinder.unbind();
    }

    /**
     * A null ad changes nothing; otherwise the ad goes into the ads container and the background
     * is re-sized after layout, because the added view can make the card taller.
     */
    public void showAds(com.google.android.gms.ads.AdView ad) {
        if (ad != null) {
            AdsHelper.attachAdView(llAdsWeatherNews, ad);

            updateBackgroundHeight();
        }
    }

    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        containerClickCount++;

        if (containerClickCount >= 2) {
            openMainActivity();
            dismissDialog();
        }
    }

    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        // The lock screen service is stopped and the card closed before any launch; the
        // OPEN_APP_SETTINGS extra is attached only when a new MainActivity is started because the
        // app is not active.
        stopLockScreenService();
        dismissDialog();

        if (!BaseApplication.isActive()) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            mainIntent.putExtras(bundle);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }

        // Posted whether or not an activity was started, so an app that is already running also
        // gets the request through its EventBus subscribers.
        EventBus.getDefault().post(AutoStartAction.OPEN_NAV_MENU);
    }

    @OnClick (R.id.btn_got_it)
    void onGotIt() {
        dismissDialog();
    }

    @OnClick (R.id.btn_more_details)
    void onMoreDetails() {
        // Same path as the second tap on the background: open the app, then close the card.
        openMainActivity();
        dismissDialog();
    }

    /**
     * Needs show() to have bound the views and created prefs; called earlier, the first such
     * access throws, the catch runs dismissDialog() with no dialog, and nothing appears. Missing
     * current or daily data returns at once and leaves the views untouched.
     */
    @SuppressLint("DefaultLocale")
    public void updateWeather(WeatherEntity weatherEntity) {
        Logger.log("");

        if (weatherEntity == null || weatherEntity.getCurrently() == null || weatherEntity.getDaily() == null)
            return;

        this.weatherEntity = weatherEntity;

        try {
            Currently currentlyRes = weatherEntity.getCurrently();
            // Null when the daily list is empty or unreadable; the temperature lines below then
            // throw and the catch closes the card.
            DataDay todayData = findTodayData();

            containerWeatherNews.setVisibility(View.VISIBLE);

            int timeZoneOffset = WeatherFormatter.getTimezoneOffset(this.weatherEntity.getTimezone());
            int backgroundRes;
            int iconSummaryRes = WeatherFormatter.getWeatherIconResId(currentlyRes.getIcon(), currentlyRes.getSummary());
            // A summary containing "Humid" (case-sensitive) replaces the icon picked from the icon
            // code and summary.
            iconSummaryRes = currentlyRes.getSummary().contains("Humid") ? R.drawable.humidity : iconSummaryRes;

            backgroundRes = WidgetBackgrounds.getWidgetBackground(currentlyRes.getIcon());
            // The dark-background setting overrides the condition-based background.
            backgroundRes = prefs.isDarkBackgroundEnabled() ? R.drawable.dark_widget_bg : backgroundRes;

            ivBackgroundWeatherNews.setImageResource(backgroundRes);
            ivSummary.setImageResource(iconSummaryRes);

            tvDate.setText(DateUtils.formatDayAndDate(context, timeZoneOffset));
            tvHour.setText(DateUtils.formatNow(timeZoneOffset, "HH:mm"));

            // Cleared first so a marker from an earlier 12-hour update does not stay after a
            // switch to 24-hour; at 14:05, for example, the 12-hour branch shows 02:05 plus the
            // afternoon marker.
            tvHourType.setText("");

            if (prefs.isFormatTime12h()) {
                tvHour.setText(DateUtils.formatNow(timeZoneOffset, "hh:mm"));
                tvHourType.setText(DateUtils.formatNow(timeZoneOffset, "a"));
            }

            tvSummary.setText(WeatherFormatter.getSummaryText(currentlyRes.getSummary(), context));
            tvAddressName.setText(address.getAddressName());

            // Daily temperatures are read as Fahrenheit: this branch rounds them as they are, the
            // other converts first; a high of 71.6 shows as "72" with unit F.
            if (prefs.isFahrenheitTemperature()) {
                tvTempMax.setText(String.format("%d", Math.round(todayData.getTemperatureMax())));
                tvTempMin.setText(String.format("%d", Math.round(todayData.getTemperatureMin())));
                tvMinTemperature.setText(String.format("%d", Math.round(todayData.getTemperatureMin())));
                tvMaxTemperature.setText(String.format("%d", Math.round(todayData.getTemperatureMax())));
                tvTempMinUnit.setText("F");
                tvTempMaxUnit.setText("F");
            } else {
                tvTempMax.setText(WeatherFormatter.formatTemperature(Math.round(WeatherFormatter.fahrenheitToCelsius(todayData.getTemperatureMax()))));
                tvTempMin.setText(WeatherFormatter.formatTemperature(Math.round(WeatherFormatter.fahrenheitToCelsius(todayData.getTemperatureMin()))));
                tvMinTemperature.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(todayData.getTemperatureMin()))));
                tvMaxTemperature.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(todayData.getTemperatureMax()))));
                tvTempMinUnit.setText("C");
                tvTempMaxUnit.setText("C");
            }

            String windString = WeatherFormatter.formatWindSpeed(context, currentlyRes.getWindSpeed());
            String windBearingString = WeatherFormatter.getWindDirection(currentlyRes.getWindBearing(), context);
            tvWind.setText(windString + ", " + windBearingString);

            String precipType = WeatherFormatter.getPrecipTypeName(context, currentlyRes.getPrecipType());
            String precipProbability = WeatherFormatter.formatPrecipProbability(currentlyRes.getPrecipProbability());
            // trim only affects the end: when the probability text is empty the trailing space is
            // dropped, leaving "(type)"; the parentheses are added even for an empty type name.
            tvRainProbability.setText(("(" + precipType + ") " + precipProbability).trim());
        } catch (Exception e) {
            // Any failure closes the card, and if it was already showing the caller's listener
            // fires through dismissDialog().
            dismissDialog();
            Logger.logError(e);
        }

        // Runs after success and failure alike, so the background height is resynced either way.
        updateBackgroundHeight();
    }

    private void updateBackgroundHeight() {
        // Waits 250 ms on the calling thread's Looper, then posts to the container's queue so a
        // measured height is read; the background image takes that height, or 600 px while the
        // container still measures 0.
        new Handler().postDelayed(() -> {
            // Null once unbind() has cleared the views, so a late callback does nothing.
            if (rlContainer != null) {
                rlContainer.post(() -> {
                    try {
                        int height = rlContainer != null ? rlContainer.getMeasuredHeight() : 0;
                        Logger.log("height: " + height);
                        height = height <= 0 ? 600 : height;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
                        layoutParams.height = height;
                        ivBackgroundWeatherNews.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 250);
    }

    /**
     * Compares each day's timestamp, in seconds and so multiplied by 1000, with the current date,
     * both formatted in the entity's time zone, and falls back to the first day when none matches.
     * An empty list throws at get(0) and, like any other error, ends in a logged null.
     */
    private DataDay findTodayData() {
        if (weatherEntity != null) {
            try {
                List<DataDay> dailyData = weatherEntity.getDaily().getData();

                for (int i = 0; i < dailyData.size(); i++) {
                    String itemDataDate = DateFormatter.format(dailyData.get(i).getTime() * 1000L,
                            weatherEntity.getTimezone(), "dd-MM-yyyy");

                    String today = DateFormatter.format(System.currentTimeMillis(),
                            weatherEntity.getTimezone(), "dd-MM-yyyy");

                    if (itemDataDate.equals(today)) {
                        return dailyData.get(i);
                    }
                }

                return dailyData.get(0);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        return null;
    }

    private void stopLockScreenService() {
        // Stops LockScreenService only when it is running; a failing stop is printed and ignored.
        if (WeatherFormatter.isServiceRunning(context, LockScreenService.class)) {
            try {
                context.stopService(new Intent(context, LockScreenService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Dismisses a showing dialog and drops the reference either way, so later calls do nothing.
     * The caller's dismiss listener fires from here; a card that failed to fill before it was
     * shown ends show() through its catch.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void openMainActivity() {
        stopLockScreenService();

        if (!BaseApplication.isActive()) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity in the task forward instead of stacking
            // another; nothing is launched while the app is active.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
