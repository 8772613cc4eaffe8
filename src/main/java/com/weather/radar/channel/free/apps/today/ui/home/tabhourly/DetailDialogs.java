/*
 * Fills and shows three full-width popup dialogs: current conditions with the day's high and low,
 * extra current readings with today's sunrise, sunset and moon phase, and a detail view for either
 * one day or one hour. Each dialog inflates its layout on the first call only, keeps the child
 * views in fields, and reuses that same view tree on every later call, so an instance carries
 * state between calls. Before a cached tree goes into a new Dialog it is detached from any earlier
 * parent. Its close button then gets a new listener that dismisses the newest Dialog. Model
 * timestamps are in seconds and are multiplied by 1000 before being formatted with a timezone
 * offset.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabhourly;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.Logger;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.text.DecimalFormat;

public class DetailDialogs {
    /**
     * Moon-phase text of the day/hour dialog, looked up in showHourDetailDialog together with the
     * other item* views.
     */
    private TextView itemMoonPhase;
    /**
     * Moon-phase image of the weather detail dialog, set from the first daily entry's moon phase.
     */
    private ImageView weatherMoonIcon;

    /**
     * Shows current conditions, taking the high and low from dataDay and every other value from
     * currently; offsetTimezone shifts both the date and the clock line. A null currently or
     * dataDay throws inside the try below, so the exception is logged and no dialog appears.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int offsetTimezone,
            DataDay dataDay) {

        // Inflating with a null root means the layout's root params are not applied; the lookups
        // run once, and every later call writes into these same views.
        if (currentlyView == null) {
            currentlyView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.dialog_detail_currently, null);
            currentlyDate = currentlyView.findViewById(R.id.tvDate);
            currentlyHour = currentlyView.findViewById(R.id.tvHour);
            currentlyTemperature = currentlyView.findViewById(R.id.tvTemperature);
            currentlyTypeTemperature = currentlyView.findViewById(R.id.tvTypeTemperature);
            currentlyMaxTemperature = currentlyView.findViewById(R.id.tvMaxTemperature);
            currentlyMinTemperature = currentlyView.findViewById(R.id.tvMinTemperature);
            currentlyRainProbability = currentlyView.findViewById(R.id.tv_rain_probability);
            currentlyWind = currentlyView.findViewById(R.id.tvWind);
            currentlySummary = currentlyView.findViewById(R.id.tvSummary);
            currentlyIcon = currentlyView.findViewById(R.id.iv_summary);
            currentlyCloseButton = currentlyView.findViewById(R.id.iv_close_dialog);

        }

        try {
            // A View can have only one parent, so the tree still attached to an earlier dialog
            // must be removed from it before setContentView below, which would otherwise throw.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            int iconForecast = WeatherFormatter.getWeatherIconResId(
                    currently.getIcon(),
                    currently.getSummary());
            currentlyIcon.setImageResource(iconForecast);
            String date = DateUtils.formatDateWithOffset(context,
                    currently.getTime() * 1000L, offsetTimezone);
            currentlyDate.setText(date);
            // The clock line uses the device's current time rather than currently.getTime(),
            // shifted by offsetTimezone; the pattern follows the 12/24-hour preference, e.g.
            // "14:05" versus "02:05 PM".
            currentlyHour.setText(DateUtils.formatWithOffset(System.currentTimeMillis(), offsetTimezone,
                    AppPreferences.getInstance().isFormatTime12h() ? "hh:mm a" : "HH:mm"));
            currentlySummary.setText(WeatherFormatter.getSummaryText(currently.getSummary(), context));
            currentlyMaxTemperature
                    .setText(WeatherFormatter.formatTemperature(dataDay.getTemperatureMax()));
            currentlyTemperature.setText(WeatherFormatter.formatTemperature(currently.getTemperature()));
            currentlyMinTemperature
                    .setText(WeatherFormatter.formatTemperature(dataDay.getTemperatureMin()));
            // Only the unit letter follows the preference here; the numbers come from
            // WeatherFormatter.formatTemperature.
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                currentlyTypeTemperature.setText("F");
            } else {
                currentlyTypeTemperature.setText("C");
            }
            // Builds "(" plus the precipitation type name plus ")", followed directly by the
            // formatted probability with no space between them.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            stringBuilder.append(WeatherFormatter
                    .getPrecipTypeName(context, currently.getPrecipType()));
            stringBuilder.append(")");
            stringBuilder.append(
                    WeatherFormatter.formatPrecipProbability(currently.getPrecipProbability()));
            currentlyRainProbability.setText(stringBuilder.toString());
            // setText writes the direction and append then adds a space and the speed, so these
            // two calls must stay in this order.
            currentlyWind.setText(
                    WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            currentlyWind
                    .append(" " + WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));

            // A new Dialog is created on each call while the content view is shared; the title is
            // removed so the layout fills the window.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The size is applied after show() onto a copy of the window's current attributes, so
            // only width, height and gravity change: full screen width, content height, centered.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // The shared button's listener is replaced on each call, so it always dismisses the
            // Dialog created in this call and not an earlier one.
            currentlyCloseButton.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.log(e);
                }
            });
        } catch (Exception e) {
            // A failure before show(), such as a null model or a missing view, means no dialog
            // appears; any failure is only logged.
            Logger.log(e);
        }
    }

    /**
     * Shows extra current readings from currently, plus sunrise, sunset and moon phase from the
     * first entry of weatherEntity's daily data. An empty daily list makes get(0) throw; since
     * that happens before show(), the catch logs it and no dialog appears.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity,
            Currently currently, int offsetTimezone) {
        // Same inflate-once caching as the current-conditions dialog, with a separate view tree
        // and separate fields.
        if (weatherView == null) {
            weatherView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.dialog_weather_detail, null);
            weatherHumidity = weatherView.findViewById(R.id.tvHumidity);
            weatherRainChance = weatherView.findViewById(R.id.tv_chance_of_rain);
            weatherPrecipitation = weatherView.findViewById(R.id.tvPrecipitation);
            weatherApparentTemperature = weatherView.findViewById(R.id.tvWillHome);
            weatherSunrise = weatherView.findViewById(R.id.tvSunrise);
            weatherDewPoint = weatherView.findViewById(R.id.tvDewPoint);
            weatherCloudCover = weatherView.findViewById(R.id.tvCloudCover);
            weatherUvIndex = weatherView.findViewById(R.id.tv_uv_index);
            weatherPressure = weatherView.findViewById(R.id.tvPressure);
            weatherSunset = weatherView.findViewById(R.id.tvSunset);
            weatherMoonPhase = weatherView.findViewById(R.id.tv_moon_phases);
            weatherIcon = weatherView.findViewById(R.id.ivWeatherHome);
            weatherMoonIcon = weatherView.findViewById(R.id.iv_moon_phases);
            weatherCloseButton = weatherView.findViewById(R.id.iv_close_dialog);
        }
        try {
            if (weatherView.getParent() != null) {
                ((ViewGroup) weatherView.getParent()).removeAllViews();
            }
            int iconForecast = WeatherFormatter.getWeatherIconResId(
                    currently.getIcon(), currently.getSummary());

            // Fractions become whole percents: a cloud cover of 0.456 gives 45.6, rounded to 46,
            // shown as "46%".
            weatherCloudCover.setText(
                    String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            weatherIcon.setImageResource(iconForecast);
            weatherHumidity
                    .setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");
            weatherDewPoint.setText(WeatherFormatter.formatDewPoint(currently.getDewPoint()));
            // With Fahrenheit preferred the model value is rounded as given, otherwise it goes
            // through fahrenheitToCelsius first, so the model value is treated as Fahrenheit; e.g.
            // 71.6 shows as "72" in Fahrenheit mode. No unit letter is added.
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                weatherApparentTemperature.setText(
                        String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                weatherApparentTemperature.setText(String.valueOf(Math.round(
                        WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // The pattern allows up to six fraction digits, drops trailing zeros and keeps one
            // integer digit: 0.0254 gives "0.0254" and 2.0 gives "2".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            weatherPrecipitation.setText(WeatherFormatter.formatPrecipIntensity(context,
                    currently.getPrecipIntensity(), decimalFormat));

            weatherPressure.setText(WeatherFormatter.formatPressure(context, currently.getPressure()));

            // The int cast truncates, so an index of 6.7 prints as "6" while getUvIndexLevel still
            // receives 6.7.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf((int) currently.getUvIndex()));
            stringBuilder.append(" (");
            stringBuilder.append(WeatherFormatter.getUvIndexLevel(context, currently.getUvIndex()));
            stringBuilder.append(")");
            weatherUvIndex.setText(stringBuilder.toString());

            StringBuilder stringBuilderEntity = new StringBuilder();
            stringBuilderEntity.append("(");
            stringBuilderEntity.append(WeatherFormatter
                    .getPrecipTypeName(context, currently.getPrecipType()));
            stringBuilderEntity.append(")");
            stringBuilderEntity.append(
                    WeatherFormatter.formatPrecipProbability(currently.getPrecipProbability()));
            weatherRainChance.setText(stringBuilderEntity.toString());

            // Sunrise and sunset come from the first daily entry, in seconds, and are formatted
            // with the 24-hour or 12-hour pattern to match the preference.
            if (!AppPreferences.getInstance().isFormatTime12h()) {
                weatherSunrise.setText(
                        DateUtils.formatWithOffset((weatherEntity.getDaily().getData().get(0).getSunriseTime())
                                * 1000L, offsetTimezone, "HH:mm"));
                weatherSunset.setText(
                        DateUtils.formatWithOffset((weatherEntity.getDaily().getData().get(0).getSunsetTime())
                                * 1000L, offsetTimezone, "HH:mm"));
            } else {
                weatherSunrise.setText(DateUtils.formatWithOffset(
                        (weatherEntity.getDaily().getData().get(0).getSunriseTime())
                                * 1000L, offsetTimezone, "hh:mm a"));
                weatherSunset.setText(DateUtils.formatWithOffset(
                        (weatherEntity.getDaily().getData().get(0).getSunsetTime())
                                * 1000L, offsetTimezone, "hh:mm a"));
            }
            // The name and the icon both come from the same first-entry moon phase value.
            weatherMoonPhase.setText(WeatherFormatter.getMoonPhaseName(
                    weatherEntity.getDaily().getData().get(0).getMoonPhase(), context));
            weatherMoonIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(
                    weatherEntity.getDaily().getData().get(0).getMoonPhase()));

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherView);
            dialog.show();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            weatherCloseButton.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.log(e);
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Root of the current-conditions dialog; null until showCurrentlyDialog first inflates it, and
     * the currently* fields are set only from then on.
     */
    private View currentlyView;
    /**
     * Root of the weather detail dialog; the weather* fields are set together with it on the first
     * showWeatherDetailDialog call.
     */
    private View weatherView;
    private TextView currentlyDate;
    private TextView currentlyHour;
    private TextView currentlyTemperature;
    private TextView currentlyTypeTemperature;
    private TextView currentlyMaxTemperature;
    private TextView currentlyMinTemperature;
    private TextView currentlyRainProbability;
    private TextView currentlyWind;
    private TextView currentlySummary;
    private ImageView currentlyIcon;
    private ImageView currentlyCloseButton;
    private TextView weatherHumidity;
    private TextView weatherRainChance;
    private TextView weatherPrecipitation;
    private TextView weatherApparentTemperature;
    private TextView weatherSunrise;
    private TextView weatherDewPoint;
    private TextView weatherCloudCover;
    private TextView weatherUvIndex;
    private TextView weatherPressure;
    private TextView weatherSunset;
    private TextView weatherMoonPhase;
    private ImageView weatherIcon;
    private ImageView weatherCloseButton;
    /**
     * Root of the day/hour dialog, shared by both modes, so each call must reset whatever
     * visibility the other mode changed.
     */
    private View itemView;
    private TextView itemSummary;
    private TextView itemTime;
    private TextView itemDate;
    private TextView itemHumidity;
    private TextView itemRainChance;
    private TextView itemPrecipitation;
    private TextView itemWindSpeed;
    private TextView itemWindChill;
    private TextView itemDewPoint;
    private TextView itemCloudCover;
    private TextView itemPressure;
    private View itemCloseButton;
    private ImageView itemWeatherIcon;
    private TextView itemTemperature;
    private TextView itemMinTemperature;
    private TextView itemMaxTemperature;
    private TextView itemWindDirection;
    /**
     * Visible only in day mode, where its text is cleared to an empty string.
     */
    private TextView itemDay;
    private TextView itemTypeTemperature;
    /**
     * Single-temperature row: shown for an hour, hidden for a day.
     */
    private LinearLayout itemTemperatureLayout;
    /**
     * Min/max row: shown for a day, hidden for an hour.
     */
    private LinearLayout itemMinMaxLayout;

    /**
     * Shows one day or one hour in the same cached layout: a non-null dataDay wins even when
     * dataHour is also given, and dataHour is used only when dataDay is null. The timezone string
     * is turned once into the offset used for every time shown. No try surrounds this method, so
     * exceptions thrown here reach the caller.
     */
    public void showHourDetailDialog(
            Context context,
            final DataDay dataDay,
            DataHour dataHour,
            String timezone,
            double moonPhase) {
        final Dialog dialog;

        DecimalFormat decimalFormat;
        // Default icon, which stays in place only when both dataDay and dataHour are null.
        int idIcon = R.drawable.ic_cloudy_max;
        // Both branches format their times with this offset derived from the timezone string.
        int offsetTimezone = WeatherFormatter.getTimezoneOffset(timezone);
        if (itemView == null) {
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_weather_detail_item, null);

            itemSummary = itemView.findViewById(R.id.tv_summary_item);
            itemTime = itemView.findViewById(R.id.tvTimeHour);
            itemDate = itemView.findViewById(R.id.tvDateHourly);
            itemHumidity = itemView.findViewById(R.id.tvHumidity);
            itemRainChance = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitation = itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeed = itemView.findViewById(R.id.tvWidSpeed);
            itemWindChill = itemView.findViewById(R.id.tvWillChill);
            itemDewPoint = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCover = itemView.findViewById(R.id.tvCloudCover);
            itemPressure = itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = itemView.findViewById(R.id.ivWeather);
            itemTemperature = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperature = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperature = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirection = itemView.findViewById(R.id.tvWindDrect);
            itemDay = itemView.findViewById(R.id.tvDay);
            itemTypeTemperature = itemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = itemView.findViewById(R.id.llTemperature);
            itemMinMaxLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzone = itemView.findViewById(R.id.tv_ozone);
            itemUvIndex = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhase = itemView.findViewById(R.id.tv_moon_phases);

            itemCloseButton = itemView.findViewById(R.id.iv_close_dialog);
        }
        // At most five fraction digits with trailing zeros dropped: 0.1234567 gives "0.12346" and
        // 3.0 gives "3".
        decimalFormat = new DecimalFormat("#0.#####");

        // Day mode: the min/max pair replaces the single temperature, and the wind-chill line
        // shows the day's maximum apparent temperature.
        if (dataDay != null) {
            itemDay.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);
            itemWindChill.setText(WeatherFormatter
                    .formatApparentTemperature(dataDay.getApparentTemperatureMax()));
            itemDewPoint.setText(WeatherFormatter.formatDewPoint(dataDay.getDewPoint()));
            itemMaxTemperature
                    .setText(WeatherFormatter.formatTemperature(dataDay.getTemperatureMax()));

            itemMinTemperature
                    .setText(WeatherFormatter.formatTemperature(dataDay.getTemperatureMin()));

            itemPrecipitation.setText(WeatherFormatter.formatPrecipIntensity(context,
                    dataDay.getPrecipIntensity(), decimalFormat));

            itemPressure.setText(WeatherFormatter.formatPressure(context, dataDay.getPressure()));
            itemWindSpeed
                    .setText(WeatherFormatter.formatWindSpeed(context, dataDay.getWindSpeed()));

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf((int) dataDay.getUvIndex()));
            stringBuilder.append(" (");
            stringBuilder.append(WeatherFormatter.getUvIndexLevel(context, dataDay.getUvIndex()));
            stringBuilder.append(")");
            itemUvIndex.setText(stringBuilder.toString());

            // A cloud cover of 0.3 gives 30, shown as "30 %" with a space before the sign.
            itemCloudCover.setText(Math.round(dataDay.getCloudCover() * 100) + " %");

            // In day mode itemDate gets formatDayDate's text, while itemTime shows the date in the
            // user's date pattern, or MM/dd/yyyy when none is set.
            String dateFormated = WeatherFormatter.formatDayDate(dataDay.getTime(), timezone, context);
            itemSummary
                    .setText(WeatherFormatter.getSummaryText(dataDay.getSummary(), context));
            itemDay.setText("");
            itemDate.setText(dateFormated);
            itemTime.setText(DateUtils.formatWithOffset((dataDay.getTime())
                    * 1000L, offsetTimezone, AppPreferences.getInstance().getDateFormatOrDefault(
                    "MM/dd/yyyy")));
            // The number and " %" are joined before String.valueOf, so 0.82 humidity gives "82 %".
            itemHumidity.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100.0) + " %"));
            itemTemperature.setVisibility(View.GONE);
            itemWindDirection
                    .setText(WeatherFormatter.getWindDirection(dataDay.getWindBearing(), context));
            itemMoonPhase.setText(WeatherFormatter
                    .getMoonPhaseName(dataDay.getMoonPhase(), context));

            StringBuilder stringBuilderEntity = new StringBuilder();
            stringBuilderEntity.append("(");
            stringBuilderEntity.append(WeatherFormatter
                    .getPrecipTypeName(context, dataDay.getPrecipType()));
            stringBuilderEntity.append(")");
            stringBuilderEntity.append(
                    WeatherFormatter.formatPrecipProbability(dataDay.getPrecipProbability()));
            // trim() strips any leading or trailing whitespace from the combined text.
            itemRainChance.setText(stringBuilderEntity.toString().trim());
            // Ozone is printed as the raw model value, a space, then the Dobson unit string.
            itemOzone.setText(dataDay.getOzone() + " "
                    + context.getString(R.string.unit_dobson));
            idIcon = WeatherFormatter.getWeatherIconResId(dataDay.getIcon(), dataDay.getSummary());
        } else if (dataHour != null) {
            // Hour mode: the day label and min/max row are hidden and the single-temperature row
            // is shown, undoing what an earlier day call left in the shared views.
            itemDay.setVisibility(View.GONE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemMinMaxLayout.setVisibility(View.GONE);
            // A day shown earlier in these cached views hid the temperature.
            itemTemperature.setVisibility(View.VISIBLE);
            itemWindChill.setText(WeatherFormatter
                    .formatApparentTemperature(dataHour.getApparentTemperature()));
            itemDewPoint.setText(WeatherFormatter.formatDewPoint(dataHour.getDewPoint()));
            itemTemperature.setText(WeatherFormatter.formatTemperature(dataHour.getTemperature()));
            // The unit letter is set only in hour mode, since day mode hides the single
            // temperature.
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                itemTypeTemperature.setText("F");
            } else {
                itemTypeTemperature.setText("C");
            }
            itemPrecipitation.setText(WeatherFormatter.formatPrecipIntensity(context,
                    dataHour.getPrecipIntensity(), decimalFormat));

            itemPressure.setText(WeatherFormatter.formatPressure(context, dataHour.getPressure()));
            itemWindSpeed
                    .setText(WeatherFormatter.formatWindSpeed(context, dataHour.getWindSpeed()));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf((int) dataHour.getUvIndex()));
            stringBuilder.append(" (");
            stringBuilder.append(WeatherFormatter.getUvIndexLevel(context, dataHour.getUvIndex()));
            stringBuilder.append(")");
            itemUvIndex.setText(stringBuilder.toString());

            // The hour's time uses the 24-hour or 12-hour pattern to match the preference.
            if (!AppPreferences.getInstance().isFormatTime12h()) {
                itemTime.setText(DateUtils.formatWithOffset(
                        (dataHour.getTime()) * 1000L, offsetTimezone,
                        "HH:mm"));
            } else {
                itemTime.setText(DateUtils.formatWithOffset(
                        (dataHour.getTime()) * 1000L, offsetTimezone,
                        "hh:mm a"));
            }
            itemSummary
                    .setText(WeatherFormatter.getSummaryText(dataHour.getSummary(), context));
            // In hour mode itemDate shows the hour's date from DateUtils with the same offset.
            itemDate.setText(DateUtils
                    .formatDateWithOffset(context, (dataHour.getTime()) * 1000L,
                            offsetTimezone));
            itemCloudCover
                    .setText(Math.round(dataHour.getCloudCover() * 100.0) + " %");
            itemHumidity
                    .setText(String.valueOf(Math.round(dataHour.getHumidity() * 100.0) + " %"));
            itemWindDirection
                    .setText(WeatherFormatter.getWindDirection(dataHour.getWindBearing(), context));

            // The moon phase comes from the moonPhase argument, not from dataHour.
            itemMoonPhase.setText(
                    WeatherFormatter.getMoonPhaseName(moonPhase, context));

            StringBuilder stringBuilderEntity = new StringBuilder();
            stringBuilderEntity.append(
                    "(");
            stringBuilderEntity.append(WeatherFormatter
                    .getPrecipTypeName(context, dataHour.getPrecipType()));
            stringBuilderEntity.append(")");
            stringBuilderEntity.append(
                    WeatherFormatter.formatPrecipProbability(dataHour.getPrecipProbability()));
            itemRainChance.setText(stringBuilderEntity.toString().trim());
            itemOzone.setText(dataHour.getOzone() + " "
                    + context.getString(R.string.unit_dobson));

            idIcon = WeatherFormatter.getWeatherIconResId(dataHour.getIcon(), dataHour.getSummary());
        }
        // Set after both branches; when neither model is given only the icon is reset, and the
        // text views keep what an earlier call wrote.
        itemWeatherIcon.setImageResource(idIcon);
        // Must run before setContentView below, because the cached tree may still be attached to
        // the previous dialog.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        // Width fills the screen, height wraps the content and the window is centered, applied
        // after show() onto a copy of the current attributes.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        // Replacing the listener on each call makes the shared close button dismiss this call's
        // Dialog.
        itemCloseButton.setOnClickListener(v -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.log(e);
            }
        });
    }

    /**
     * Ozone and UV rows, looked up with the other item* views when itemView is first inflated.
     */
    private TextView itemOzone;
    private TextView itemUvIndex;
}
