/*
 * Shows one row per DataDay: a short weekday name, a weather icon, and the precipitation chance
 * with its icon. Rows are built by ViewHolder.bindDay, which formats the weekday in the time zone
 * held by the static timeZoneId. setTimeZoneId changes that zone and redraws all rows. Tapping the
 * day label reports the row's current adapter position to the OnItemClickListener given to the
 * constructor.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter;

import android.content.Context;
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

public class WeatherDailyAdapter extends BaseAdapter<DataDay, WeatherDailyAdapter.ViewHolder> {
    private OnItemClickListener listener;
    /**
     * The field is static, so every instance of this adapter shares the zone set most recently.
     */
    private static String timeZoneId;

    public WeatherDailyAdapter(Context context, List<DataDay> data, OnItemClickListener listener) {
        super(context, data);
        this.listener = listener;
    }

    public void setTimeZoneId(String timeZoneId) {
        WeatherDailyAdapter.timeZoneId = timeZoneId;
        // Redraws every row, because the weekday text depends on the zone.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every holder gets the same listener, which may be null.
        return new ViewHolder(context, createItemView(parent, viewType), listener);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_daily;
    }

    static class ViewHolder extends ItemViewHolder {
        @BindView(R.id.tv_day_of_week)
        TextView tvDay;
        @BindView(R.id.iv_summary)
        ImageView ivSummary;
        @BindView(R.id.tv_hourly_rain_probability)
        TextView tvRainProbability;
        @BindView(R.id.iv_hourly_rain_probability)
        ImageView ivRainProbability;
        private OnItemClickListener listener;

        @Override
        public void bind(Object item) {
            bindDay((DataDay) item);
        }

        public ViewHolder(Context context, View itemView, OnItemClickListener listener) {
            super(context, itemView, null, null);
            this.listener = listener;
        }

        public void bindDay(DataDay item) {
            // getTime is in seconds, so it is multiplied by 1000L in long arithmetic to give
            // milliseconds. The "EEE" pattern gives a short weekday name such as "Mon".
            String dayOfWeek = WeatherFormatter.formatTime(
                    item.getTime() * 1000L,
                    timeZoneId,
                    "EEE");
            tvDay.setText(dayOfWeek);
            ivSummary.setImageResource(WeatherFormatter.getWeatherIconResId(item.getIcon(), item.getSummary()));

            // The probability is a fraction, so 0.354 becomes 35.4, rounds to 35 and shows as
            // "35%".
            String percent = Math.round(item.getPrecipProbability() * 100) + "%";
            ivRainProbability.setImageResource(WeatherFormatter.getPrecipIconRes(item.getPrecipType()));
            tvRainProbability.setText(percent);

            // Only the day label is clickable, and the position is read when the tap happens, so
            // it stays correct after rows move.
            tvDay.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(itemView, getAdapterPosition());
            });
        }
    }
}
