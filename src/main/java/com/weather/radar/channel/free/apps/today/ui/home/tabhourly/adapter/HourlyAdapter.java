/*
 * Shows hourly forecast entries as recycler rows, choosing one of two row layouts from the
 * adapter's view mode and filling each row's labels from a DataHour entry. A holder takes the view
 * mode when it is created, so setViewMode must be called before rows are built, while setTimeZone
 * and setMoonPhase take effect on later binds. bindHour formats each value through
 * WeatherFormatter and DateUtils using the user's unit and clock preferences, and wires a detail
 * dialog to the row's button. It then shows that button only if a label turns out to be cut off
 * after layout.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabhourly.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.Logger;
import com.maryuvarova.weathersdk.models.weather.DataHour;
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

/**
 * Adapter for hourly forecast rows. Each instance keeps the time zone and moon phase of its own
 * place and day.
 */
public class HourlyAdapter extends BaseAdapter<DataHour, HourlyAdapter.HourlyItemViewHolder> {

    /**
     * Defaults to 0, which selects item_hourly. Any other value selects item_hourly_by_time.
     */
    private int viewMode;
    private String timeZone;
    /**
     * One value shared by every row. It stays at 0.0 until setMoonPhase is called.
     */
    private double moonPhase;

    public HourlyAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        // Only 0 is tested, so a mode of 2 also gets the by-time layout. The holder finds its
        // divider line only when the mode is exactly 1.
        if (viewMode == 0) {
            return R.layout.item_hourly;
        } else {
            return R.layout.item_hourly_by_time;
        }
    }

    /**
     * Both creation entry points go through createHourlyViewHolder, so either path yields the same
     * holder type and layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourlyViewHolder(parent, viewType);
    }

    @Override
    public HourlyItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return createHourlyViewHolder(parent, viewType);
    }

    public HourlyItemViewHolder createHourlyViewHolder(ViewGroup parent, int viewType) {
        // The current viewMode is passed in place of viewType, so the recycler's view type has no
        // effect on which layout is used.
        return new HourlyItemViewHolder(context, createItemView(parent, viewMode), viewMode);
    }

    /**
     * The value is read again on every bind and on every detail click.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setMoonPhase(double moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    class HourlyItemViewHolder extends ItemViewHolder {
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
        @BindView(R.id.tvTemperature)
        TextView tvTemperature;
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
        @BindView(R.id.ll_detail_weather_item)
        LinearLayout llDetailButton;

        /**
         * Found only in mode 1. It stays null otherwise, and bindHour checks for that.
         */
        private View lineView;

        private int layoutMode;

        @Override
        public void bind(Object data) {
            // The cast assumes the adapter's items are DataHour. An item of any other type fails
            // here.
            bindHour((DataHour) data);
        }

        HourlyItemViewHolder(Context context, View itemView, int layoutMode) {
            super(context, itemView, null, null);
            this.layoutMode = layoutMode;
            if (this.layoutMode == 1) {
                lineView = itemView.findViewById(R.id.view_line);
            }
        }

        public void bindHour(DataHour data) {
            if (data == null) {
                return;
            }
            // The first row hides its divider. A holder that is not attached reports position -1
            // and keeps the divider visible.
            if (layoutMode == 1 && lineView != null) {
                if (getAdapterPosition() == 0) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            }

            // Visibility is reset on every bind because holders are reused for other hours.
            tvDay.setVisibility(View.GONE);
            llTemperature.setVisibility(View.VISIBLE);

            StringBuilder windDirectionBuilder = new StringBuilder().append(context.getString(R.string.details_weather_wind_direct)).append(" ");
            StringBuilder rainProbabilityBuilder = new StringBuilder().append(context.getString(R.string.lbl_rain_probability)).append(" ");
            StringBuilder moonPhaseBuilder = new StringBuilder().append(context.getString(R.string.lbl_moon_phases)).append(" ");

            // The summary appears only when the language starts with "en" or "vi". Other languages
            // hide it.
            if (LocaleHelper.getLanguage(context).startsWith("en") || LocaleHelper.getLanguage(context).startsWith("vi")) {
                tvSummary.setVisibility(View.VISIBLE);
                tvSummary.setText(WeatherFormatter.getSummaryText(data.getSummary(), context));
            } else {
                tvSummary.setVisibility(View.GONE);
            }

            // This builds "label (type)probability" after the label's trailing space, for example
            // "Rain probability (Rain)40%" if the formatter returns those pieces. The trim at the
            // end removes any edge spaces.
            rainProbabilityBuilder.append("("
                    + WeatherFormatter.getPrecipTypeName(context, data.getPrecipType()) + ")"
                    + WeatherFormatter.formatPrecipProbability(data.getPrecipProbability()));
            tvDewPoit.setText(WeatherFormatter.formatDewPoint(data.getDewPoint()));
            tvTemperature.setText(WeatherFormatter.formatTemperature(data.getTemperature()));
            tvWindChill.setText(WeatherFormatter.formatApparentTemperature(data.getApparentTemperature()));

            // Only the unit letter follows the preference. The temperature values themselves come
            // from WeatherFormatter.
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                tvTypeTemperature.setText("F");
            } else {
                tvTypeTemperature.setText("C");
            }
            // precipitation intensity
            tvPrecipitation.setText(WeatherFormatter.formatPrecipIntensity(context, data.getPrecipIntensity(), new DecimalFormat("#0.###")));

            String textWindSpeed = context.getString(R.string.details_weather_wind_speed) + " " + WeatherFormatter.formatWindSpeed(context, data.getWindSpeed());
            tvWindSpeed.setText(textWindSpeed);

            tvPressure.setText(WeatherFormatter.formatPressure(context, data.getPressure()));

            // The cast drops the fraction for the number shown, so 5.7 shows as "5". The level
            // text, by contrast, is taken from the unrounded value.
            String textHourUVIndex = context.getString(R.string.lbl_index_uv) + ": " + (int) data.getUvIndex() +
                    " (" + WeatherFormatter.getUvIndexLevel(context, data.getUvIndex()) + ")";
            tvUVIndex.setText(textHourUVIndex);

            // The offset comes from this adapter's time zone, as last set by setTimeZone.
            int offset = WeatherFormatter.getTimezoneOffset(timeZone);
            Logger.log("TIME ZONE: " + timeZone);
            // The entry time is in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 1,600,000,000 becomes 1,600,000,000,000 before the offset is applied.
            if (!AppPreferences.getInstance().isFormatTime12h()) {
                tvTimeHour.setText(DateUtils.formatWithOffset(data.getTime() * 1000L, offset,
                        "HH:mm"));
            } else {
                tvTimeHour.setText(DateUtils.formatWithOffset(data.getTime() * 1000L, offset,
                        "hh:mm a"));
            }
            tvDateHour.setText(DateUtils.formatDateWithOffset(context, data.getTime() * 1000L,
                    offset));

            // cloudCover
            tvCloudCover.setText(MessageFormat.format("{0} %", Math.round(data.getCloudCover() * 100.0)));
            tvHumidity.setText(MessageFormat.format("{0} %", Math.round(data.getHumidity() * 100.0)));
            // The ozone value is passed to MessageFormat as it is, so its number formatting
            // follows MessageFormat and the default locale.
            tvOzone.setText(MessageFormat.format("{0} {1}", data.getOzone(), context.getString(R.string.unit_dobson)));

            int iconId = WeatherFormatter.getWeatherIconResId(data.getIcon(), data.getSummary());
            windDirectionBuilder.append(WeatherFormatter.getWindDirection(data.getWindBearing(), context));
            moonPhaseBuilder.append(WeatherFormatter.getMoonPhaseName(moonPhase, context));
            // The label builders end with a space. The trim removes it when the appended part is
            // empty.
            tvWindDect.setText(windDirectionBuilder.toString().trim());
            ivWeather.setImageResource(iconId);

            tvChanceOfRain.setText(rainProbabilityBuilder.toString().trim());
            tvMoonPhases.setText(moonPhaseBuilder.toString().trim());
            // The hour data is captured at bind time. The time zone and moon phase are read from
            // the adapter when the click happens.
            llDetailButton.setOnClickListener(view -> new DetailDialogs().showHourDetailDialog(context, null, data, timeZone, moonPhase));
            updateDetailVisibility();
        }

        // Shows the detail button after layout if any of the text views needs it
        private void updateDetailVisibility() {
            // The button starts hidden on each bind, so a reused row does not keep the state from
            // an earlier hour.
            llDetailButton.setVisibility(View.GONE);
            // Posting to a new Handler on the current thread's looper defers the check until after
            // the current message, so the truncation tests run after the texts just set have had a
            // chance to be laid out.
            new Handler().post(() -> {
                // The tests stop at the first truncated label, and a single truncated label is
                // enough to show the button. If no label is cut off, the button stays hidden.
                if (WeatherFormatter.isTextTruncated(tvHumidity) || WeatherFormatter.isTextTruncated(tvChanceOfRain) || WeatherFormatter.isTextTruncated(tvPrecipitation)
                        || WeatherFormatter.isTextTruncated(tvWindSpeed) || WeatherFormatter.isTextTruncated(tvWindChill) || WeatherFormatter.isTextTruncated(tvDewPoit)
                        || WeatherFormatter.isTextTruncated(tvCloudCover) || WeatherFormatter.isTextTruncated(tvPressure) || WeatherFormatter.isTextTruncated(tvOzone)
                        || WeatherFormatter.isTextTruncated(tvSummary) || WeatherFormatter.isTextTruncated(tvUVIndex) || WeatherFormatter.isTextTruncated(tvMoonPhases)
                        || WeatherFormatter.isTextTruncated(tvWindDect)) {
                    llDetailButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
