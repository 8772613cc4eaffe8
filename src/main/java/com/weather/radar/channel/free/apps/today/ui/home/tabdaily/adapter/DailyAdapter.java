/*
 * Binds a list of DataDay forecasts to RecyclerView rows, and DailyItemViewHolder.bindDay fills
 * each row with summary, temperature, wind, rain, pressure, UV, humidity, ozone, date and moon
 * phase text. The timezone and moon phase arrive through setTimeZoneId and setMoonPhase and live
 * in static fields, so rows and the detail dialog read whatever was set last. Each bind hides the
 * detail button, then posts a check that shows it when any row text is cut off; tapping the button
 * opens DetailDialogs for that day.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabdaily.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.ui.home.tabhourly.DetailDialogs;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;

public class DailyAdapter extends BaseAdapter {


    /**
     * Static, so the timezone is shared by every DailyAdapter instance and by every holder. The
     * last setTimeZoneId call wins.
     */
    private static String timeZoneId;

    /**
     * Both creation paths return the same holder type, so rows look alike whether the base adapter
     * goes through this override or through createHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDailyViewHolder(parent, viewType);
    }

    @Override
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return createDailyViewHolder(parent, viewType);
    }

    /**
     * Static like timeZoneId. Rows show each day's own moon phase; this value is only passed on to
     * the detail dialog, whose day view also reads the day's own.
     */
    private static double moonPhase;

    /**
     * items is a raw List, but each element must be a DataDay because bind casts it; an element of
     * another type throws ClassCastException when its row binds.
     */
    public DailyAdapter(Context context, List items) {
        super(context, items);
    }

    public DailyItemViewHolder createDailyViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        return new DailyItemViewHolder(context, itemView);
    }

    /**
     * Rows already on screen keep their date text until they are bound again.
     */
    public void setTimeZoneId(String timeZoneId) {
        DailyAdapter.timeZoneId = timeZoneId;
    }

    public void setMoonPhase(double moonPhase) {
        // Writes the static field through this, so the value is shared in the same way as
        // timeZoneId.
        this.moonPhase = moonPhase;
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_hourly;
    }

    /**
     * Fields are package-private so the binding class in this package can assign them.
     */
    static class DailyItemViewHolder extends ItemViewHolder {

        @BindView(R.id.tvTypeTemperature)
        TextView tvTypeTemperature;
        @BindView(R.id.tvTimeHour)
        TextView tvTimeHour;
        @BindView(R.id.tvDateHourly)
        TextView tvDateHour;
        @BindView(R.id.tvHumidity)
        TextView tvHumidity;
        @BindView(R.id.tv_chance_of_rain)
        TextView tvChanceOfRain;
        @BindView(R.id.tvPrecipitation)
        TextView tvPrecipitation;
        @BindView(R.id.tvWidSpeed)
        TextView tvWindSpeed;
        @BindView(R.id.tvWillChill)
        TextView tvWindChill;
        @BindView(R.id.tvDewPoint)
        TextView tvDewPoit;
        @BindView(R.id.tvCloudCover)
        TextView tvCloudCover;
        @BindView(R.id.tv_ozone)
        TextView tvOzone;
        @BindView(R.id.tvPressure)
        TextView tvPressure;
        @BindView(R.id.tvMinTemperature)
        TextView tvMinTemperature;
        @BindView(R.id.tvMaxTemperature)
        TextView tvMaxTemperature;
        @BindView(R.id.tvWindDrect)
        TextView tvWindDect;
        @BindView(R.id.tvDay)
        TextView tvDay;
        @BindView(R.id.tv_summary_item)
        TextView tvSummary;
        @BindView(R.id.tv_moon_phases)
        TextView tvMoonPhases;
        @BindView(R.id.tv_uv_index)
        TextView tvUVIndex;

        @BindView(R.id.ivWeather)
        ImageView ivWeather;
        @BindView(R.id.llTemperature)
        LinearLayout llTemperature;
        @BindView(R.id.llMinMaxTemperature)
        LinearLayout lnlMinMaxTemperature;
        @BindView(R.id.ll_detail_weather_item)
        LinearLayout llDetailButton;


        @Override
        public void bind(Object o) {
            bindDay((DataDay) o);
        }

        DailyItemViewHolder(Context context, View itemView) {
            super(context, itemView, null, null);
        }

        public void bindDay(DataDay daily) {
            // A null day returns before any view is touched, so a recycled row keeps the previous
            // day's text.
            if (daily == null) return;
            // Visibilities are reset on every bind because holders are recycled. The detail button
            // in particular starts hidden and is shown again only by the posted check.
            tvDay.setVisibility(View.VISIBLE);
            llTemperature.setVisibility(View.GONE);
            tvTimeHour.setVisibility(View.GONE);
            llDetailButton.setVisibility(View.GONE);
            lnlMinMaxTemperature.setVisibility(View.VISIBLE);
            StringBuilder windDirectionBuilder = new StringBuilder();
            StringBuilder rainStringBuilder = new StringBuilder();
            StringBuilder windSpeedBuilder = new StringBuilder();

            StringBuilder moonPhaseBuilder = new StringBuilder();
            moonPhaseBuilder.append(context.getString(R.string.lbl_moon_phases)).append(" ");

            // Only languages starting with en or vi show the summary; for other languages the text
            // is still set below but stays hidden.
            if (LocaleHelper.getLanguage(context).startsWith("en") || LocaleHelper.getLanguage(context).startsWith("vi")) {
                tvSummary.setVisibility(View.VISIBLE);
            } else {
                tvSummary.setVisibility(View.GONE);
            }

            windDirectionBuilder.append(context.getString(R.string.details_weather_wind_direct)).append(" ");
            rainStringBuilder.append(context.getString(R.string.lbl_rain_probability)).append(" ");
            // Builds the label, a space, the precipitation type in parentheses and then the
            // probability, with no separator before the probability; trim later removes only outer
            // spaces.
            rainStringBuilder.append("(").append(WeatherFormatter.getPrecipTypeName(context, daily.getPrecipType())).append(")");
            rainStringBuilder.append(WeatherFormatter.formatPrecipProbability(daily.getPrecipProbability()));

            tvSummary.setText(WeatherFormatter.getSummaryText(daily.getSummary(), context));
            tvDewPoit.setText(WeatherFormatter.formatDewPoint(daily.getDewPoint()));
            tvMinTemperature.setText(WeatherFormatter.formatTemperature(daily.getTemperatureMin()));
            tvMaxTemperature.setText(WeatherFormatter.formatTemperature(daily.getTemperatureMax()));

            tvWindChill.setText(WeatherFormatter.formatApparentTemperature(daily.getApparentTemperatureMax()));
            // The unit letter follows the preference read at bind time, so rows bound before a
            // unit change keep the old letter until they are bound again.
            if (AppPreferences.getInstance().isFahrenheitTemperature())
                tvTypeTemperature.setText("F");
            else tvTypeTemperature.setText("C");
            // The pattern #0.### keeps at least one integer digit and up to three decimals:
            // 0.12345 becomes 0.123 and 2.0 becomes 2.
            tvPrecipitation.setText(WeatherFormatter.formatPrecipIntensity(context, daily.getPrecipIntensity(), new DecimalFormat("#0.###")));
            windSpeedBuilder.append(context.getString(R.string.details_weather_wind_speed)).append(" ");
            windSpeedBuilder.append(WeatherFormatter.formatWindSpeed(context, daily.getWindSpeed()));
            tvWindSpeed.setText(windSpeedBuilder.toString());

            tvPressure.setText(WeatherFormatter.formatPressure(context, daily.getPressure()));
            // The index is cut to an int for display, while the level uses the raw value: 6.8
            // shows as 6 with the level for 6.8.
            String textUVIndex = context.getString(R.string.lbl_index_uv) + ": " + (int) daily.getUvIndex() + " " + "(" + WeatherFormatter.getUvIndexLevel(context, daily.getUvIndex()) + ")";
            tvUVIndex.setText(textUVIndex);
            // getTime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic,
            // and both date texts use the static timeZoneId as it stands at this bind.
            tvDateHour.setText(DateUtils.formatDateInTimeZone(context, daily.getTime() * 1000L, WeatherFormatter.parseTimeZone(timeZoneId)));
            tvDay.setText(WeatherFormatter.formatDay(daily.getTime(), timeZoneId, context));
            // Cloud cover and humidity are fractions: 0.456 times 100 rounds to 46 and shows as
            // "46 %". Passing a String keeps MessageFormat from applying locale number formatting.
            tvCloudCover.setText(MessageFormat.format("{0} %", String.valueOf(Math.round(daily.getCloudCover() * 100))));
            tvHumidity.setText(MessageFormat.format("{0} %", String.valueOf(Math.round(daily.getHumidity() * 100.0))));
            // Ozone is passed as a number, so MessageFormat formats it with the default locale's
            // number format before the unit string; in an English locale, 1234.5 becomes 1,234.5.
            tvOzone.setText(MessageFormat.format("{0} {1}", daily.getOzone(), context.getString(R.string.unit_dobson)));
            int iconId = WeatherFormatter.getWeatherIconResId(daily.getIcon(), daily.getSummary());
            windDirectionBuilder.append(WeatherFormatter.getWindDirection(daily.getWindBearing(), context));
            moonPhaseBuilder.append(WeatherFormatter.getMoonPhaseName(daily.getMoonPhase(), context));
            ivWeather.setImageResource(iconId);

            // trim removes the trailing space that remains when the appended part is empty.
            tvWindDect.setText(windDirectionBuilder.toString().trim());
            tvChanceOfRain.setText(rainStringBuilder.toString().trim());
            tvMoonPhases.setText(moonPhaseBuilder.toString().trim());

            // The listener is replaced on each bind, so a recycled row opens its current day.
            // timeZoneId and moonPhase are static, so their values are read when the button is
            // tapped, not when the row is bound.
            llDetailButton.setOnClickListener(v -> new DetailDialogs().showHourDetailDialog(context, daily, null, timeZoneId, moonPhase));
            showDetailButtonIfData();
        }

        // Runs after layout so the text views can be checked; any match shows the detail button.
        private void showDetailButtonIfData() {
            // new Handler() uses the calling thread's looper, so the check runs later on the
            // thread that bound the row; a row bound again before it runs is checked against its
            // newer text.
            new Handler().post(() -> {
                if (WeatherFormatter.isTextTruncated(tvHumidity) ||
                        WeatherFormatter.isTextTruncated(tvChanceOfRain) ||
                        WeatherFormatter.isTextTruncated(tvPrecipitation) ||
                        WeatherFormatter.isTextTruncated(tvWindSpeed) ||
                        WeatherFormatter.isTextTruncated(tvWindChill) ||
                        WeatherFormatter.isTextTruncated(tvDewPoit) ||
                        WeatherFormatter.isTextTruncated(tvCloudCover) ||
                        WeatherFormatter.isTextTruncated(tvPressure) ||
                        WeatherFormatter.isTextTruncated(tvOzone) ||
                        WeatherFormatter.isTextTruncated(tvSummary) ||
                        WeatherFormatter.isTextTruncated(tvUVIndex) ||
                        WeatherFormatter.isTextTruncated(tvMoonPhases) ||
                        WeatherFormatter.isTextTruncated(tvWindDect))
                    llDetailButton.setVisibility(View.VISIBLE);
            });
        }
    }
}
