/*
 * Shows one row per DataHour: a time label, a weather icon, and the precipitation chance with its
 * icon. bindHour formats the time with the static timeOffset and follows the 12h/24h choice read
 * from AppPreferences on each bind. The label's width depends on that choice. setTimeOffset
 * changes the shared offset and redraws every row.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.AppUtils;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.ui.home.tabnow.NowFragment;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class WeatherHourlyAdapter extends BaseAdapter<DataHour, WeatherHourlyAdapter.ViewHolder> {
    /**
     * The offset is static, so all instances of this adapter format times with the value set most
     * recently.
     */
    private static int timeOffset;

    public void setTimeOffset(int timeOffset) {
        WeatherHourlyAdapter.timeOffset = timeOffset;
        // Redraws all rows so that every time label uses the new offset.
        notifyDataSetChanged();
    }

    public WeatherHourlyAdapter(Context context, ArrayList<DataHour> data) {
        super(context, data);
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, createItemView(parent, viewType));
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_hourly_tab_now;
    }

    static class ViewHolder extends ItemViewHolder {
        @BindView(R.id.tvHourItem)
        AutofitTextView tvHour;
        @BindView(R.id.ivIconHourly)
        ImageView ivIconHourly;
        @BindView(R.id.tv_hourly_rain_probability)
        TextView tvRainProbability;
        @BindView(R.id.iv_hourly_rain_probability)
        ImageView ivRainProbability;

        @Override
        public void bind(Object item) {
            bindHour((DataHour) item);
        }

        public ViewHolder(Context context, View itemView) {
            super(context, itemView, null, null);
        }

        public void bindHour(DataHour item) {
            // Assumes the label sits in a LinearLayout; any other params type throws
            // ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvHour.getLayoutParams();

            int iconRes = WeatherFormatter.getWeatherIconResId(item.getIcon(), item.getSummary());
            ivIconHourly.setImageResource(iconRes);

            // The preference is read on every bind, so a change shows up on the next redraw.
            if (!AppPreferences.getInstance().isFormatTime12h()) {
                // In 24-hour mode, a label such as "15:00" gets a fixed width of 50 dp.
                params.width = AppUtils.dpToPx(context, 50);
                tvHour.setText(DateUtils.formatWithOffset(item.getTime() * 1000L,
                        timeOffset, "HH:mm"));
            } else {
                // In 12-hour mode the width comes from NowFragment.hourlyItemWidth, which holds
                // the longer text.
                params.width = AppUtils.dpToPx(context, NowFragment.hourlyItemWidth);
                // Time is in seconds, so it is converted to milliseconds. A time shown as "03:00
                // PM" becomes "03:00 pm", and "p.m." becomes "pm" because the periods are removed.
                tvHour.setText(DateUtils.formatWithOffset(item.getTime() * 1000L,
                        timeOffset, "hh:mm a")
                        .toLowerCase()
                        .replaceAll("\\.", ""));
            }
            // Applying the params again is what makes the new width take effect.
            tvHour.setLayoutParams(params);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so autofit text can grow to at most 15 dp and
            // may shrink below that to fit the width.
            tvHour.setMaxTextSize(1, 15);

            ivRainProbability.setImageResource(WeatherFormatter.getPrecipIconRes(item.getPrecipType()));
            // Multiplying by 100.0 makes this double arithmetic: 0.6 becomes 60.0 and shows as
            // "60%".
            String percent = Math.round(item.getPrecipProbability() * 100.0) + "%";
            tvRainProbability.setText(percent);
        }
    }
}
