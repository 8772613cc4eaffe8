/*
 * Lists daily forecast rows with a day label, a weather icon and rounded minimum and maximum
 * temperatures. The adapter holds the time zone, the unit choice and an optional listener, and
 * each ViewHolder reads these through the outer instance when it binds a DataDay. The listener
 * field only decides whether the day label is underlined. Clicks go through the listener that the
 * holder receives from BaseAdapter.
 */
package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.List;

public class AdapterWeatherDay extends BaseAdapter {

    /**
     * Only its null check is used here: a non-null listener underlines the day label.
     */
    private BaseAdapter.OnItemClickListener listener;
    private String timeZone;
    private boolean fahrenheit;

    public AdapterWeatherDay(Context context, List<DataDay> dataList, String timeZone, boolean fahrenheit, OnItemClickListener listener) {
        super(context, dataList);
        this.timeZone = timeZone;
        this.fahrenheit = fahrenheit;
        this.listener = listener;
    }


    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_day;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // itemClickListener comes from BaseAdapter; the constructor's listener is not passed to
        // the holder.
        return new ViewHolder(context, createItemView(parent, viewType), itemClickListener);
    }


    public class ViewHolder extends ItemViewHolder {

        @BindView(R.id.tvDayItem)
        TextView tvDay;

        @BindView(R.id.tvMinTemperature)
        TextView tvMinTemperature;

        @BindView(R.id.tvMaxTemperature)
        TextView tvMaxTemperature;

        @BindView(R.id.ivIconDay)
        ImageView ivIcon;


        @Override
        public void bind(final Object item) {
            bindDay((DataDay) item);
        }

        ViewHolder(Context context, View view, BaseAdapter.OnItemClickListener listener) {
            super(context, view, listener, null);
        }

        public void bindDay(DataDay data) {
            // formatDay takes the adapter's time zone, so the same timestamp can give a different
            // day label for another zone.
            String day = WeatherFormatter.formatDay(data.getTime(), timeZone, context);
            if (AdapterWeatherDay.this.listener != null) {
                // Android N and later use the two-argument fromHtml with legacy mode; older
                // versions only have the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDay.setText(Html.fromHtml("<u>" + day + "</u>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvDay.setText(Html.fromHtml("<u>" + day + "</u>"));
                }
            } else {
                tvDay.setText(day);
            }

            // The icon resource is chosen from both the icon code and the summary text.
            int typeIcon = WeatherFormatter.getWeatherIconResId(data.getIcon(), data.getSummary());
            ivIcon.setImageResource(typeIcon);
            // When fahrenheit is true the raw temperatures are shown. Otherwise both are converted
            // with fahrenheitToCelsius.
            long valueMax = Math.round(data.getTemperatureMax());
            long valueMin = Math.round(data.getTemperatureMin());

            long valueMaxCelsium = Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperatureMax()));
            long valueMinCelsium = Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperatureMin()));
            // Single-digit non-negative temperatures get a leading zero
            if (fahrenheit) {
                // The checks use the same rounded value that is shown: 9.4 rounds to 9 and shows
                // "09", 9.6 rounds to 10 and shows "10", and -3 shows "-3".
                if (valueMin < 10 && valueMin >= 0) {
                    tvMinTemperature.setText("0" + Math.round(data.getTemperatureMin()));
                } else {
                    tvMinTemperature.setText("" + Math.round(data.getTemperatureMin()));
                }
                if (valueMax < 10 && valueMax >= 0) {
                    tvMaxTemperature.setText("0" + Math.round(data.getTemperatureMax()));
                } else {
                    tvMaxTemperature.setText("" + Math.round(data.getTemperatureMax()));
                }
            } else {
                // Celsius mode pads by the rounded Celsius value, so an input whose Celsius value
                // rounds to 0 shows "00".
                if (valueMaxCelsium < 10 && valueMaxCelsium >= 0) {
                    tvMaxTemperature.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperatureMax())));
                } else {
                    tvMaxTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperatureMax())));
                }
                if (valueMinCelsium < 10 && valueMinCelsium >= 0) {
                    tvMinTemperature.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperatureMin())));
                } else {
                    tvMinTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperatureMin())));
                }
            }
        }


    }
}
