/*
 * Lists hourly forecast rows with an icon, a rounded temperature and an hour label shifted by a
 * fixed time offset. The adapter passes its offset into each static ViewHolder when the holder is
 * created. The unit and 12/24-hour choices are read from AppPreferences on every bind.
 */
package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.List;

public class AdapterWeatherHour extends BaseAdapter {

    private int timeOffset;

    /**
     * Package-private, so only code in the lockscreen package can create this adapter.
     */
    AdapterWeatherHour(Context context, List<DataHour> hours, int timeOffset) {
        super(context, hours);
        this.context = context;
        this.timeOffset = timeOffset;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createItemView(parent, viewType), context, timeOffset);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_hour_view;
    }

    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.tvHourItem)
        TextView tvHour;

        @BindView(R.id.tvTemperature)
        TextView tvTemperature;

        @BindView(R.id.ivIconHourly)
        ImageView ivIconHourly;

        private int timeOffset;

        @Override
        public void bind(Object item) {
            bindHour((DataHour) item);
        }

        ViewHolder(View view, Context context, int timeOffset) {
            // Both listener arguments are null, so the holder is given no click listener.
            super(context, view, null, null);
            this.timeOffset = timeOffset;
        }

        public void bindHour(DataHour hour) {
            int typeIcon = WeatherFormatter.getWeatherIconResId(hour.getIcon(), hour.getSummary());
            ivIconHourly.setImageResource(typeIcon);
            // Reading the preference on each bind means a unit change shows on rows bound
            // afterwards, without a new adapter.
            if (AppPreferences.getInstance().isFahrenheitTemperature()) {
                tvTemperature.setText(String.valueOf(Math.round(hour.getTemperature())));
            } else {
                tvTemperature.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hour.getTemperature()))));
            }
            // hour.getTime() is multiplied by 1000L before formatting; the long factor keeps the
            // product in long, since 2,147,484 times 1000 already exceeds int range. In 12-hour
            // mode replaceAll drops every dot, so "07:30 p.m." becomes "07:30 pm".
            if (!AppPreferences.getInstance().isFormatTime12h())
                tvHour.setText(DateUtils.formatWithOffset(hour.getTime() * 1000L, timeOffset, "HH:mm"));
            else
                tvHour.setText(DateUtils.formatWithOffset(hour.getTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }


    }

}
